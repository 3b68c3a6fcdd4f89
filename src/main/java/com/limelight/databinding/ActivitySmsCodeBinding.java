/*
 * Abstract binding for the sms-code layout: one EditText, six TextViews tv1 to tv6, and two more
 * TextViews, tvPhone and tvTime, all resolved once in the constructor.
 */
package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_sms_code.xml: one field per view that the code reads.
 */
public abstract class ActivitySmsCodeBinding extends ViewDataBinding {
  public final android.widget.EditText etInput;

  /**
   * tv1 to tv6 are separate fields, so code that fills them in order must address each by name;
   * the binding offers no array or list of them.
   */
  public final android.widget.TextView tv1;

  public final android.widget.TextView tv2;

  public final android.widget.TextView tv3;

  public final android.widget.TextView tv4;

  public final android.widget.TextView tv5;

  public final android.widget.TextView tv6;

  public final android.widget.TextView tvPhone;

  public final android.widget.TextView tvTime;

  /**
   * Zero observed local fields: the binding never writes to these views, so their text comes only
   * from code that holds the binding.
   */
  protected ActivitySmsCodeBinding(DataBindingComponent component, View root) {
    super(component, root, 0);
    etInput = root.findViewById(com.limelight.R.id.etInput);
    tv1 = root.findViewById(com.limelight.R.id.tv1);
    tv2 = root.findViewById(com.limelight.R.id.tv2);
    tv3 = root.findViewById(com.limelight.R.id.tv3);
    tv4 = root.findViewById(com.limelight.R.id.tv4);
    tv5 = root.findViewById(com.limelight.R.id.tv5);
    tv6 = root.findViewById(com.limelight.R.id.tv6);
    tvPhone = root.findViewById(com.limelight.R.id.tvPhone);
    tvTime = root.findViewById(com.limelight.R.id.tvTime);
  }

  public static ActivitySmsCodeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.activity_sms_code, root, attachToRoot, null);
  }
}
