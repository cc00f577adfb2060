/*
 * Shows categories as expandable groups whose sub-categories appear as rows of three cover images,
 * and keeps a selection of those covers. Tapping a cover toggles it in a list of LocalMedia whose
 * paths are the category image strings. getChildrenCount sets the number of rows by rounding up,
 * getChild slices one row out of the sub list, and getChildView builds or reuses a three-cell row
 * and binds each cell. Selection marks are worked out by matching media paths to category images.
 * The list held in mSelectedList is changed in place, so whoever holds that same list sees
 * additions and removals, and additions stop once its size reaches mMax.
 */
package com.ixrania.hangout.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.Category;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.xlibrary.util.AliOOSImageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 活动封面
 */

public class EventCoverAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Null until setData is called. getGroupCount reports 0 groups then, but the other methods
     * read it without a null check.
     */
    private List<Category> mData;
    /**
     * Cells per child row. It drives the row count, the slice taken for each row and the number of
     * cells built in each row view.
     */
    private final int COLUMN = 3;
    /**
     * Selected covers. Each entry carries only a path that equals some category's image, and that
     * path is what selection is matched on.
     */
    private List<LocalMedia> mSelectedList;
    /**
     * Upper bound on the selection size, checked only before adding.
     */
    private int mMax;

    /**
     * The given list is stored by reference, not copied, so taps made here change the caller's
     * list.
     */
    public EventCoverAdapter(Context context, int max, ArrayList<LocalMedia> selectList) {
        this.mContext = context;
        this.mMax = max;
        this.mSelectedList = selectList;
    }

    public void setData(List<Category> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Passing false swaps the list without rebinding, so rows already on screen keep their old
     * marks until they are next bound.
     */
    public void setSelectedList(List<LocalMedia> selectedList, boolean isNotify) {
        mSelectedList = selectedList;
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return null == mData ? 0 : mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null or empty sub list gives 0 rows. mData must already be set.
        List<Category> subCategoryList = mData.get(groupPosition).sub;
        int size = 0;
        if (subCategoryList != null && !subCategoryList.isEmpty()) {
            // Ceiling division: 7 sub-categories give 7/3 = 2 with remainder 1, so 3 rows; 6 give
            // exactly 2.
            int left = subCategoryList.size() % COLUMN;
            size = subCategoryList.size() / COLUMN;
            if (left != 0) {
                size += 1;
            }
        }
        return size;
    }

    @Override
    public Category getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public List<Category> getChild(int groupPosition, int childPosition) {
        List<Category> subCategoryList = mData.get(groupPosition).sub;
        // Row 2 of a 7-item list starts at index 6 and ends at min(9, 7) = 7, so it holds one
        // category. The result is a subList view of the group's list.
        int fromIndex = childPosition * COLUMN;
        return subCategoryList.subList(fromIndex, Math.min(fromIndex + COLUMN, subCategoryList.size()));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cover_group, parent, false);
        }
        Category group = getGroup(groupPosition);
        TextView tvName = convertView.findViewById(R.id.tv_name);
        tvName.setText(group.name);

        View ivArrow = convertView.findViewById(R.id.iv_arrow);
        ivArrow.setSelected(isExpanded);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A row is built only when no recycled view is passed in. Every row therefore has exactly
        // COLUMN children, and the binding loop relies on that.
        if (convertView == null) {
            LinearLayout ll = new LinearLayout(mContext);
            ll.setWeightSum(COLUMN);
            ll.setDividerDrawable(mContext.getResources().getDrawable(R.drawable.divider_ten));
            ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            ll.setBackgroundResource(R.color.white);
            // Zero width with weight 1, against a weight sum of COLUMN, gives each cell an equal
            // third. One params object is shared by all cells.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            for (int i = 0; i < COLUMN; i++) {
                View cover = LayoutInflater.from(mContext).inflate(R.layout.item_cover_image, null);
                cover.setLayoutParams(params);
                ll.addView(cover);
            }
            convertView = ll;
        }
        final List<Category> categories = getChild(groupPosition, childPosition);
        LinearLayout ll = (LinearLayout) convertView;
        int leftRight = DensityUtil.dip2px(mContext, 20);
        int topBottom = DensityUtil.dip2px(mContext, 10);
        // Only the first row gets top padding. Later rows get bottom padding only, so rows are
        // spaced by one topBottom gap.
        if (childPosition == 0) {
            ll.setPadding(leftRight, topBottom, leftRight, topBottom);
        } else {
            ll.setPadding(leftRight, 0, leftRight, topBottom);
        }

        for (int i = 0; i < COLUMN; i++) {
            final View cover = ll.getChildAt(i);
            // The last row can hold fewer than COLUMN categories. Its spare cells are made
            // INVISIBLE, not GONE, so the filled cells keep their one-third width.
            if (i < categories.size()) {
                cover.setVisibility(View.VISIBLE);
                final Category category = categories.get(i);

                final View select = cover.findViewById(R.id.container_select);
                // The mark is recomputed from the selection list on every bind, because reused
                // cells may carry a mark left by another category.
                if (isSelected(category)) {
                    select.setVisibility(View.VISIBLE);
                } else {
                    select.setVisibility(View.INVISIBLE);
                }

                ImageUtil.setCircleImage(mContext, AliOOSImageUtil.resizeZoomItem(category.image), (ImageView) cover.findViewById(R.id.iv_image), 10);

                // The listener is replaced on each bind so it captures this cell's current
                // category.
                cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View select = v.findViewById(R.id.container_select);
                        // The visible mark is taken as the current state instead of searching the
                        // list again.
                        if (select.getVisibility() == View.VISIBLE) {
                            // The mark is cleared only when a matching entry was found and
                            // removed.
                            if (cancelSelect(category)) {
                                select.setVisibility(View.INVISIBLE);
                            }
                        } else if (mSelectedList.size() >= mMax) {
                            XToast.showShort("最多选" + mMax + "张");
                        } else {
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(category.getImage());
                            mSelectedList.add(localMedia);
                            select.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                cover.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Removes the first entry whose path equals the category image and reports whether one was
     * found. If the path appears more than once, only one entry is removed.
     */
    private boolean cancelSelect(Category category) {
        for (Iterator<LocalMedia> iterator = mSelectedList.iterator(); iterator.hasNext(); ) {
            LocalMedia media = iterator.next();
            if (media.getPath().equals(category.getImage())) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan of the selection. Every media entry needs a non-null path, because equals is
     * called on it.
     */
    public boolean isSelected(Category category) {
        for (LocalMedia media : mSelectedList) {
            if (media.getPath().equals(category.image)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows themselves are not selectable. Taps are handled by the per-cell listeners set in
        // getChildView.
        return false;
    }
}
