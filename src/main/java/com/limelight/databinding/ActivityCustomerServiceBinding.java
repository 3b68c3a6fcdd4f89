/*
 * Abstract binding for the customer-service layout: the constructor resolves an input field, a
 * send icon, a header and a chat list by id once, and inflate builds the view tree through
 * ViewDataBinding.inflateInternal.
 */
package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_customer_service.xml: one field per view that the code reads.
 */
public abstract class ActivityCustomerServiceBinding extends ViewDataBinding {
  public final android.widget.EditText etInput;

  public final android.widget.ImageView ivSend;

  public final android.widget.RelativeLayout rlHeader;

  public final androidx.recyclerview.widget.RecyclerView rvChat;

  protected ActivityCustomerServiceBinding(DataBindingComponent component, View root) {
    // The 0 is the count of observed local fields, as no expression in this layout watches
    // observable data.
    super(component, root, 0);
    etInput = root.findViewById(com.limelight.R.id.etInput);
    ivSend = root.findViewById(com.limelight.R.id.ivSend);
    rlHeader = root.findViewById(com.limelight.R.id.rlHeader);
    rvChat = root.findViewById(com.limelight.R.id.rvChat);
  }

  public static ActivityCustomerServiceBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.activity_customer_service, root, attachToRoot, null);
  }
}
