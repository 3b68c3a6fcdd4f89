/*
 * Concrete search binding: each setter stores its value and calls requestRebind, and
 * executeBindings turns the two values into the visibility of five sections.
 */
package com.limelight.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivitySearchBindingImpl extends ActivitySearchBinding {
  public ActivitySearchBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
    // Both variables are still null here, so this first bind uses status 0 with no history:
    // llDefault is visible while llView and the other sections are gone.
    executePendingBindings();
  }

  @Override
  public void setHasHisData(Boolean hasHisData) {
    mHasHisData = hasHisData;
    requestRebind();
  }

  @Override
  public void setPageStatus(Integer pageStatus) {
    mPageStatus = pageStatus;
    requestRebind();
  }

  /**
   * The history block shows while hasHisData; pageStatus 0 shows the hot games, 1 the
   * suggestions, 2 the results and 3 the no-result view.
   */
  @Override
  protected void executeBindings() {
    boolean hasHis = mHasHisData != null && mHasHisData;
    int status = mPageStatus == null ? 0 : mPageStatus;
    View root = getRoot();
    // History shows only with status 0; e.g. hasHisData true with status 1 shows rvText alone, and
    // a status outside 0 to 3 hides all five sections.
    root.findViewById(com.limelight.R.id.llView).setVisibility(hasHis && status == 0 ? View.VISIBLE : View.GONE);
    root.findViewById(com.limelight.R.id.llDefault).setVisibility(status == 0 ? View.VISIBLE : View.GONE);
    rvText.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
    rvGame.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
    root.findViewById(com.limelight.R.id.emptyView).setVisibility(status == 3 ? View.VISIBLE : View.GONE);
  }
}
