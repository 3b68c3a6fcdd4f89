package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/fragment_my.xml: one field per view that the code reads.
 */
public abstract class FragmentMyBinding extends ViewDataBinding {
  public final android.widget.ImageView ivScan;

  public final android.widget.LinearLayout llCopy;

  public final androidx.recyclerview.widget.RecyclerView rv;

  public final android.widget.TextView tvCoins;

  public final android.widget.TextView tvGoPay;

  public final android.widget.TextView tvId;

  public final android.widget.TextView tvLogOut;

  public final android.widget.TextView tvName;

  public final android.widget.TextView videoHintTv;

  protected FragmentMyBinding(DataBindingComponent component, View root) {
    super(component, root, 0);
    ivScan = root.findViewById(com.limelight.R.id.ivScan);
    llCopy = root.findViewById(com.limelight.R.id.llCopy);
    rv = root.findViewById(com.limelight.R.id.rv);
    tvCoins = root.findViewById(com.limelight.R.id.tvCoins);
    tvGoPay = root.findViewById(com.limelight.R.id.tvGoPay);
    tvId = root.findViewById(com.limelight.R.id.tvId);
    tvLogOut = root.findViewById(com.limelight.R.id.tvLogOut);
    tvName = root.findViewById(com.limelight.R.id.tvName);
    videoHintTv = root.findViewById(com.limelight.R.id.video_hint_tv);
  }

  public static FragmentMyBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.fragment_my, root, attachToRoot, null);
  }
}
