/*
 * Reserves space under chosen rows and paints the drawable there. getItemOffsets and onDraw both
 * ask hasDivider, so the space and the painting match. Nothing is reserved or drawn until
 * setDrawable supplies a drawable.
 */
package com.ixrania.hangout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Divider under each data row of a vertical list, except the last one and the header, footer and
 * load-more rows of a BaseQuickAdapter.
 */
public class XDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public XDividerItemDecoration(Context context, int orientation) {
    }

    public void setDrawable(Drawable drawable) {
        mDivider = drawable;
    }

    private boolean hasDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Rows not bound to an adapter position report -1 and get no divider.
        if (mDivider == null || adapter == null || position < 0) {
            return false;
        }
        if (adapter instanceof BaseQuickAdapter) {
            BaseQuickAdapter quick = (BaseQuickAdapter) adapter;
            // Positions are shifted past the header rows to data indices, and only indices 0 to
            // size - 2 qualify. So the last data row, the headers and any rows after the data get
            // none: 1 header and 4 data rows give dividers at positions 1, 2 and 3.
            int index = position - quick.getHeaderLayoutCount();
            return index >= 0 && index < quick.getData().size() - 1;
        }
        // A plain adapter gets dividers under every item but its last.
        return position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(parent, view) ? mDivider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent, child)) {
                // Placed below the bottom margin and shifted by translationY so it follows item
                // animations.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                        + Math.round(child.getTranslationY());
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + mDivider.getIntrinsicHeight());
                mDivider.draw(c);
            }
        }
    }
}
