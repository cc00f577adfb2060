/*
 * A wrapping set of single-choice option items whose content depends on a type code. initByType
 * fills the group either by inflating a fixed gender layout or by creating one TextView per entry
 * of a string array. It then tags every child with its position and routes its clicks to onClick.
 * onClick keeps at most one child selected and records its position in currentSelect, and
 * getSelectValue turns that position into a value through a per-type table.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrania.hangout.R;

public class XOptionView extends FlexboxLayout implements View.OnClickListener {
    public static final int TYPE_GENDER = 0;
    //支付
    public static final int TYPE_PAY_WAY = 1;
    //同行
    public static final int TYPE_PEER_WAY = 2;
    public static final int TYPE_GENDER_COLOR = 3;
    public static final int TYPE_BUSINESS_PAY_WAY = 4;
    public static final int TYPE_EVENT_STATE =5;
    public static final int TYPE_BUSINESS_PAY_WAY_FILTER = 6;


    public static final int TYPE_NO_LIMIT = -1;
    public static final int SELECT_SINGLE = 0;
    public static final int NONE = -1;
    private int mType = TYPE_GENDER;
    private OnSelectListener mOnSelectListener;
    /**
     * These value tables are indexed by child position, so each must have at least as many entries
     * as its type has items. Example: TYPE_PAY_WAY with the second item selected gives index 1, so
     * PAY_WAY[1] = 2 is returned.
     */
    private final int[] GENDER = {0,1,2};
    private final int[] GENDER_COLOR = {0,1,2};
    private final int[] PAY_WAY = {1,2,3};
    private final int[] PEER_WAY = {1,2};
    private final int[] PAY_WAY_B = {1,2};
    private final int[] EVENT_STATE = {1,2};
    private int selectType = SELECT_SINGLE;
    /**
     * Holds the position of the selected child, or NONE. It is meaningful only against the
     * children that existed when it was set.
     */
    private int currentSelect = NONE;

    public XOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexboxLayout.FLEX_WRAP_WRAP);
        setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_ten));
        setShowDivider(SHOW_DIVIDER_MIDDLE);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.XOptionView);
        // Without option_type in the XML the type is TYPE_NO_LIMIT, not the TYPE_GENDER field
        // default.
        mType = array.getInt(R.styleable.XOptionView_option_type,TYPE_NO_LIMIT);
        array.recycle();
        initByType();
    }


    /**
     * The items of the old type and its choice are removed first. The index tags below are
     * reassigned to every child's position.
     */
    public void setType(int type){
        mType = type;
        // clearSelect must run before removeAllViews, because it deselects through
        // getChildAt(currentSelect) and needs the old children still present.
        clearSelect();
        removeAllViews();
        initByType();
    }

    private void initByType(){
        Context context = getContext();
        if (TYPE_NO_LIMIT == mType){
            String[] array ={context.getString(R.string.no_limit)};
            createItemView(context,array);
        }
        else if (mType == TYPE_GENDER) {
            LayoutInflater.from(context).inflate(R.layout.view_option_genger, this, true);
        }
        else if (TYPE_PAY_WAY == mType) {
            createItemView(context,context.getResources().getStringArray(R.array.array_pay_way));
        }
        else if (TYPE_PEER_WAY == mType){
            createItemView(context,context.getResources().getStringArray(R.array.array_peer_way));
        }
        else if (TYPE_GENDER_COLOR == mType) {
            LayoutInflater.from(context).inflate(R.layout.view_option_genger_color, this, true);
        }
        else if (TYPE_BUSINESS_PAY_WAY == mType){
            createItemView(context,context.getResources().getStringArray(R.array.array_business_pay_way));
        }
        else if (TYPE_EVENT_STATE == mType){
            createItemView(context,context.getResources().getStringArray(R.array.array_event_state));
        }
        else if (TYPE_BUSINESS_PAY_WAY_FILTER == mType){
            createItemView(context,context.getResources().getStringArray(R.array.array_business_event_filter));
        }
        // This runs for every type, including the inflated gender layouts, whose direct children
        // become the options.
        int childCount = getChildCount();
        for (int i = 0; i <childCount ; i++) {
            View view = getChildAt(i);
            view.setTag(R.id.index,i);
            view.setOnClickListener(this);
        }
    }

    public void createItemView(Context context,String[] array){
        for (int i = 0; i <array.length ; i++) {
            // Inflating with the group as parent but without attaching gives the item this
            // layout's params. addView then appends it after any existing children.
            TextView tvItem = (TextView) LayoutInflater.from(context).inflate(R.layout.item_select_option, this, false);
            tvItem.setText(array[i]);
            addView(tvItem);
        }
    }


    @Override
    public void onClick(View v) {
        int index = (int) v.getTag(R.id.index);
        if (selectType == SELECT_SINGLE){
            // The listener is told before the change, with the state the click will produce.
            // Example: item 0 is selected and item 2 is tapped, so onItemClick(v, 2, true) runs,
            // item 2 becomes selected, item 0 is cleared and currentSelect is 2. Tapping item 2
            // again runs onItemClick(v, 2, false) and sets currentSelect to NONE.
            boolean selected = v.isSelected();
            if (mOnSelectListener != null)
                mOnSelectListener.onItemClick(v,index,!selected);
            if (!selected){
                v.setSelected(true);
                if (currentSelect != NONE)
                    getChildAt(currentSelect).setSelected(false);
                currentSelect = index;
            }
            else {
                v.setSelected(false);
                currentSelect = NONE;
            }
        }
    }

    public int getSelectValue(){
        if (currentSelect != NONE) {
            if (mType == TYPE_GENDER)
                return GENDER[currentSelect];
            else if (TYPE_GENDER_COLOR == mType)
                return GENDER_COLOR[currentSelect];
            else if (TYPE_PAY_WAY == mType)
                return PAY_WAY[currentSelect];
            else if (TYPE_PEER_WAY == mType)
                return PEER_WAY[currentSelect];
            else if (TYPE_BUSINESS_PAY_WAY == mType || TYPE_BUSINESS_PAY_WAY_FILTER == mType)
                return PAY_WAY_B[currentSelect];
            else if (TYPE_EVENT_STATE == mType)
                return EVENT_STATE[currentSelect];
            // Types without a table, such as TYPE_NO_LIMIT, return the raw position.
            return currentSelect;
        }
        else
            return NONE;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public void clearSelect() {
        if (currentSelect != NONE){
            getChildAt(currentSelect).setSelected(false);
            currentSelect = NONE;
        }
    }

    public interface OnSelectListener{
        void onItemClick(View view,int index,boolean isSelect);
    }
}
