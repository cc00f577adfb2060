/*
 * Measures every child with its margins, then places the children left to right from the left
 * padding. Each child starts two thirds of the previous child's width further on, so neighbours
 * overlap. All children share the top padding as their top edge. Margin layout params are
 * generated and required so that measureChildWithMargins can read margins.
 */
package com.ixrania.hangout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children in a row, each overlapping the one before by a third of its width.
 */
public class PileGroup extends ViewGroup {

    public PileGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0, h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // The first child counts in full and later ones by two thirds, matching the steps in
            // onLayout: three 90 px children give 90 + 60 + 60 = 210.
            w += i == 0 ? child.getMeasuredWidth() : child.getMeasuredWidth() * 2 / 3;
            h = Math.max(h, child.getMeasuredHeight());
        }
        // resolveSize follows the parent's constraints, so an EXACTLY spec, or an AT_MOST spec
        // smaller than the sum, sets the size instead.
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // Margins count only in measuring, not in placing.
            child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
            // The step uses this child's width, so children of mixed widths overlap by different
            // amounts.
            x += w * 2 / 3;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
