/*
 * Concrete web binding; executeBindings is empty, so the constructor's pending-bind pass leaves
 * the WebView untouched.
 */
package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class BaseWebActivityBindingImpl extends BaseWebActivityBinding {
  public BaseWebActivityBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
