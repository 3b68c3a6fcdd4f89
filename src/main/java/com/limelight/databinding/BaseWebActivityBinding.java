/*
 * Abstract binding for the base web layout, exposing one WebView found by id during construction.
 */
package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/base_web_activity.xml: one field per view that the code reads.
 */
public abstract class BaseWebActivityBinding extends ViewDataBinding {
  /**
   * The binding only looks the WebView up; its settings, client and loaded page are left to the
   * code that uses the binding.
   */
  public final android.webkit.WebView web;

  protected BaseWebActivityBinding(DataBindingComponent component, View root) {
    super(component, root, 0);
    web = root.findViewById(com.limelight.R.id.web);
  }

  public static BaseWebActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.base_web_activity, root, attachToRoot, null);
  }
}
