/*
 * Shows a list of strings, with the view type set by position. Position 0 is a bold title,
 * position 1 is body text, and every later position is an image address loaded into a full-width
 * ImageView. All row views are built in code without layout resources, and binding only sets text
 * or loads an image.
 */
package com.ixrania.hangout.adapter.recycleview;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrania.hangout.R;
import com.ixrania.hangout.image.ImageUtil;

import java.util.List;

/**
 * 资料内页
 */

public class BusinessDataAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private final int TYPE_TXT = 1;
    private final int TYPE_IMAGE = 2;
    /**
     * Title is the type for position 0 only.
     */
    private static final int TYPE_TITLE = 0;
    public BusinessDataAdapter(@Nullable List<String> data) {
        super(data);
    }

    @Override
    public int getItemViewType(int position) {
        // A four-item list binds as title, text, image, image. A single-item list shows only the
        // title.
        return position == 0 ? TYPE_TITLE : position == 1 ? TYPE_TXT : TYPE_IMAGE;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // These params are applied only to image rows. Text rows are created without params.
        ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (TYPE_IMAGE == viewType) {
            ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(params);
            return createBaseViewHolder(iv);
        } else if (TYPE_TXT == viewType) {
            TextView tv = new TextView(mContext);
            tv.setTextColor(mContext.getResources().getColor(R.color.txt_6));
            tv.setTextSize(15);
            return createBaseViewHolder(tv);
        } else {
            TextView tv = new TextView(mContext);
            tv.setTextColor(mContext.getResources().getColor(R.color.txt_6));
            tv.setTextSize(18);
            tv.getPaint().setFakeBoldText(true);
            return createBaseViewHolder(tv);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Title and body rows bind the same way and differ only in the styling set when they were
        // created.
        if (TYPE_IMAGE == helper.getItemViewType()) {
            // The string is used as the image address passed to ImageUtil.
            ImageUtil.setCommonImage(mContext, item, ((ImageView) helper.itemView));
        } else {
            ((TextView) helper.itemView).setText(item);
        }
    }
}
