/*
 * Base ListView adapter over a list of items. When no row is recycled, getView inflates the
 * subclass's layout for the position and wraps it in a BaseHolder. It then hands row, holder and
 * position to setView to fill. Subclasses can read the child-click listener through
 * getOnItemChildClickListener.
 */
package com.ixrania.hangout.xlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter base: subclasses give the row layout and fill it through a BaseHolder.
 */
public abstract class FatherAdapter<T> extends BaseAdapter {
    protected Context ctx;
    private List<T> mData = new ArrayList<>();
    private OnItemChildClickListener mOnItemChildClickListener;

    public FatherAdapter(Context ctx) {
        this.ctx = ctx;
    }

    protected abstract int getViewLayout(int position);

    protected abstract void setView(int position, View convertView, BaseHolder holder);

    public void setData(List<T> data) {
        // A null list becomes an empty one, so getCount never fails; a given list is kept by
        // reference, not copied.
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow items when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(getViewLayout(position), parent, false);
            holder = new BaseHolder(convertView);
        } else {
            // Recycled rows reuse the holder kept in the view's tag, and getViewLayout is
            // consulted only for newly inflated rows.
            holder = (BaseHolder) convertView.getTag();
        }
        setView(position, convertView, holder);
        return convertView;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(FatherAdapter adapter, View view, int position);
    }
}
