/*
 * Abstract binding for the login layout: an EditText, two ImageViews, four TextViews and a
 * FrameLayout, all resolved by id once in the constructor and then exposed as final fields.
 */
package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_login.xml: one field per view that the code reads.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
  public final android.widget.EditText etContent;

  /**
   * Declared as a FrameLayout despite the iv prefix; the ivBg element in the layout must be a
   * FrameLayout or a subclass, or the assignment in the constructor throws ClassCastException.
   */
  public final android.widget.FrameLayout ivBg;

  public final android.widget.ImageView ivCheck;

  public final android.widget.ImageView ivClear;

  public final android.widget.TextView tvError;

  public final android.widget.TextView tvNext;

  public final android.widget.TextView tvYhxy;

  public final android.widget.TextView tvYszc;

  /**
   * A field stays null for good when the inflated layout has no element with its id, because
   * findViewById returns null and the field is final.
   */
  protected ActivityLoginBinding(DataBindingComponent component, View root) {
    super(component, root, 0);
    etContent = root.findViewById(com.limelight.R.id.etContent);
    ivBg = root.findViewById(com.limelight.R.id.ivBg);
    ivCheck = root.findViewById(com.limelight.R.id.ivCheck);
    ivClear = root.findViewById(com.limelight.R.id.ivClear);
    tvError = root.findViewById(com.limelight.R.id.tvError);
    tvNext = root.findViewById(com.limelight.R.id.tvNext);
    tvYhxy = root.findViewById(com.limelight.R.id.tvYhxy);
    tvYszc = root.findViewById(com.limelight.R.id.tvYszc);
  }

  public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.activity_login, root, attachToRoot, null);
  }
}
