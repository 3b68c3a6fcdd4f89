/*
 * Abstract binding for the second pay-record layout, with the same three-view shape as the
 * message-center binding: an empty-state LinearLayout, an XRecyclerView and a TextView.
 */
package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_pay_record2.xml: one field per view that the code reads.
 */
public abstract class ActivityPayRecord2Binding extends ViewDataBinding {
  public final android.widget.LinearLayout emptyView;

  /**
   * Typed as XRecyclerView, so the rv element in the layout must be that class or a subclass, or
   * construction throws ClassCastException.
   */
  public final com.jcodecraeer.xrecyclerview.XRecyclerView rv;

  public final android.widget.TextView tvEmpty;

  protected ActivityPayRecord2Binding(DataBindingComponent component, View root) {
    super(component, root, 0);
    // Each lookup runs once, and an id absent from the layout leaves its final field null for
    // good.
    emptyView = root.findViewById(com.limelight.R.id.emptyView);
    rv = root.findViewById(com.limelight.R.id.rv);
    tvEmpty = root.findViewById(com.limelight.R.id.tvEmpty);
  }

  public static ActivityPayRecord2Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.activity_pay_record2, root, attachToRoot, null);
  }
}
