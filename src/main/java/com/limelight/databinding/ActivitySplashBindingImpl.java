/*
 * Concrete splash binding; with no views or variables bound, executeBindings stays empty and the
 * constructor's pending-bind pass does nothing.
 */
package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivitySplashBindingImpl extends ActivitySplashBinding {
  public ActivitySplashBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
