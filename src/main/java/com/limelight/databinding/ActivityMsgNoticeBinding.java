/*
 * Abstract binding for the message-notice layout, exposing a single CheckBox looked up by id in
 * the constructor.
 */
package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_msg_notice.xml: one field per view that the code reads.
 */
public abstract class ActivityMsgNoticeBinding extends ViewDataBinding {
  public final android.widget.CheckBox cb;

  protected ActivityMsgNoticeBinding(DataBindingComponent component, View root) {
    super(component, root, 0);
    // If the layout has no element with id cb, findViewById returns null and cb stays null for the
    // binding's lifetime, since the field is final.
    cb = root.findViewById(com.limelight.R.id.cb);
  }

  public static ActivityMsgNoticeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.activity_msg_notice, root, attachToRoot, null);
  }
}
