/*
 * Concrete login binding; executeBindings is empty because the layout binds no expressions, so a
 * rebind never alters views.
 */
package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivityLoginBindingImpl extends ActivityLoginBinding {
  public ActivityLoginBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
