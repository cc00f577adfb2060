/*
 * Handles chip selection in the modes set by tag_mode: a capped multi-select count or a single
 * remembered index. setTags appends one TextView chip per string. In mode 0 it also adds a
 * trailing button that opens a dialog and inserts the confirmed text as a new chip before that
 * button. Every chip click goes through selectItem. getSelectTags reads back the text of every
 * selected child.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.dialog.CustomLabelDialog;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.XToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapping list of tag chips. tag_mode picks the mode: 0 is multi-select plus a button for
 * custom tags, 1 is multi-select, 2 is single-select.
 */
public class XTagSelectView extends FlexboxLayout implements View.OnClickListener {
    /**
     * Value of currentSelect when no tag is selected in single-select mode.
     */
    public static final int NONE = -1;
    private int TYPE_EDT = 0;
    private int TYPE_CB = 1;
    private int TYPE_RG = 2;
    private int mType;
    /**
     * Cap on selections in the multi-select modes, changeable through setMax; single-select mode
     * ignores it.
     */
    private int MAX = 3;
    /**
     * Number of selected tags in the multi-select modes, kept up to date by selectItem.
     */
    private int selectCount = 0;
    /**
     * Child index of the selected tag in single-select mode.
     */
    private int currentSelect = NONE;
    /**
     * One LayoutParams instance, 35 dp high, shared by every chip and the custom-tag button.
     */
    private LayoutParams mItemParams;

    public XTagSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexboxLayout.FLEX_WRAP_WRAP);
        setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_ten));
        setShowDivider(SHOW_DIVIDER_MIDDLE);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XTagSelectView);
        mType = a.getInt(R.styleable.XTagSelectView_tag_mode, TYPE_EDT);
        mItemParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 35));
        a.recycle();
    }

    public void setMax(int max) {
        this.MAX = max;
    }

    public void setTags(String[] tags) {
        if (tags == null) return;
        for (int i = 0; i < tags.length; i++) {
            String tag = tags[i];
            addItem(getChildCount(), tag);
        }
        if (TYPE_EDT == mType) {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_custom_tag, null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomLabelDialog dialog = new CustomLabelDialog(getContext());
                    dialog.setMax(8);
                    dialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<String>() {
                        @Override
                        public void OnConfirmClick(String data) {
                            // The new chip goes just before the button, which stays last. It is
                            // selected at once unless MAX is already reached; in that case it
                            // stays unselected and the toast shows.
                            TextView textView = addItem(getChildCount() - 1, data);
                            selectItem(textView);
                        }
                    });
                    dialog.show();
                }
            });
            addView(view, mItemParams);
        }
    }

    private TextView addItem(int i, String tag) {
        TextView tv = new TextView(getContext());
        int padding = DensityUtil.dip2px(getContext(), 20);
        tv.setText(tag);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.slc_tag_bg);
        tv.setTextSize(14);
        tv.setTextColor(getContext().getResources().getColorStateList(R.color.slc_3_white));
        tv.setPadding(padding, 0, padding, 0);
        tv.setLayoutParams(mItemParams);
        // The index tag is the child position at insertion time; single-select mode uses it with
        // getChildAt to clear the previous choice.
        tv.setTag(R.id.index, i);
        tv.setOnClickListener(this);
        addView(tv, i);
        return tv;
    }


    @Override
    public void onClick(View v) {
        selectItem(v);
    }

    /**
     * 根据type处理选中操作
     */
    private void selectItem(View v) {
        boolean isSelect = v.isSelected();
        // Once selectCount reaches MAX, a new selection is refused with a toast: with MAX 3 and
        // three tags selected, a fourth click only shows the toast, while clicking a selected tag
        // frees a slot.
        if (TYPE_EDT == mType || TYPE_CB == mType) {
            if (!isSelect) {
                //select
                if (selectCount < MAX) {
                    v.setSelected(true);
                    selectCount++;
                } else {
                    XToast.showShort("最多选" + MAX + "个");
                }
            } else {
                //un select
                v.setSelected(false);
                selectCount--;
            }
        } else {//radio
            // Selecting a tag clears the earlier one by its stored index, and clicking the
            // selected tag leaves nothing selected.
            int index = (int) v.getTag(R.id.index);
            if (!isSelect) {
                //select
                v.setSelected(true);
                if (currentSelect != NONE) {
                    View oldSelect = getChildAt(currentSelect);
                    oldSelect.setSelected(false);
                }
                currentSelect = index;
            } else {
                //un select
                v.setSelected(false);
                currentSelect = NONE;
            }

        }
    }

    /**
     * Collects the trimmed text of every selected child in child order; each selected child is
     * cast to TextView.
     */
    public List<String> getSelectTags() {
        List<String> selects = new ArrayList<>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt.isSelected()) {
                TextView child = (TextView) childAt;
                selects.add(child.getText().toString().trim());
            }
        }
        return selects;
    }

}
