// Stand-in for flexbox-layout FlexboxLayout: children in rows, wrapping when flexWrap is on, with drawable dividers.
package com.google.android.flexbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's FlexboxLayout, which also lays out columns and reversed directions, this
 * stub only places children in rows from left to right. Items keep their measured width, with no
 * grow or shrink. Any child without a fixed height is stretched to the height of its line.
 */
public class FlexboxLayout extends ViewGroup {
    /**
     * The library also has a wrap-reverse mode, but here any value other than NOWRAP wraps
     * forward.
     */
    public static final int FLEX_WRAP_NOWRAP = 0, FLEX_WRAP_WRAP = 1;
    public static final int SHOW_DIVIDER_NONE = 0, SHOW_DIVIDER_BEGINNING = 1, SHOW_DIVIDER_MIDDLE = 2, SHOW_DIVIDER_END = 4;
    public static final int JUSTIFY_CONTENT_FLEX_START = 0, JUSTIFY_CONTENT_FLEX_END = 1, JUSTIFY_CONTENT_CENTER = 2,
            JUSTIFY_CONTENT_SPACE_BETWEEN = 3, JUSTIFY_CONTENT_SPACE_AROUND = 4;

    private int mFlexWrap = FLEX_WRAP_NOWRAP;
    private int mJustifyContent = JUSTIFY_CONTENT_FLEX_START;
    private int mShowDivider = SHOW_DIVIDER_NONE;
    /**
     * One drawable and one showDivider mask serve both the dividers between items and those
     * between lines. The library keeps separate horizontal and vertical drawables and masks, which
     * it can also set apart.
     */
    private Drawable mDivider;
    /** Each line: first child index, end child index (exclusive), width used, height, top. */
    private final List<int[]> mLines = new ArrayList<>();

    public FlexboxLayout(Context context) {
        this(context, null);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null) return;
        mFlexWrap = attrInt(context, attrs, "flexWrap", mFlexWrap);
        mJustifyContent = attrInt(context, attrs, "justifyContent", mJustifyContent);
        mShowDivider = attrInt(context, attrs, "showDivider", mShowDivider);
        TypedArray a = styled(context, attrs, "dividerDrawable");
        Drawable d = a.getDrawable(0);
        a.recycle();
        if (d != null) setDividerDrawable(d);
    }

    private static TypedArray styled(Context c, AttributeSet attrs, String name) {
        return c.obtainStyledAttributes(attrs, new int[]{c.getResources().getIdentifier(name, "attr", c.getPackageName())});
    }

    private static int attrInt(Context c, AttributeSet attrs, String name, int def) {
        TypedArray a = styled(c, attrs, name);
        int v = a.getInt(0, def);
        a.recycle();
        return v;
    }

    public void setFlexWrap(int flexWrap) {
        mFlexWrap = flexWrap;
        requestLayout();
    }

    public void setDividerDrawable(Drawable divider) {
        mDivider = divider;
        setWillNotDraw(divider == null);
        requestLayout();
    }

    public void setShowDivider(int showDivider) {
        mShowDivider = showDivider;
        requestLayout();
    }

    private int divW(int flag) {
        return mDivider != null && (mShowDivider & flag) != 0 ? Math.max(0, mDivider.getIntrinsicWidth()) : 0;
    }

    private int divH(int flag) {
        return mDivider != null && (mShowDivider & flag) != 0 ? Math.max(0, mDivider.getIntrinsicHeight()) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int padH = getPaddingLeft() + getPaddingRight(), padV = getPaddingTop() + getPaddingBottom();
        int maxLine = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - padH;
        int edgeW = divW(SHOW_DIVIDER_BEGINNING) + divW(SHOW_DIVIDER_END), midW = divW(SHOW_DIVIDER_MIDDLE);
        mLines.clear();
        int[] line = null;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                if (line != null) line[1] = i + 1;
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            boolean newLine = line == null || (mFlexWrap != FLEX_WRAP_NOWRAP && line[2] > edgeW
                    && (long) line[2] + midW + w > maxLine);
            if (newLine) {
                line = new int[]{i, i + 1, edgeW + w, h, 0};
                mLines.add(line);
            } else {
                line[1] = i + 1;
                line[2] += midW + w;
                line[3] = Math.max(line[3], h);
            }
            widest = Math.max(widest, line[2]);
        }
        int height = padV + divH(SHOW_DIVIDER_BEGINNING) + divH(SHOW_DIVIDER_END);
        for (int n = 0; n < mLines.size(); n++) {
            int[] l = mLines.get(n);
            height += l[3] + (n > 0 ? divH(SHOW_DIVIDER_MIDDLE) : 0);
            stretch(l, widthMeasureSpec);
        }
        setMeasuredDimension(resolveSize(widest + padH, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** Items without a fixed height take the height of their line. */
    private void stretch(int[] l, int widthMeasureSpec) {
        for (int i = l[0]; i < l[1]; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int h = l[3] - lp.topMargin - lp.bottomMargin;
            if (child.getVisibility() == GONE || lp.height >= 0 || child.getMeasuredHeight() == h) continue;
            child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int inner = r - l - getPaddingLeft() - getPaddingRight();
        int midW = divW(SHOW_DIVIDER_MIDDLE);
        int y = getPaddingTop() + divH(SHOW_DIVIDER_BEGINNING);
        for (int[] line : mLines) {
            int count = 0;
            for (int i = line[0]; i < line[1]; i++) if (getChildAt(i).getVisibility() != GONE) count++;
            int free = Math.max(0, inner - line[2]);
            float x = getPaddingLeft() + divW(SHOW_DIVIDER_BEGINNING), gap = 0;
            if (mJustifyContent == JUSTIFY_CONTENT_FLEX_END) x += free;
            else if (mJustifyContent == JUSTIFY_CONTENT_CENTER) x += free / 2f;
            else if (mJustifyContent == JUSTIFY_CONTENT_SPACE_BETWEEN && count > 1) gap = free / (float) (count - 1);
            else if (mJustifyContent == JUSTIFY_CONTENT_SPACE_AROUND && count > 0) {
                gap = free / (float) count;
                x += gap / 2;
            }
            line[4] = y;
            for (int i = line[0]; i < line[1]; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int left = Math.round(x) + lp.leftMargin, top = y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                x += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin + midW + gap;
            }
            y += line[3] + divH(SHOW_DIVIDER_MIDDLE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDivider == null || mLines.isEmpty()) return;
        int left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        int midW = divW(SHOW_DIVIDER_MIDDLE), begW = divW(SHOW_DIVIDER_BEGINNING), endW = divW(SHOW_DIVIDER_END);
        for (int n = 0; n < mLines.size(); n++) {
            int[] line = mLines.get(n);
            View prev = null;
            for (int i = line[0]; i < line[1]; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                if (prev == null && begW > 0) draw(canvas, child.getLeft() - lp.leftMargin - begW, line[4], begW, line[3]);
                if (prev != null && midW > 0) {
                    int pr = prev.getRight() + ((MarginLayoutParams) prev.getLayoutParams()).rightMargin;
                    draw(canvas, pr, line[4], midW, line[3]);
                }
                prev = child;
            }
            if (prev != null && endW > 0) {
                draw(canvas, prev.getRight() + ((MarginLayoutParams) prev.getLayoutParams()).rightMargin, line[4], endW, line[3]);
            }
            if (n == 0 && divH(SHOW_DIVIDER_BEGINNING) > 0) draw(canvas, left, line[4] - divH(SHOW_DIVIDER_BEGINNING), right - left, divH(SHOW_DIVIDER_BEGINNING));
            if (n > 0 && divH(SHOW_DIVIDER_MIDDLE) > 0) draw(canvas, left, line[4] - divH(SHOW_DIVIDER_MIDDLE), right - left, divH(SHOW_DIVIDER_MIDDLE));
            if (n == mLines.size() - 1 && divH(SHOW_DIVIDER_END) > 0) draw(canvas, left, line[4] + line[3], right - left, divH(SHOW_DIVIDER_END));
        }
    }

    private void draw(Canvas canvas, int x, int y, int w, int h) {
        mDivider.setBounds(x, y, x + w, y + h);
        mDivider.draw(canvas);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    /**
     * These params carry only size and margins, while the library's own also hold flex grow,
     * shrink, basis, order and align-self.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
