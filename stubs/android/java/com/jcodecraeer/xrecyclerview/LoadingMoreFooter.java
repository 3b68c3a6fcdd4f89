/* Stand-in for XRecyclerView's load-more footer: a progress bar and a hint text. */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingMoreFooter extends LinearLayout {
    static final int STATE_LOADING = 0;
    static final int STATE_COMPLETE = 1;
    static final int STATE_NOMORE = 2;
    private final ProgressBar mProgress;
    private final TextView mText;
    private String loadingHint = "正在加载...";
    private String noMoreHint = "没有了";

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        mText = new TextView(context);
        addView(mProgress);
        addView(mText);
    }

    public void setLoadingHint(String hint) {
        loadingHint = hint;
    }

    public void setNoMoreHint(String hint) {
        noMoreHint = hint;
    }

    /**
     * Complete hides the footer and sets the no-more hint, while XRecyclerView's footer sets its
     * loading-done hint, which this stub lacks.
     */
    void setState(int state) {
        setVisibility(state == STATE_COMPLETE ? GONE : VISIBLE);
        mProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        mText.setText(state == STATE_LOADING ? loadingHint : noMoreHint);
    }
}
