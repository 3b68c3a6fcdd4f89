/*
 * Abstract binding for the game fragment layout: an empty-state LinearLayout with two labels,
 * tvEmpty and tvRefresh, and an XRecyclerView, each looked up by id once.
 */
package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/fragment_game.xml: one field per view that the code reads.
 */
public abstract class FragmentGameBinding extends ViewDataBinding {
  public final android.widget.LinearLayout emptyView;

  public final com.jcodecraeer.xrecyclerview.XRecyclerView rv;

  public final android.widget.TextView tvEmpty;

  /**
   * tvRefresh is only exposed; the binding attaches no listener to it or to any other view.
   */
  public final android.widget.TextView tvRefresh;

  /**
   * Field and id names match exactly here, so no snake-case conversion applies to these lookups.
   */
  protected FragmentGameBinding(DataBindingComponent component, View root) {
    super(component, root, 0);
    emptyView = root.findViewById(com.limelight.R.id.emptyView);
    rv = root.findViewById(com.limelight.R.id.rv);
    tvEmpty = root.findViewById(com.limelight.R.id.tvEmpty);
    tvRefresh = root.findViewById(com.limelight.R.id.tvRefresh);
  }

  public static FragmentGameBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.fragment_game, root, attachToRoot, null);
  }
}
