package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class FragmentMyBindingImpl extends FragmentMyBinding {
  public FragmentMyBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
