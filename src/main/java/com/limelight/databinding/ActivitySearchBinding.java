/*
 * Abstract binding for the search layout: it resolves an input, a FlowLayout, two icons, two
 * containers, three lists and a label by id, and declares variables hasHisData and pageStatus that
 * the subclass turns into section visibility.
 */
package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_search.xml: one field per view that the code reads.
 */
public abstract class ActivitySearchBinding extends ViewDataBinding {
  public final android.widget.EditText etContent;

  public final com.limelight.view.FlowLayout flowView;

  public final android.widget.ImageView ivBack;

  public final android.widget.ImageView ivClear;

  public final android.widget.LinearLayout llDelete;

  public final android.widget.LinearLayout llSearch;

  public final androidx.recyclerview.widget.RecyclerView rvGame;

  public final androidx.recyclerview.widget.RecyclerView rvHot;

  public final androidx.recyclerview.widget.RecyclerView rvText;

  public final android.widget.TextView tvEmptyHot;

  /**
   * Boxed and null until setHasHisData is called; readers must handle null, and the Impl treats
   * null as false.
   */
  protected Boolean mHasHisData;

  /**
   * Also null until set; the Impl reads null as status 0.
   */
  protected Integer mPageStatus;

  /**
   * Abstract so the Impl can store the value and schedule a rebind; the getter returns the stored
   * value unchanged, including null.
   */
  public abstract void setHasHisData(Boolean hasHisData);

  public Boolean getHasHisData() {
    return mHasHisData;
  }

  public abstract void setPageStatus(Integer pageStatus);

  public Integer getPageStatus() {
    return mPageStatus;
  }

  /**
   * The views llView, llDefault and emptyView that the Impl toggles get no field here and are
   * fetched again on each bind.
   */
  protected ActivitySearchBinding(DataBindingComponent component, View root) {
    super(component, root, 0);
    etContent = root.findViewById(com.limelight.R.id.etContent);
    flowView = root.findViewById(com.limelight.R.id.flowView);
    ivBack = root.findViewById(com.limelight.R.id.ivBack);
    ivClear = root.findViewById(com.limelight.R.id.ivClear);
    llDelete = root.findViewById(com.limelight.R.id.llDelete);
    llSearch = root.findViewById(com.limelight.R.id.llSearch);
    rvGame = root.findViewById(com.limelight.R.id.rvGame);
    rvHot = root.findViewById(com.limelight.R.id.rvHot);
    rvText = root.findViewById(com.limelight.R.id.rvText);
    tvEmptyHot = root.findViewById(com.limelight.R.id.tvEmptyHot);
  }

  public static ActivitySearchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.activity_search, root, attachToRoot, null);
  }
}
