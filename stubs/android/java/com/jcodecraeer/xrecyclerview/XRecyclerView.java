/*
 * Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview is not served by the registries here):
 * a RecyclerView with header views above the adapter's items, a refresh header pulled down from
 * the top, and a load-more footer that asks for the next page when the list rests at its end.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = -10000;
    private static final int TYPE_FOOTER = -20000;
    private static final int TYPE_HEADER = -30000;

    private final List<View> mHeaderViews = new ArrayList<>();
    private final ArrowRefreshHeader mRefreshHeader;
    private final LoadingMoreFooter mFootView;
    private LoadingListener mLoadingListener;
    private WrapAdapter mWrapAdapter;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData = false;
    private boolean isNoMore = false;
    private float mLastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeader = new ArrowRefreshHeader(context);
        mFootView = new LoadingMoreFooter(context);
        mFootView.setVisibility(GONE);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            mFootView.setVisibility(GONE);
        }
    }

    /**
     * This and the next setter are empty here, so styles are ignored; in the library they choose
     * the progress indicator style of the refresh header and footer.
     */
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
        mRefreshHeader.setArrowImageView(resId);
    }

    public ArrowRefreshHeader getDefaultRefreshHeaderView() {
        return mRefreshHeader;
    }

    public LoadingMoreFooter getDefaultFootView() {
        return mFootView;
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public boolean getNoMore() {
        return isNoMore;
    }

    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        mFootView.setState(noMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    public void refreshComplete() {
        mRefreshHeader.refreshComplete();
        setNoMore(false);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        mFootView.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || !loadingMoreEnabled
                || isNoMore || mRefreshHeader.isRefreshing() || mWrapAdapter == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int last = layoutManager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() : NO_POSITION;
        // Here one item past the headers is enough to load more once the last row shows. The
        // library also requires the item count to exceed the laid-out child count, so a list that
        // fits the screen never loads more there.
        if (last >= mWrapAdapter.getItemCount() - 1 && mWrapAdapter.getItemCount() > mHeaderViews.size() + 2) {
            isLoadingData = true;
            mFootView.setState(LoadingMoreFooter.STATE_LOADING);
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = e.getRawY();
                }
                if (pullRefreshEnabled && !canScrollVertically(-1)) {
                    mRefreshHeader.onMove(e.getRawY() - mLastY);
                }
                break;
            default:
                mLastY = -1;
                if (pullRefreshEnabled && !canScrollVertically(-1) && mRefreshHeader.releaseAction()
                        && mLoadingListener != null) {
                    mLoadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Every change in the inner adapter becomes a full notifyDataSetChanged here; the
            // library forwards item-range changes as range notifications.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        private int headers() {
            return mHeaderViews.size() + 1;
        }

        @Override
        public int getItemCount() {
            // The footer row is always counted here; the library leaves it out when loading more
            // is disabled.
            return headers() + adapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < headers()) {
                return TYPE_HEADER - position;
            }
            int inner = position - headers();
            if (inner >= adapter.getItemCount()) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(inner);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_REFRESH_HEADER) {
                view = mRefreshHeader;
            } else if (viewType == TYPE_FOOTER) {
                view = mFootView;
            } else if (viewType <= TYPE_HEADER && viewType > TYPE_HEADER - headers()) {
                view = mHeaderViews.get(TYPE_HEADER - viewType - 1);
            } else {
                return adapter.onCreateViewHolder(parent, viewType);
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view) { };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int inner = position - headers();
            if (inner >= 0 && inner < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, inner);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager grid = (GridLayoutManager) manager;
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = getItemViewType(position);
                        boolean own = type == TYPE_REFRESH_HEADER || type == TYPE_FOOTER
                                || (type <= TYPE_HEADER && type > TYPE_HEADER - headers());
                        return own ? grid.getSpanCount() : 1;
                    }
                });
            }
        }
    }
}
