/*
 * ItemTouchHelper callback that lets the picture cells of a GridImageAdapter be dragged in all
 * four directions and swaps items in the adapter's list as they pass each other; swiping is off.
 */
package com.ixrania.hangout.imageselector;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;

/**
 * Long-press drag of the picture cells (not the add cell) to reorder the list; no swipe.
 */
public class TouchHelper extends ItemTouchHelper.Callback {
    protected final GridImageAdapter mAdapter;

    public TouchHelper(GridImageAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        // The add cell gets no movement flags, so it cannot be picked up.
        return holder.getItemViewType() == GridImageAdapter.TYPE_PICTURE ? makeMovementFlags(ItemTouchHelper.UP
                | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) : 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Refusing a target that is not a picture keeps the add cell last; each accepted step
        // swaps two neighbours and tells the adapter about the move.
        if (to.getItemViewType() != GridImageAdapter.TYPE_PICTURE) {
            return false;
        }
        Collections.swap(mAdapter.getList(), from.getAdapterPosition(), to.getAdapterPosition());
        mAdapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
    }
}
