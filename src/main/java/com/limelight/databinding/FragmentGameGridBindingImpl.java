package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class FragmentGameGridBindingImpl extends FragmentGameGridBinding {
  public FragmentGameGridBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
