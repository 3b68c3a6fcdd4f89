package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class FragmentPayRecordBindingImpl extends FragmentPayRecordBinding {
  public FragmentPayRecordBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
