/*
 * Lists categories and highlights a single selected one with black text and a visible arrow.
 * selectItem stores the chosen position and redraws every row, so the row that was highlighted
 * before also returns to normal.
 */
package com.ixrania.hangout.adapter.recycleview;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.Category;
import com.ixrania.hangout.image.ImageUtil;

import java.util.List;

public class ProfessionAdapter extends BaseQuickAdapter<Category, BaseViewHolder> {
    /**
     * -1 means no row is selected, because adapter positions start at 0.
     */
    private int currentSelect = -1;
    public ProfessionAdapter(@Nullable List<Category> data) {
        super(R.layout.item_profession, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Category item) {
        helper.setText(R.id.tv_name, item.name);
        // Matched against the adapter position, not the item, so the highlight stays with the row
        // position if the data changes.
        if (helper.getAdapterPosition() == currentSelect) {
            helper.setTextColor(R.id.tv_name, 0xff000000);

            helper.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
        } else {


            // INVISIBLE keeps the arrow's space, so names line up whether or not a row is
            // selected.
            helper.getView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
            helper.setTextColor(R.id.tv_name, mContext.getResources().getColor(R.color.txt_6));
        }
        ImageUtil.setCommonImage(mContext, item.image, (ImageView) helper.getView(R.id.iv_image));
    }


    /**
     * The previous selection is not kept, so all rows are rebound to clear it.
     */
    public void selectItem(int position) {
        currentSelect = position;
        notifyDataSetChanged();
    }
}
