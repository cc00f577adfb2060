/*
 * Single-selection click handler shared by a group of views, each tagged with its Integer position
 * under R.id.index. It flips the tapped view, clears the previous selection and reports the result
 * to onItemClick.
 */
package com.ixrania.hangout.hinterface;

import android.view.View;

import com.ixrania.hangout.R;

public class OnSelectClickListener implements View.OnClickListener {

    public static final int NONE = -1;

    private int currentSelect = NONE;
    private View mVCurrentSelect;

    @Override
    public void onClick(View v) {
        int index = (int) v.getTag(R.id.index);
        boolean select = v.isSelected();
        //翻转视图状态
        v.setSelected(!select);
        //选中
        if(!select){
            if(NONE != currentSelect){
                mVCurrentSelect.setSelected(false);
            }
            //更改状态
            currentSelect = index;
            mVCurrentSelect = v;
        }else if(currentSelect == index){
            //取消选择，更改状态
            currentSelect = NONE;
            mVCurrentSelect = null;
        }

        // On deselect the view argument is null. Selecting 1 and then tapping 3 gives
        // onItemClick(view3, 3, true); tapping 3 again gives onItemClick(null, 3, false).
        onItemClick(mVCurrentSelect, index, !select);
    }

    //选择
    public void onItemClick(View view, int position, boolean select) {
    }

    public int getCurrentSelect(){
        return currentSelect;
    }
}
