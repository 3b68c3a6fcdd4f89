/*
 * Abstract binding for the pay-center layout: two FrameLayout cards, each with a check ImageView
 * of the same suffix, two option containers with their own checks, a list, several TextViews
 * including pay, and two plain Views, all resolved once by id.
 */
package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_pay_center.xml: one field per view that the code reads.
 */
public abstract class ActivityPayCenterBinding extends ViewDataBinding {
  /**
   * card4090 pairs with cardCheck4090 and card5090 with cardCheck5090; the binding sets neither
   * check, so showing which card is chosen falls to the caller.
   */
  public final android.widget.FrameLayout card4090;

  public final android.widget.FrameLayout card5090;

  public final android.widget.ImageView cardCheck4090;

  public final android.widget.ImageView cardCheck5090;

  public final android.widget.TextView pay;

  public final androidx.recyclerview.widget.RecyclerView rv;

  public final android.widget.TextView tv1;

  public final android.widget.TextView tv2;

  public final android.widget.TextView tvMoney;

  public final android.widget.TextView tvRecord;

  /**
   * view1 and view2 are typed as plain View, so only View methods such as setVisibility are
   * available without a cast.
   */
  public final android.view.View view1;

  public final android.view.View view2;

  public final android.widget.ImageView wxCheck;

  public final android.widget.LinearLayout wxPay;

  public final android.widget.ImageView zfbCheck;

  public final android.widget.LinearLayout zfbPay;

  /**
   * Passing 0 local fields means the binding observes nothing; any change to a view has to be made
   * directly through these fields.
   */
  protected ActivityPayCenterBinding(DataBindingComponent component, View root) {
    super(component, root, 0);
    card4090 = root.findViewById(com.limelight.R.id.card4090);
    card5090 = root.findViewById(com.limelight.R.id.card5090);
    cardCheck4090 = root.findViewById(com.limelight.R.id.cardCheck4090);
    cardCheck5090 = root.findViewById(com.limelight.R.id.cardCheck5090);
    pay = root.findViewById(com.limelight.R.id.pay);
    rv = root.findViewById(com.limelight.R.id.rv);
    tv1 = root.findViewById(com.limelight.R.id.tv1);
    tv2 = root.findViewById(com.limelight.R.id.tv2);
    tvMoney = root.findViewById(com.limelight.R.id.tvMoney);
    tvRecord = root.findViewById(com.limelight.R.id.tvRecord);
    view1 = root.findViewById(com.limelight.R.id.view1);
    view2 = root.findViewById(com.limelight.R.id.view2);
    wxCheck = root.findViewById(com.limelight.R.id.wxCheck);
    wxPay = root.findViewById(com.limelight.R.id.wxPay);
    zfbCheck = root.findViewById(com.limelight.R.id.zfbCheck);
    zfbPay = root.findViewById(com.limelight.R.id.zfbPay);
  }

  public static ActivityPayCenterBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.activity_pay_center, root, attachToRoot, null);
  }
}
