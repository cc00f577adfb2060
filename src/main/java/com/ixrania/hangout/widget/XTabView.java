/*
 * Builds a horizontal tab strip from the tab_titles string array and keeps one tab highlighted
 * with larger, optionally bold text. A click or a page change routes through selectTab, which
 * restyles the old and new tabs and moves a bound ViewPager. Page changes are also passed on to an
 * optional OnTabChangeListener. The appendTabNumber methods add a count after a tab's title.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrania.hangout.R;

public class XTabView extends LinearLayout implements View.OnClickListener {
    /**
     * Extends SimpleOnPageChangeListener so callers override only what they need; only
     * onPageSelected is ever called on it, from the pager hook.
     */
    public static class OnTabChangeListener extends ViewPager.SimpleOnPageChangeListener {
    }

    /**
     * Child index of the highlighted tab; the first tab starts selected.
     */
    private int currentSelect = 0;
    private final int SMALL_SIZE = 14;
    private final int BIG_SIZE = 22;
    private boolean tabBold = true;//加粗
    private CharSequence[] mCharSequences;
    private TextView[] mTvTab;
    private OnTabChangeListener mOnTabChangeListener;
    private ViewPager mBindPager;

    public XTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A divider given by the layout's divider attribute is kept; the default divider is used
        // only when none was given.
        Drawable dividerDrawable = getDividerDrawable();
        if (dividerDrawable == null) {
            setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_twenty));
        }
        setShowDividers(SHOW_DIVIDER_MIDDLE);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XTabView);
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                // Without the string array no tabs are built and mTvTab stays null, so
                // appendTabNumber needs it.
                case R.styleable.XTabView_tab_titles:
                    int textId = a.getResourceId(attr, 0);
                    this.mCharSequences = context.getResources().getStringArray(textId);
                    break;
                case R.styleable.XTabView_tab_bold:
                    this.tabBold = a.getBoolean(attr, true);
                    break;
                default:
                    break;
            }
        }
        a.recycle();

        if (mCharSequences != null) {
            mTvTab = new TextView[mCharSequences.length];
            LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < mCharSequences.length; i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_xtab_item, null);
                view.setLayoutParams(params);
                TextView tab = view.findViewById(R.id.tv_text);
                mTvTab[i] = tab;
                tab.setText(mCharSequences[i]);
                tab.setTextSize(SMALL_SIZE);
                // The plain Integer tag holds the index that selectTab(View) reads back.
                view.setTag(i);
                view.setOnClickListener(this);
                addView(view);
            }
            // Tab 0 starts highlighted with the same styling that selectTab applies.
            View sel = getChildAt(currentSelect);
            sel.setSelected(true);
            TextView selectTv = sel.findViewById(R.id.tv_text);
            selectTv.setTextSize(BIG_SIZE);
            selectTv.getPaint().setFakeBoldText(tabBold);
        }
    }

    /**
     * Page changes call selectTab(position). The setCurrentItem inside selectTab targets the page
     * already showing, and selectTab returns early when the index is already current, so the two
     * never loop. mOnTabChangeListener is notified only through this hook, so without a bound
     * pager it never fires.
     */
    public void bindViewPager(ViewPager pager) {
        mBindPager = pager;
        if (mBindPager != null) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectTab(position);
                    if (mOnTabChangeListener != null) {
                        mOnTabChangeListener.onPageSelected(position);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        selectTab(v);
    }

    /**
     * Does nothing when the tab is already selected. Otherwise it restyles the old tab as small
     * and plain, the new one as big with tabBold, then moves the bound pager.
     */
    private void selectTab(View v) {
        int select = (int) v.getTag();
        if (select != currentSelect) {
            View oldTab = getChildAt(currentSelect);
            oldTab.setSelected(false);
            TextView unSelect = oldTab.findViewById(R.id.tv_text);
            unSelect.setTextSize(SMALL_SIZE);
            unSelect.getPaint().setFakeBoldText(false);
            v.setSelected(true);
            TextView selectTv = v.findViewById(R.id.tv_text);
            selectTv.setTextSize(BIG_SIZE);
            selectTv.getPaint().setFakeBoldText(tabBold);
            currentSelect = select;
            if (mBindPager != null) {
                mBindPager.setCurrentItem(currentSelect);
            }
        }

    }

    /**
     * position must be a valid child index, because the child's tag is cast to int.
     */
    public void selectTab(int position) {
        selectTab(getChildAt(position));
    }

    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        mOnTabChangeListener = onTabChangeListener;
    }

    /**
     * Resets each title, then appends the count after a space: title "A" with 3 becomes "A 3", and
     * null, 0 or a negative count leaves the plain title. appends needs at least one entry per
     * tab.
     */
    public void appendTabNumber(Integer[] appends) {
        for (int i = 0; i < mTvTab.length; i++) {
            mTvTab[i].setText(mCharSequences[i]);
            Integer append = appends[i];
            if (append != null && append > 0) {
                mTvTab[i].append(" " + append);
            }
        }
    }

    /**
     * Same as the array form, for a single tab at position.
     */
    public void appendTabNumber(int position, Integer append) {
        mTvTab[position].setText(mCharSequences[position]);
        if (append != null && append > 0) {
            mTvTab[position].append(" " + append);
        }
    }
}
