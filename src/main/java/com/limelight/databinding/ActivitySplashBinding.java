/*
 * Abstract binding for the splash layout; it reads no views, so it exposes only the root through
 * getRoot and the inflate factory.
 */
package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_splash.xml: one field per view that the code reads.
 */
public abstract class ActivitySplashBinding extends ViewDataBinding {

  /**
   * With no fields to assign, the constructor only passes the root on to ViewDataBinding.
   */
  protected ActivitySplashBinding(DataBindingComponent component, View root) {
    super(component, root, 0);

  }

  public static ActivitySplashBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.activity_splash, root, attachToRoot, null);
  }
}
