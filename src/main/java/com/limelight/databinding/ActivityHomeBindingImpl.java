/*
 * Concrete home binding; no variables are bound, so executeBindings does nothing when the
 * constructor runs pending bindings.
 */
package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivityHomeBindingImpl extends ActivityHomeBinding {
  public ActivityHomeBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
