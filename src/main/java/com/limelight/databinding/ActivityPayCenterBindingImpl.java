/*
 * Concrete pay-center binding; no expressions are bound, so executeBindings has nothing to apply
 * after construction.
 */
package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivityPayCenterBindingImpl extends ActivityPayCenterBinding {
  public ActivityPayCenterBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
