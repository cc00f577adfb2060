/*
 * Attaches a RecyclerView item decoration that reserves space below items and paints a drawable
 * into that space. The decoration asks hasDivider for each item both when offsets are computed and
 * when it draws, so the space left and the divider drawn agree. An optional flag leaves out the
 * divider under the last adapter item.
 */
package com.ixrania.hangout.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * View helpers.
 */
public class ViewUtil {

    /**
     * Puts the drawable (its intrinsic height) under every item of a vertical list.
     */
    public static void setRecyclerViewDivider(RecyclerView rv, @DrawableRes int divider) {
        setRecyclerViewDivider(rv, divider, true);
    }

    /**
     * @param lastDivider false: no divider after the last item
     */
    public static void setRecyclerViewDivider(RecyclerView rv, @DrawableRes int divider, boolean lastDivider) {
        rv.addItemDecoration(new Divider(ContextCompat.getDrawable(rv.getContext(), divider), lastDivider));
    }

    private static class Divider extends RecyclerView.ItemDecoration {
        private final Drawable mDrawable;
        private final boolean mLast;

        Divider(Drawable drawable, boolean last) {
            mDrawable = drawable;
            mLast = last;
        }

        private boolean hasDivider(View child, RecyclerView parent) {
            // With no drawable, no item gets a divider and no space is reserved.
            if (mDrawable == null) return false;
            int position = parent.getChildAdapterPosition(child);
            int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
            // Children that are being removed or are not yet bound report NO_POSITION and get no
            // divider. With mLast false, position count - 1 is skipped, so 5 items get dividers
            // under positions 0 to 3.
            return position != RecyclerView.NO_POSITION && (mLast || position < count - 1);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, hasDivider(view, parent) ? mDrawable.getIntrinsicHeight() : 0);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Dividers span the list's width inside its horizontal padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (!hasDivider(child, parent)) continue;
                // The divider starts below the child's bottom margin and follows its translationY,
                // so it moves with item animations.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                        + Math.round(child.getTranslationY());
                mDrawable.setBounds(left, top, right, top + mDrawable.getIntrinsicHeight());
                mDrawable.draw(c);
            }
        }
    }
}
