/*
 * RecyclerView adapter that shows a list of picked media as square image cells with a delete mark,
 * plus one trailing add cell while the list holds fewer than mSelectMax items. It keeps the list
 * passed to setList as is, so deletions here and swaps made by TouchHelper change the caller's
 * list too. Add-cell clicks go to the listener given at construction; picture clicks go to the
 * optional item listener.
 */
package com.ixrania.hangout.imageselector;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.entity.LocalMedia;
import com.ixrania.hangout.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Square grid of the chosen pictures (each with a delete mark) plus an add cell while fewer than
 * the maximum are chosen. Works on the caller's list itself.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    /**
     * TouchHelper reads these view types so that only picture cells can be dragged.
     */
    public static final int TYPE_ADD = 1, TYPE_PICTURE = 2;
    protected final Context mContext;
    private final onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mOnItemClickListener;
    private List<LocalMedia> mList = new ArrayList<>();
    private int mSelectMax = 9;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        mContext = context;
        mOnAddPicClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setSelectMax(int max) {
        mSelectMax = max;
    }

    public void setList(List<LocalMedia> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<LocalMedia> getList() {
        return mList;
    }

    @Override
    public int getItemCount() {
        // E.g. with max 9, 3 pictures give 4 items with the add cell last, and 9 pictures give 9
        // items with no add cell.
        return mList.size() < mSelectMax ? mList.size() + 1 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The add cell is the single position just past the list; when the list is full, no
        // position reaches it.
        return position == mList.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_grid_image, parent, false);
        RecyclerView.LayoutManager lm = ((RecyclerView) parent).getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            // The cell height is set to the parent width over the span count so each cell is
            // square; under another layout manager the layout's own height stays.
            view.getLayoutParams().height = parent.getMeasuredWidth() / ((GridLayoutManager) lm).getSpanCount();
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Views are recycled, so the tag is hidden on every bind; AvatarImageAdapter shows it
        // afterwards for the first picture.
        holder.tag.setVisibility(View.GONE);
        if (getItemViewType(position) == TYPE_ADD) {
            // Clearing Glide's request stops an earlier picture load for this recycled view from
            // replacing the add icon.
            Glide.with(mContext).clear(holder.iv);
            holder.iv.setImageResource(R.drawable.icon_add_image);
            holder.delete.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        LocalMedia media = mList.get(position);
        // The compressed file is shown when one exists, otherwise the original path.
        String path = TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath();
        Glide.with(mContext).load(path).apply(new RequestOptions().centerCrop()).into(holder.iv);
        holder.delete.setVisibility(View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because earlier removals shift it; a holder
                // no longer in the adapter gives a negative index and is ignored.
                int index = holder.getAdapterPosition();
                if (index >= 0 && index < mList.size()) {
                    mList.remove(index);
                    notifyItemRemoved(index);
                    // Rebinding from the removed index onward refreshes the cells that shifted.
                    notifyItemRangeChanged(index, getItemCount());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null && holder.getAdapterPosition() >= 0) {
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv;
        final View delete, tag;

        ViewHolder(View view) {
            super(view);
            iv = view.findViewById(R.id.iv_image);
            delete = view.findViewById(R.id.iv_delete);
            tag = view.findViewById(R.id.tv_tag);
        }
    }
}
