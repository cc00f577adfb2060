/*
 * A view holder for a list item view. The constructor stores the holder as the item view's tag, so
 * an adapter can get it back from a recycled view. getView caches child lookups by id in a
 * SparseArray, so each id is searched only once per holder. The setter helpers fetch children
 * through that cache and apply text, text size, images, colors or click listeners.
 */
package com.ixrania.hangout.xlibrary.adapter;

import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseHolder {
	private View v;
	private SparseArray<View> views;

	/**
	 * 构造函数
	 * @param v 用于查找ViewById
	 */
	public BaseHolder(View v) {
		this.v = v;
		v.setTag(this);
		views = new SparseArray<View>();
	}

	/**
	 * 查找view--findViewById
	 */
	public <T extends View> T findView(int tab) {
		// The cast is unchecked: if the caller's expected type does not match the found view, a
		// ClassCastException is thrown at the assignment.
		return (T) v.findViewById(tab);
	}

	/**
	 * 查找view--findViewById
	 */
	public <T extends View> T findView(View view, int tab) {
		// This searches the given view and does not use the cache.
		return (T) view.findViewById(tab);
	}

	/**
	 * 使用 SparseArray<View> 缓存Item，快速查找控件
	 */
	public <T extends View> T getView(int tab) {
		View view = views.get(tab);
		if (view == null) {
			view = findView(tab);
			// A null result is stored too, but SparseArray.get returns null for it, so a missing
			// id is searched again on every call.
			views.append(tab, view);
		}
		return (T) view;
	}

	/**
	 * 设置TextView显示文字
	 */
	public void setText(int tab, int txtRes) {
		TextView tv = getView(tab);
		tv.setText(txtRes);
	}

	/**
	 * 设置TextView显示文字
	 */
	public TextView setText(int tab, CharSequence txt) {
		TextView tv = getView(tab);
		tv.setText(txt);
		return tv;
	}
	
	/**
	 * 设置TextView显示文字大小
	 */
	public void setTextSize(int id,float sp){
		TextView tv = getView(id);
		tv.setTextSize(sp);
	}

	/**
	 * 设置TextView显示富文本
	 */
	public TextView setText(int tab, Spanned spanned) {
		TextView tv = getView(tab);
		tv.setText(spanned);
		return tv;
	}

	/**
	 * 设置控件的点击事件
	 */
	public void setClick(int tab, View.OnClickListener listener) {
		View view = getView(tab);
		if (view != null) {
			// This second getView is served from the cache.
			getView(tab).setOnClickListener(listener);
		}
	}

	/**
	 * 为ImageView设置Resource图片
	 */
	public ImageView setImageResource(int tab, int res) {
		ImageView iv = getView(tab);
		iv.setImageResource(res);
		return iv;
	}

	/**
	 * 设置文字颜色
	 */
	public void setTextColor(int tab, int color) {
		TextView tv = getView(tab);
		// The argument is a color resource id resolved through Resources, not an ARGB value: pass
		// R.color.x rather than 0xFF000000.
		tv.setTextColor(tv.getContext().getResources().getColor(color));
	}
}
