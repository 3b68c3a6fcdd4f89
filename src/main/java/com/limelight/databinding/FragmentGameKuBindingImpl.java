package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class FragmentGameKuBindingImpl extends FragmentGameKuBinding {
  public FragmentGameKuBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    executePendingBindings();
  }

  @Override
  protected void executeBindings() {
  }
}
