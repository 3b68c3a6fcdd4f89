/*
 * Concrete sms-code binding; executeBindings is empty, so constructing it resolves views and binds
 * no values.
 */
package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivitySmsCodeBindingImpl extends ActivitySmsCodeBinding {
  public ActivitySmsCodeBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
