/*
 * Concrete customer-service binding with nothing bound, so executeBindings is empty and the
 * constructor's executePendingBindings changes no view.
 */
package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivityCustomerServiceBindingImpl extends ActivityCustomerServiceBinding {
  public ActivityCustomerServiceBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
