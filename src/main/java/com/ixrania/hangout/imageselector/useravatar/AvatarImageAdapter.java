/*
 * Grid adapter whose picture at position 0 shows the tag view that marks it as the avatar.
 */
package com.ixrania.hangout.imageselector.useravatar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.ixrania.hangout.R;
import com.ixrania.hangout.imageselector.GridImageAdapter;

/**
 * The profile photo grid: the first photo is marked as the avatar.
 */
public class AvatarImageAdapter extends GridImageAdapter {

    public AvatarImageAdapter(Context context, onAddPicClickListener listener) {
        super(context, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The super call has already hidden the tag; it is shown only when position 0 holds a
        // picture, not the add cell of an empty list.
        super.onBindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.tv_tag).setVisibility(
                position == 0 && getItemViewType(0) == TYPE_PICTURE ? View.VISIBLE : View.GONE);
    }
}
