/*
 * Abstract binding for the second pay-center layout: a content block and an empty-state block, a
 * list, amount and time labels, a refresh label, a pay label and two option containers, wxPay and
 * zfbPay, each paired with a check ImageView.
 */
package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_pay_center2.xml: one field per view that the code reads.
 */
public abstract class ActivityPayCenter2Binding extends ViewDataBinding {
  public final android.widget.LinearLayout emptyView;

  /**
   * layoutContent maps the snake-case id layout_content; every other field has exactly the
   * spelling of its id.
   */
  public final android.widget.LinearLayout layoutContent;

  public final android.widget.TextView pay;

  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  public final android.widget.TextView tvMoney;

  public final android.widget.TextView tvRefresh;

  public final android.widget.TextView tvTime1;

  public final android.widget.TextView tvTime2;

  /**
   * wxCheck and zfbCheck sit beside wxPay and zfbPay; the binding never changes their visibility
   * or image, so any selection display is left to the code that uses it.
   */
  public final android.widget.ImageView wxCheck;

  public final android.widget.LinearLayout wxPay;

  public final android.widget.ImageView zfbCheck;

  public final android.widget.LinearLayout zfbPay;

  /**
   * All twelve lookups run once; views are not queried again later, so the fields keep pointing at
   * the views present at construction.
   */
  protected ActivityPayCenter2Binding(DataBindingComponent component, View root) {
    super(component, root, 0);
    emptyView = root.findViewById(com.limelight.R.id.emptyView);
    layoutContent = root.findViewById(com.limelight.R.id.layout_content);
    pay = root.findViewById(com.limelight.R.id.pay);
    recyclerView = root.findViewById(com.limelight.R.id.recyclerView);
    tvMoney = root.findViewById(com.limelight.R.id.tvMoney);
    tvRefresh = root.findViewById(com.limelight.R.id.tvRefresh);
    tvTime1 = root.findViewById(com.limelight.R.id.tvTime1);
    tvTime2 = root.findViewById(com.limelight.R.id.tvTime2);
    wxCheck = root.findViewById(com.limelight.R.id.wxCheck);
    wxPay = root.findViewById(com.limelight.R.id.wxPay);
    zfbCheck = root.findViewById(com.limelight.R.id.zfbCheck);
    zfbPay = root.findViewById(com.limelight.R.id.zfbPay);
  }

  public static ActivityPayCenter2Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.activity_pay_center2, root, attachToRoot, null);
  }
}
