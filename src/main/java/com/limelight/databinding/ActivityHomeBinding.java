/*
 * Abstract binding for the home layout: a FrameLayout container and three groups named game, home
 * and my, each made of a LinearLayout, an ImageView and a TextView, all looked up once in the
 * constructor.
 */
package com.limelight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_home.xml: one field per view that the code reads.
 */
public abstract class ActivityHomeBinding extends ViewDataBinding {
  public final android.widget.FrameLayout fragmentContainer;

  public final android.widget.ImageView ivGame;

  public final android.widget.ImageView ivHome;

  public final android.widget.ImageView ivMy;

  public final android.widget.LinearLayout llGame;

  public final android.widget.LinearLayout llHome;

  public final android.widget.LinearLayout llMy;

  public final android.widget.TextView tvGame;

  public final android.widget.TextView tvHome;

  public final android.widget.TextView tvMy;

  /**
   * Ids in snake case map to camel-case fields, e.g. fragment_container to fragmentContainer and
   * ll_game to llGame, so renaming an id in the layout means renaming the field here as well.
   */
  protected ActivityHomeBinding(DataBindingComponent component, View root) {
    super(component, root, 0);
    fragmentContainer = root.findViewById(com.limelight.R.id.fragment_container);
    ivGame = root.findViewById(com.limelight.R.id.ivGame);
    ivHome = root.findViewById(com.limelight.R.id.ivHome);
    ivMy = root.findViewById(com.limelight.R.id.ivMy);
    llGame = root.findViewById(com.limelight.R.id.ll_game);
    llHome = root.findViewById(com.limelight.R.id.ll_home);
    llMy = root.findViewById(com.limelight.R.id.ll_my);
    tvGame = root.findViewById(com.limelight.R.id.tvGame);
    tvHome = root.findViewById(com.limelight.R.id.tvHome);
    tvMy = root.findViewById(com.limelight.R.id.tvMy);
  }

  /**
   * With attachToRoot true the inflated layout is added to root; with false, root only supplies
   * layout parameters.
   */
  public static ActivityHomeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, com.limelight.R.layout.activity_home, root, attachToRoot, null);
  }
}
