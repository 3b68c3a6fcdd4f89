/*
 * Keeps rows in mDataList, a list the adapter owns. setDataList refills it and addAll appends to
 * it, each with the matching RecyclerView notify call. Rows are inflated from
 * getLayoutId(viewType) and wrapped in a BaseViewHolder, and binding goes straight to the
 * subclass's onBindItemHolder with the position.
 */
package com.limelight.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over its own copy of the data: subclasses give the row layout per view type and
 * bind each row.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected List<T> mDataList = new ArrayList<>();

    public abstract int getLayoutId(int viewType);

    public abstract void onBindItemHolder(BaseViewHolder holder, int position);

    public List<T> getDataList() {
        // Returns the live list, not a copy; changes made through it skip the notify calls.
        return mDataList;
    }

    /** Replaces the rows; null leaves the list empty. */
    public void setDataList(List<T> list) {
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
        // A full refresh, since any number of rows may have changed.
        notifyDataSetChanged();
    }

    /** Appends rows; null appends nothing. */
    public void addAll(List<T> list) {
        if (list != null) {
            // The old size is the first inserted position: appending 3 rows to 5 notifies
            // positions 5 to 7.
            int start = mDataList.size();
            mDataList.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
