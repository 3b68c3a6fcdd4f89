/*
 * Stand-in for XRecyclerView's refresh header: grows while pulled down from the top and, once
 * pulled past mMeasuredHeight, refreshes until refreshComplete.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArrowRefreshHeader extends LinearLayout {
    public int mMeasuredHeight;
    private final ImageView mArrow;
    private final TextView mStatus;
    private final TextView mTime;
    private boolean refreshing = false;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mArrow = new ImageView(context);
        mStatus = new TextView(context);
        mStatus.setId(R.id.refresh_status_textview);
        mStatus.setText("下拉刷新");
        mTime = new TextView(context);
        mTime.setId(R.id.last_refresh_time);
        mTime.setVisibility(GONE);
        addView(mArrow);
        addView(mStatus);
        addView(mTime);
        // A fixed 60 dp here; the library measures the header's own layout to get this height.
        mMeasuredHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        setHeight(0);
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        lp.height = Math.max(height, 0);
        setLayoutParams(lp);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        ViewGroup.LayoutParams old = getLayoutParams();
        if (old != null) {
            params.height = old.height;
        }
        super.setLayoutParams(params);
    }

    public void setArrowImageView(int resId) {
        mArrow.setImageResource(resId);
    }

    public void setRefreshTimeVisible(boolean show) {
        mTime.setVisibility(show ? VISIBLE : GONE);
    }

    boolean isRefreshing() {
        return refreshing;
    }

    void onMove(float delta) {
        if (!refreshing && delta > 0) {
            getLayoutParams().height = (int) (delta / 2);
            requestLayout();
            mStatus.setText(delta / 2 > mMeasuredHeight ? "释放立即刷新" : "下拉刷新");
        }
    }

    boolean releaseAction() {
        if (refreshing || getLayoutParams().height <= mMeasuredHeight) {
            getLayoutParams().height = refreshing ? mMeasuredHeight : 0;
            requestLayout();
            return false;
        }
        refreshing = true;
        getLayoutParams().height = mMeasuredHeight;
        requestLayout();
        mStatus.setText("正在刷新...");
        return true;
    }

    /**
     * Collapses at once here; the library first shows a done state and hides the header after a
     * short delay.
     */
    void refreshComplete() {
        refreshing = false;
        mTime.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
        mStatus.setText("下拉刷新");
        getLayoutParams().height = 0;
        requestLayout();
    }
}
