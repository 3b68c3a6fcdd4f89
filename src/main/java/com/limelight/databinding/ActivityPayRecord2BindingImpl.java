/*
 * Concrete second pay-record binding; its empty executeBindings means constructing it only
 * resolves views and binds nothing.
 */
package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivityPayRecord2BindingImpl extends ActivityPayRecord2Binding {
  public ActivityPayRecord2BindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
