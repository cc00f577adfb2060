/*
 * Lets the user edit a set of personal labels or skills and hands it back as one '|'-joined
 * string. The incoming string fills mSelected and the top FlexboxLayout, and the server list,
 * chosen by mode, fills the bottom one, followed by a custom-add item. Tapping a bottom item
 * toggles it into or out of the selection. Tapping a top item removes it and unmarks its bottom
 * twin through mSelectedBottomIndex. mSelected and the top container are changed in step,
 * appending or removing the same label, so a label's index in mSelected also serves as the index
 * of its top view, and confirming joins mSelected into the result.
 */
package com.ixrania.hangout.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrania.hangout.R;
import com.ixrania.hangout.api.PublicService;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.Category;
import com.ixrania.hangout.dialog.CustomLabelDialog;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.XToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.Observable;

/**
 * 个人标签及兴趣编辑
 */
public class LabelSelectActivity extends BaseHeadActivity {

    /**
     * Mode value for personal labels; the bottom list then comes from personalLabels().
     */
    public static final int MODE_P_LABEL = 0;

    /**
     * Mode value for skills; it swaps the title and headings to skill strings, and the list comes
     * from personalSkills().
     */
    public static final int MODE_SKILL = 1;

    /**
     * Maps a label name to the child index of its view in mFlbLabels, so a top item can unmark the
     * matching bottom item; entries are put on select and are not removed.
     */
    private HashMap<String, Integer> mSelectedBottomIndex = new HashMap<>();
    private FlexboxLayout mFlbLabels;
    private FlexboxLayout mFlbSelected;
    /**
     * Labels chosen so far, in the same order as the children of mFlbSelected; it must be a
     * growable list because both click handlers add and remove.
     */
    List<String> mSelected;
    /**
     * One LayoutParams object (wrap-content width, 42dp high) shared by every label view and by
     * the custom-add item.
     */
    private FlexboxLayout.LayoutParams mItemParams;
    private View.OnClickListener mTopClick;
    private View.OnClickListener mBottomClick;
    /**
     * Names of every bottom label, from the server or added as custom, used to reject duplicate
     * custom labels.
     */
    private List<String> mLabels = new ArrayList<>();

    /**
     * Opens the editor for a result: data is the current selection joined by '|', e.g.
     * 'music|hiking', and mode is MODE_P_LABEL or MODE_SKILL; the edited string comes back in the
     * 'data' extra.
     */
    public static void start(Activity act, String data, int mode, int requestCode) {
        Intent starter = new Intent(act, LabelSelectActivity.class);
        starter.putExtra("data", data);
        starter.putExtra("mode", mode);
        act.startActivityForResult(starter, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_label_select;
    }

    @Override
    protected void initView() {
        super.initView();
        // mMode is read right after initMode(MODE_P_LABEL); only MODE_SKILL changes the title and
        // the two section headings.
        initMode(MODE_P_LABEL);
        if (MODE_SKILL == mMode) {
            mXTitleView.setTitle(getString(R.string.skill));
            setText(R.id.tv_type, getString(R.string.skill));
            setText(R.id.tv_selected, getString(R.string.selected_skill));
        }

        // iv_confirm is handled in onClick, which finishes with the joined selection.
        registerOnClickListener(R.id.iv_confirm);
    }

    @Override
    protected void initData() {
        String data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            // 去除集合的不可改变性
            mSelected = Arrays.asList(data.split("\\|"));
            mSelected = new ArrayList<>(mSelected);
        } else {
            mSelected = new ArrayList<>();
        }

        mFlbSelected = findViewById(R.id.flb_selected);
        mFlbLabels = findViewById(R.id.flb_labels);

        mItemParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 42));

        //top tag 的点击事件
        mTopClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the label from both the list and the top row; labels that were marked in
                // the bottom list have a stored index and get unmarked there, while labels present
                // only in the incoming string have none and leave the bottom alone.
                String s = ((TextView) v).getText().toString();
                mSelected.remove(s);
                mFlbSelected.removeView(v);
                Integer index = mSelectedBottomIndex.get(s);
                if (index != null) {
                    mFlbLabels.getChildAt(index).setSelected(false);
                }
            }
        };
        // Top items are built before the request, so the existing selection shows at once, in
        // mSelected order.
        for (String s : mSelected) {
            createTopItem(s);
        }


        mBottomClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the view's selected state; on select, the top item and the list entry are
                // both appended at the end, which keeps their order matched, and the view's index
                // tag is recorded for mTopClick.
                boolean selected = !v.isSelected();
                v.setSelected(selected);
                String s = ((TextView) v).getText().toString();
                if (selected) {
                    createTopItem(s);
                    mSelected.add(s);
                    mSelectedBottomIndex.put(s, (Integer) v.getTag(R.id.index));
                } else {
                    // On deselect, the label's position in mSelected is reused as the child
                    // position in mFlbSelected, e.g. with [a, b, c], deselecting b removes index 1
                    // from both; a label no longer in mSelected is ignored.
                    int i = mSelected.indexOf(s);
                    if (i >= 0) {
                        mSelected.remove(i);
                        mFlbSelected.removeViewAt(i);
                    }
                }
            }
        };

        // Loads the bottom list; the custom-add item is appended when the response arrives.
        requestData();
    }

    /**
     * 创建顶部已经选中的标签条目
     *
     * @param s
     */
    private void createTopItem(String s) {
        // Index 0 is a placeholder; top items are matched by their text, not by their tag.
        TextView item = createItem(0, s);
        item.setSelected(true);
        item.setOnClickListener(mTopClick);
        mFlbSelected.addView(item);
    }

    /**
     * 创建下方备选部分的标签条目，以及上方selected容器内的item
     *
     * @param i tag
     * @return 创造出来的view
     */
    private TextView createItem(int i, String tag) {
        // Builds a label view with 15dp horizontal padding, centered 14sp text and a color state
        // list, so its text color follows the selected flag set by the click handlers.
        TextView tv = new TextView(this);
        int padding = DensityUtil.dip2px(this, 15);
        tv.setText(tag);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.slc_tag_bg);
        tv.setTextSize(14f);
        tv.setTextColor(getResources().getColorStateList(R.color.slc_6_white));
        tv.setPadding(padding, 0, padding, 0);
        tv.setLayoutParams(mItemParams);
        // Stores the index under R.id.index; mBottomClick reads it back as an Integer into
        // mSelectedBottomIndex.
        tv.setTag(R.id.index, i);
        // Every caller replaces this listener with mTopClick or mBottomClick.
        tv.setOnClickListener(this);
        return tv;
    }

    @Override
    public void requestData() {
        super.requestData();
        Observable<BaseData<List<Category>>> observable;
        // Picks the endpoint by mode: MODE_P_LABEL loads labels, and any other mode loads skills.
        if (mMode == MODE_P_LABEL) {
            observable = XService.getInstance().getService(PublicService.class).personalLabels();
        } else {
            observable = XService.getInstance().getService(PublicService.class).personalSkills();
        }



        XHttp.getInstance().request(observable, this, new HttpListener<List<Category>>() {
            @Override
            public void onNextSuccess(List<Category> categories) {
                // Only the first category's sub list is shown; the loop index i is also the child
                // index in mFlbLabels, because items are added in order before the custom-add
                // item.
                if (categories != null&&categories.size()>0) {
                    Category top = categories.get(0);
                    if (top.sub != null) {
                        for (int i = 0; i < top.sub.size(); i++) {
                            Category category = top.sub.get(i);
                            String name = category.name;
                            TextView item = createItem(i, name);

                            // Labels already in the incoming selection start marked and get their
                            // index recorded, so removing them from the top row also unmarks them
                            // here.
                            if (mSelected.contains(name)) {
                                item.setSelected(true);
                                mSelectedBottomIndex.put(name, i);
                            }

                            item.setOnClickListener(mBottomClick);
                            mFlbLabels.addView(item);
                            mLabels.add(name);
                        }
                    }
                }

                // The custom-add item is appended even when the list is empty, so it is always the
                // last child.
                createCustomItem();
            }
        });
    }

    /***
     * 创造自定义标签
     */
    private void createCustomItem() {
        // Inflated without a parent, so mItemParams is set on it explicitly below.
        View view = LayoutInflater.from(this).inflate(R.layout.view_custom_tag, null);
        ((TextView) view.findViewById(R.id.tv_name)).setText(R.string.custom_add);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomLabelDialog dialog = new CustomLabelDialog(LabelSelectActivity.this, R.string.custom, R.string.pls_input_custom_label);
                dialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<String>() {
                    @Override
                    public void OnConfirmClick(String data) {
                        // Rejects a duplicate of any server label, earlier custom label or label
                        // already selected.
                        if (mLabels.contains(data) || mSelected.contains(data)) {
                            XToast.showShort(R.string.label_exist);
                        } else {
                            mLabels.add(data);
                            // The new label takes the custom-add item's current position: with 5
                            // labels plus the add item, childCount is 6, so the label gets index 5
                            // and is inserted at 5, which pushes the add item to 6.
                            TextView item = createItem(mFlbLabels.getChildCount() - 1, data);
                            item.setOnClickListener(mBottomClick);
                            //添加在加号之前
                            mFlbLabels.addView(item, mFlbLabels.getChildCount() - 1);
                            // Runs mBottomClick, which marks the label, appends it to the top row
                            // and to mSelected, and records its index (5 in the example).
                            item.performClick();
                        }
                    }
                });
                dialog.show();
            }
        });
        view.setLayoutParams(mItemParams);
        mFlbLabels.addView(view);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_confirm: {
                // Joins the selection with '|' and drops the trailing separator, so [a, b] gives
                // 'a|b'; an empty selection returns an empty string.
                StringBuilder sb = new StringBuilder();

                if (!mSelected.isEmpty()) {
                    for (String s : mSelected) {
                        sb.append(s).append("|");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                }



                setResult(Activity.RESULT_OK, new Intent().putExtra("data", sb.toString()));
                finish();
            }
            break;
            default:
                break;
        }
    }
}
