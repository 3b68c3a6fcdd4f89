package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/fragment_game_ku.xml: one field per view that the code reads.
 */
public abstract class FragmentGameKuBinding extends ViewDataBinding {
  public final android.widget.LinearLayout emptyView;

  public final android.widget.ImageView ivSearch;

  public final androidx.recyclerview.widget.RecyclerView rv;

  public final androidx.recyclerview.widget.RecyclerView rvPlayType;

  public final android.widget.TextView tvRefresh;

  public final androidx.viewpager2.widget.ViewPager2 viewPager;

  protected FragmentGameKuBinding(DataBindingComponent component, View root) {
    super(component, root, 0);
    emptyView = root.findViewById(com.limelight.R.id.emptyView);
    ivSearch = root.findViewById(com.limelight.R.id.ivSearch);
    rv = root.findViewById(com.limelight.R.id.rv);
    rvPlayType = root.findViewById(com.limelight.R.id.rvPlayType);
    tvRefresh = root.findViewById(com.limelight.R.id.tvRefresh);
    viewPager = root.findViewById(com.limelight.R.id.viewPager);
  }

  public static FragmentGameKuBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.fragment_game_ku, root, attachToRoot, null);
  }
}
