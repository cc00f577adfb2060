/*
 * Popup list menu built from MenuItem entries. The mode constructor fills it either with the
 * all/man/woman filter or from one row of MODES, and callers may append more items. show() turns
 * the items into label rows, marks the current filter choice and colors delete rows red. A tap
 * stores the item's tag in mSelect and confirms it, so reopening the same filter menu highlights
 * the last pick.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.widget.TextView;

import com.ixrania.hangout.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu. The result is the chosen item's tag: the string id of its label, or for the filter
 * menus (modes 0 and 1) the gender code, null meaning all.
 */
public class MenuDialog extends ListDialog {
    /**
     * Indexed by mode, which must be 0 to 9. Entries 0 and 1 are null because those modes build
     * the filter items instead.
     */
    private static final int[][] MODES = {null, null, {R.string.report_dynamic}, {R.string.delete_dynamic},
            {R.string.report_event}, {R.string.reply, R.string.delete}, {R.string.reply, R.string.report},
            {R.string.delete_evaluation}, {R.string.report_evaluation},
            {R.string.check_personal_info, R.string.report_the_user, R.string.cancel_blacklist}};
    private final List<MenuItem> mItems = new ArrayList<>();
    private boolean mFilter;
    /**
     * Tag of the last tapped item. It is null both for "all" and before any tap, so a fresh filter
     * menu highlights "all".
     */
    private Integer mSelect;

    public static class MenuItem {
        public Integer tag;
        public int text;
        public int icon;
        public boolean txtRed;

        public MenuItem(Integer tag, int text, int icon) {
            this.tag = tag;
            this.text = text;
            this.icon = icon;
        }
    }

    public MenuDialog(Context context) {
        super(context);
    }

    public MenuDialog(Context context, int mode) {
        super(context);
        if (mode < 2) {
            mFilter = true;
            // A null tag means no gender filter; 1 and 2 are the gender codes sent as the result.
            appendItem(new MenuItem(null, R.string.all, 0));
            appendItem(new MenuItem(1, R.string.only_man, 0));
            appendItem(new MenuItem(2, R.string.only_woman, 0));
        } else {
            for (int id : MODES[mode]) {
                // Non-filter items use the label's string id as their tag, so the result is that
                // resource id, e.g. R.string.delete.
                MenuItem item = new MenuItem(id, id, 0);
                item.txtRed = id == R.string.delete_dynamic || id == R.string.delete_evaluation || id == R.string.delete;
                appendItem(item);
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_menu;
    }

    @Override
    protected boolean isBottom() {
        return false;
    }

    @Override
    protected boolean isWrapContent() {
        return true;
    }

    public void appendItem(MenuItem item) {
        mItems.add(item);
    }

    public void appendItem(MenuItem item, int index) {
        mItems.add(index, item);
    }

    @Override
    public void show() {
        // Labels are resolved at show time, so items appended after construction also appear.
        // setItems rebuilds every row on each show.
        List<String> labels = new ArrayList<>();
        for (MenuItem item : mItems) {
            labels.add(getContext().getString(item.text));
        }
        setItems(labels);
        for (int i = 0; i < mItems.size(); i++) {
            MenuItem item = mItems.get(i);
            TextView tv = (TextView) mContainer.getChildAt(i);
            // Only filter menus mark a selection. A null tag matches only a null mSelect;
            // otherwise the boxed values are compared with equals.
            tv.setSelected(mFilter && (item.tag == null ? mSelect == null : item.tag.equals(mSelect)));
            if (item.txtRed) {
                tv.setTextColor(0xFFFF4646);
            }
        }
        super.show();
    }

    @Override
    protected void onItem(int index) {
        mSelect = mItems.get(index).tag;
        confirm(mSelect);
    }
}
