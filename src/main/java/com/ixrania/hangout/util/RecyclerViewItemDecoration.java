/*
 * Item decoration for a two-column grid. Every item gets a top gap. The outer edge gets the full
 * gap and the inner edge gets half, so two neighbours together leave one full gap between columns.
 */
package com.ixrania.hangout.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private int space = 0;
    private int pos;

    public RecyclerViewItemDecoration(Context context, int space){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts dp to px, rounding to nearest: 5 dp at density 1.5 gives 7.5 + 0.5, which is 8
        // px.
        this.space = (int) (space * metrics.density + 0.5f);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = space;
        pos = parent.getChildAdapterPosition(view);
        // Even positions are the left column and odd positions the right. NO_POSITION (-1) gives
        // -1 % 2 == -1, which matches neither branch, so only the top gap is set.
        if (pos % 2 == 0) {
            outRect.left = space;
            outRect.right = space / 2;
        }
        if(pos % 2 == 1){
            outRect.left = space / 2;
            outRect.right = space;
        }
    }
}
