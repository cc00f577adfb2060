package com.ixrania.hangout.imageselector;

import android.support.v7.widget.RecyclerView;

import com.ixrania.hangout.imageselector.useravatar.AvatarImageAdapter;

/**
 * Drag reordering of the profile photos; after a drop the grid is redrawn so the avatar mark
 * follows the new first photo.
 */
public class AvatarTouchHelper extends TouchHelper {

    public AvatarTouchHelper(AvatarImageAdapter adapter) {
        super(adapter);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
