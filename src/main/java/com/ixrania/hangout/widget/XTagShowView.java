/*
 * Lays out tag labels as a wrapping row of styled TextViews, one per tag, with a divider drawable
 * between neighbours. Tags come in as one pipe-separated string, which is split and passed to the
 * array overload, or as a list of activity tag objects; both overloads build the same kind of
 * clickable view, at different heights and paddings. Each call appends to the existing children
 * and removes nothing first, and each view records its position in the input under R.id.index.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.Event;
import com.ixrania.hangout.util.DensityUtil;

import java.util.List;

public class XTagShowView extends FlexboxLayout implements View.OnClickListener {

    public XTagShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Wrapping lets tags that overflow the width continue on the next line instead of being
        // squeezed into one row.
        setFlexWrap(FlexboxLayout.FLEX_WRAP_WRAP);
        setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_ten));
        // SHOW_DIVIDER_MIDDLE draws the divider only between items, not before the first or after
        // the last.
        setShowDivider(SHOW_DIVIDER_MIDDLE);
    }

    public void setTags(String tags) {
        if (!TextUtils.isEmpty(tags)) {
            // The pipe is escaped because split takes a regex. For example, "a|b||c" gives
            // ["a","b","","c"], so the empty middle entry becomes an empty chip, while trailing
            // empty entries are dropped by String.split.
            String[] tgs = tags.split("\\|");
            setTags(tgs);
        }
    }

    public void setTags(String[] tags) {
        if (tags != null) {
            int size = tags.length;
            // A single LayoutParams instance, 36dp high, is shared by every chip created in this
            // call.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 36));
            int padding = DensityUtil.dip2px(getContext(), 20);
            for (int i = 0; i < size; i++) {
                TextView textView = new TextView(getContext());
                textView.setText(tags[i]);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.bg_custom_tag);
                textView.setTextSize(14);
                textView.setTextColor(getContext().getResources().getColorStateList(R.color.txt_3));
                textView.setPadding(padding, 0, padding, 0);
                textView.setLayoutParams(params);
                // The index is stored under a resource-id key, so a click handler can recover the
                // tag's position from the clicked view.
                textView.setTag(R.id.index, i);
                textView.setOnClickListener(this);
                addView(textView);
            }
        }
    }

    public void setTags(List<Event.ActivityTags> activityTags) {
        if (activityTags != null) {
            int size = activityTags.size();
            // List tags get smaller chips than string tags: 28dp high with 15dp side padding
            // instead of 36dp and 20dp.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 28));
            int padding = DensityUtil.dip2px(getContext(), 15);
            for (int i = 0; i < size; i++) {
                TextView textView = new TextView(getContext());
                textView.setText(activityTags.get(i).tagText);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.bg_custom_tag);
                textView.setTextSize(14);
                textView.setTextColor(getContext().getResources().getColorStateList(R.color.txt_3));
                textView.setPadding(padding, 0, padding, 0);
                textView.setLayoutParams(params);
                textView.setTag(R.id.index, i);
                textView.setOnClickListener(this);
                addView(textView);
            }
        }
    }


    @Override
    public void onClick(View v) {

    }
}
