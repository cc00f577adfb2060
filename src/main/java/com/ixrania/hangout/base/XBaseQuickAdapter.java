/*
 * Adapter base over BaseQuickAdapter that records a time reference with each data load and drives
 * the load-more footer from each page. An empty page ends loading and a non-empty page completes
 * it. Calls made without a time use the device clock.
 */
package com.ixrania.hangout.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrania.hangout.R;

import java.util.Collection;
import java.util.List;

public abstract class XBaseQuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private final int PAGESIZE = 20;
    protected Long serverTime;
    protected int mMode;

    public XBaseQuickAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    public XBaseQuickAdapter(@Nullable List<T> data) {
        super(data);
    }

    @Override
    public void setNewData(@Nullable List<T> data) {
        setNewData(data, System.currentTimeMillis());
        checkLoadMore(data);
    }

    /**
     * Replaces the list and its serverTime together, then updates the footer; it is called
     * directly or from the one-argument overload.
     */
    public void setNewData(@Nullable List<T> data, Long serverTime) {
        super.setNewData(data);
        this.serverTime = serverTime;
        checkLoadMore(data);
    }

    @Override
    public void addData(@NonNull Collection<? extends T> newData) {
        addData(newData, System.currentTimeMillis());
    }

    /**
     * An empty or null page ends loading without touching the list or serverTime. A short
     * non-empty page still only completes, so loading can trigger again.
     */
    public void addData(@NonNull Collection<? extends T> newData, Long serverTime) {
        if (newData == null || newData.isEmpty()) {
            loadMoreEnd();
        } else {
            this.serverTime = serverTime;
            super.addData(newData);
            checkLoadMore(newData);
        }
    }

    private void checkLoadMore(Collection<? extends T> newData) {
        if (isLoadMoreEnable()) {
            if (newData == null || newData.isEmpty()) {
                loadMoreEnd();
            } else {
                loadMoreComplete();
            }
        }
    }

    @Override
    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener, RecyclerView recyclerView) {
        super.setOnLoadMoreListener(requestLoadMoreListener, recyclerView);
        // Run after attaching, this has the library turn load-more off when the first page does
        // not fill the RecyclerView.
        disableLoadMoreIfNotFullPage();
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        K holder = super.onCreateViewHolder(parent, viewType);
        if (viewType == LOADING_VIEW) {
            // Assumes the end view's first child is a TextView; its text becomes has_load_all for
            // every new footer holder.
            TextView tv = (TextView) ((ViewGroup) holder.getView(R.id.load_more_load_end_view)).getChildAt(0);
            tv.setText(R.string.has_load_all);
        }
        return holder;
    }

    public void setServerTime(Long serverTime) {
        this.serverTime = serverTime;
    }

    public int getDataCount() {
        List<T> data = getData();
        return data == null ? 0 : data.size();
    }

}
