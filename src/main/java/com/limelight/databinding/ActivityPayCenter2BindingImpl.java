/*
 * Concrete binding for the second pay-center layout; executeBindings is empty, so the binding
 * pushes no data into these views.
 */
package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivityPayCenter2BindingImpl extends ActivityPayCenter2Binding {
  public ActivityPayCenter2BindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
