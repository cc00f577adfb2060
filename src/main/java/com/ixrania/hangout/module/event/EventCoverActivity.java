/*
 * Lets the user choose event cover images up to a maximum count. The images come either from
 * server picture categories shown in an expandable list or from the device picker opened by the
 * title bar's right button. The caller passes the current selection and the maximum. requestData
 * fills the list and expands every group. Picker results replace mSelectList and are pushed into
 * the adapter. Confirming returns mSelectList as "data" with RESULT_OK.
 */
package com.ixrania.hangout.module.event;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.listview.EventCoverAdapter;
import com.ixrania.hangout.api.PublicService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.Category;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.imageselector.ImageSelectHelper;

import java.util.ArrayList;
import java.util.List;

public class EventCoverActivity extends BaseHeadActivity {

    /**
     * Copying into a new ArrayList turns a null list into an empty one and gives
     * putParcelableArrayListExtra the ArrayList type it requires.
     */
    public static void start(Fragment fragment, int max, List<LocalMedia> list, int REQUEST) {
        Intent intent = new Intent(fragment.getActivity(), EventCoverActivity.class);
        ArrayList<LocalMedia> medias = new ArrayList<>();
        if (null != list) {
            medias.addAll(list);
        }
        intent.putParcelableArrayListExtra("data", medias);
        intent.putExtra("count", max);
        fragment.startActivityForResult(intent, REQUEST);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_event_cover;
    }

    private ArrayList<LocalMedia> mSelectList;
    private int                   mMax;

    @Override
    protected void initData() {
        mSelectList = getIntent().getParcelableArrayListExtra("data");
        // Falls back to a maximum of 1 when the caller passes no count.
        mMax = getIntent().getIntExtra("count", 1);
        mExpandableListView = findViewById(R.id.elv);
        // The adapter gets mSelectList at construction. Because onActivityResult later replaces
        // the field, the new list has to be handed over separately with setSelectedList.
        mAdapter = new EventCoverAdapter(this, mMax, mSelectList);
        mExpandableListView.setAdapter(mAdapter);

        mXTitleView.addRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the current selection and maximum, and its result is handled
                // in onActivityResult.
                ImageSelectHelper.selectA(EventCoverActivity.this, mMax, mSelectList);
            }
        });
        // Called only after mAdapter and mExpandableListView exist, since the success callback
        // uses both.
        requestData();
        registerOnClickListener(R.id.tv_confirm);
    }

    private ExpandableListView     mExpandableListView;
    private EventCoverAdapter      mAdapter;

    @Override
    public void requestData() {
        super.requestData();
        XHttp.getInstance().request(XService.getInstance().getService(PublicService.class).eventPics(), this, new HttpListener<List<Category>>() {
            @Override
            public void onNextSuccess(List<Category> categories) {
                mAdapter.setData(categories);
                // getGroupCount is read after setData, so every group of the new categories is
                // expanded, without animation.
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mExpandableListView.expandGroup(i, false);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Confirming without any change returns the same selection the caller passed in.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("data", mSelectList));
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves mSelectList and the adapter untouched.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // picture selector result
                case PictureConfig.CHOOSE_REQUEST:
                    mSelectList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
                    mAdapter.setSelectedList(mSelectList, true);
                    break;
            }
        }
    }
}
