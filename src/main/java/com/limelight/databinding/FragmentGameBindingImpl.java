package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class FragmentGameBindingImpl extends FragmentGameBinding {
  public FragmentGameBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
