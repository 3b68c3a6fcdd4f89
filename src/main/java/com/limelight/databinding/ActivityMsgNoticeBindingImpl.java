/*
 * Concrete message-notice binding with an empty executeBindings, since nothing in the layout is
 * bound to a variable.
 */
package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivityMsgNoticeBindingImpl extends ActivityMsgNoticeBinding {
  public ActivityMsgNoticeBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
