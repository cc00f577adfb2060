// Stand-in for CardStackView CardStackLayoutManager: stacks the cards from the top position, holds the settings and the listener.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private static final CardStackListener NONE = new CardStackListener() {
        public void onCardDragging(Direction direction, float ratio) {}
        public void onCardSwiped(Direction direction) {}
        public void onCardRewound() {}
        public void onCardCanceled() {}
        public void onCardAppeared(View view, int position) {}
        public void onCardDisappeared(View view, int position) {}
    };

    final CardStackListener listener;
    boolean canScrollHorizontal = true, canScrollVertical = true;
    float swipeThreshold = 0.3f;
    SwipeAnimationSetting swipeSetting = new SwipeAnimationSetting.Builder().build();
    RewindAnimationSetting rewindSetting = new RewindAnimationSetting.Builder().build();
    int topPosition;
    int visibleCount = 3;
    /** Set by rewind(): the next layout slides the new top card in from this setting's side. */
    RewindAnimationSetting pendingRewind;
    private CardStackView view;

    public CardStackLayoutManager(Context context) {
        this(context, null);
    }

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener != null ? listener : NONE;
    }

    public void setCanScrollVertical(boolean can) {
        canScrollVertical = can;
    }

    public void setSwipeThreshold(float threshold) {
        swipeThreshold = threshold;
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting setting) {
        swipeSetting = setting;
    }

    public void setRewindAnimationSetting(RewindAnimationSetting setting) {
        rewindSetting = setting;
    }

    View getTopView() {
        return findViewByPosition(topPosition);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView rv) {
        super.onAttachedToWindow(rv);
        view = rv instanceof CardStackView ? (CardStackView) rv : null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        if (topPosition > count) topPosition = count;
        int l = getPaddingLeft(), t = getPaddingTop();
        int r = getWidth() - getPaddingRight(), b = getHeight() - getPaddingBottom();
        View moving = view != null ? view.moving : null;
        // Deepest card first, so the top card is the last child and is drawn in front.
        for (int i = Math.min(topPosition + visibleCount, count) - 1; i >= topPosition; i--) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            layoutDecoratedWithMargins(child, l, t, r, b);
            if (child == moving) continue;
            float scale = 1f - 0.05f * (i - topPosition);
            child.setTranslationX(0);
            child.setTranslationY(0);
            child.setRotation(0);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        View top = getTopView();
        if (pendingRewind != null && top != null && view != null) view.rewindIn(top, pendingRewind);
        pendingRewind = null;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
