/*
 * Concrete pay-record binding; executeBindings is empty, so the pager and both groups get their
 * state from outside.
 */
package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivityPayRecordBindingImpl extends ActivityPayRecordBinding {
  public ActivityPayRecordBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
