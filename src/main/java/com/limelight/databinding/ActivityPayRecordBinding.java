/*
 * Abstract binding for the pay-record layout: a ViewPager2 and two groups with suffixes 4090 and
 * 5090, each group being a RelativeLayout, an ImageView and a TextView, all resolved by id once.
 */
package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_pay_record.xml: one field per view that the code reads.
 */
public abstract class ActivityPayRecordBinding extends ViewDataBinding {
  public final android.widget.ImageView iv4090;

  public final android.widget.ImageView iv5090;

  public final android.widget.RelativeLayout rl4090;

  public final android.widget.RelativeLayout rl5090;

  public final android.widget.TextView tv4090;

  public final android.widget.TextView tv5090;

  /**
   * An androidx ViewPager2, whose pages come from a RecyclerView.Adapter; the binding sets no
   * adapter, so the caller must supply one.
   */
  public final androidx.viewpager2.widget.ViewPager2 vp;

  /**
   * Views with the 4090 and 5090 suffixes are looked up separately; nothing here ties a group to a
   * page of vp.
   */
  protected ActivityPayRecordBinding(DataBindingComponent component, View root) {
    super(component, root, 0);
    iv4090 = root.findViewById(com.limelight.R.id.iv4090);
    iv5090 = root.findViewById(com.limelight.R.id.iv5090);
    rl4090 = root.findViewById(com.limelight.R.id.rl4090);
    rl5090 = root.findViewById(com.limelight.R.id.rl5090);
    tv4090 = root.findViewById(com.limelight.R.id.tv4090);
    tv5090 = root.findViewById(com.limelight.R.id.tv5090);
    vp = root.findViewById(com.limelight.R.id.vp);
  }

  public static ActivityPayRecordBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.activity_pay_record, root, attachToRoot, null);
  }
}
