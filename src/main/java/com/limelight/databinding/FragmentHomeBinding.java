package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/fragment_home.xml: one field per view that the code reads.
 */
public abstract class FragmentHomeBinding extends ViewDataBinding {
  public final android.view.View line1;

  public final android.view.View line2;

  public final android.widget.LinearLayout ll1;

  public final android.widget.LinearLayout ll2;

  public final android.widget.TextView tv1;

  public final android.widget.TextView tv2;

  public final androidx.viewpager2.widget.ViewPager2 viewPager;

  protected FragmentHomeBinding(DataBindingComponent component, View root) {
    super(component, root, 0);
    line1 = root.findViewById(com.limelight.R.id.line1);
    line2 = root.findViewById(com.limelight.R.id.line2);
    ll1 = root.findViewById(com.limelight.R.id.ll1);
    ll2 = root.findViewById(com.limelight.R.id.ll2);
    tv1 = root.findViewById(com.limelight.R.id.tv1);
    tv2 = root.findViewById(com.limelight.R.id.tv2);
    viewPager = root.findViewById(com.limelight.R.id.viewPager);
  }

  public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.fragment_home, root, attachToRoot, null);
  }
}
