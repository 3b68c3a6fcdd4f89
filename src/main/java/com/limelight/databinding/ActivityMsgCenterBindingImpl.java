/*
 * Concrete message-center binding; it binds no variables, so the executePendingBindings call in
 * the constructor leaves every view unchanged.
 */
package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivityMsgCenterBindingImpl extends ActivityMsgCenterBinding {
  public ActivityMsgCenterBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
