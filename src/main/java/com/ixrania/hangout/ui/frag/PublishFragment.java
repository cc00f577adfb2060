/*
 * Builds and publishes one of three event forms chosen by the mode argument: a group event or one
 * of two peer variants. initView reads the mode, inserts the date/price and time sections at
 * mode-specific positions, and shows the people and pay controls only for the group mode. initData
 * then fetches the EventService used for publishing. Confirm validates the shared fields and
 * uploads the images; inside the upload callback it adds the mode-specific fields and calls
 * publishTogether or publishPeer. The location comes back from LocationSearchActivity, and the
 * date and time pickers refuse a moment earlier than now.
 */
package com.ixrania.hangout.ui.frag;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.PoiItem;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.EventService;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseFragment;
import com.ixrania.hangout.http.HoHttp;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.HttpState;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.imageselector.ImageSelectFragment;
import com.ixrania.hangout.module.event.EventDetailsActivity;
import com.ixrania.hangout.ui.act.LocationSearchActivity;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.TimeUtil;
import com.ixrania.hangout.util.XLog;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.widget.XOptionView;
import com.ixrania.hangout.widget.XPeopleSetView;
import com.ixrania.hangout.widget.XTagSelectView;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class PublishFragment extends BaseFragment {
    /**
     * Mode values read from the "mode" argument; any value other than MODE_TOGETHER takes the peer
     * path for layout and publishing.
     */
    public static final int MODE_TOGETHER = 0;
    public static final int MODE_PEER_ME = 1;
    public static final int MODE_PEER_YOU = 2;
    /**
     * Fixed tag choices fed to the tag selector. Confirm requires at least one selected tag, and
     * the chosen tags are sent as actTagTexts.
     */
    public static final String[] LOCAL_TAGS = new String[]{"吃饭", "唱歌", "看电影", "轰趴", "周边游", "运动", "开黑"};
    private static final int REQUEST_CODE_LOCATION = 10;
    private ImageSelectFragment mImageSelectFragment;
    private int mode;
    private TextView mTvLocation;
    private PoiItem mPoiItem;
    private XTagSelectView mXTagSelectView;
    private EventService mEventService;
    private TextView mTvPublish;
    /**
     * mRgPayWay and mXPeopleSetView are assigned only in MODE_TOGETHER, and only that mode reads
     * them during publishing.
     */
    private XOptionView mRgPayWay;
    private TextView mTvDate;
    private TextView mTvTime;
    private XPeopleSetView mXPeopleSetView;
    private XOptionView mRgPeerWay;

    public static PublishFragment newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        PublishFragment fragment = new PublishFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_publish;
    }

    @Override
    protected void initView(View group) {
        // Falls back to MODE_TOGETHER when the argument is absent.
        mode = getArguments().getInt("mode", MODE_TOGETHER);
        mTvPublish = registerOnClickListener(R.id.tv_confirm);
        mImageSelectFragment = ImageSelectFragment.getInstance(3, 3, null, ImageSelectFragment.MODE_EVENT);
        getChildFragmentManager().beginTransaction().add(R.id.container_fragment, mImageSelectFragment).commit();
        LinearLayout llInfo = findViewById(R.id.container_info);
        // Both sections are inflated without being attached, so addView can place them at an index
        // that depends on the mode.
        View inflate = getLayoutInflater().inflate(R.layout.view_publish_part_date_pirce, llInfo, false);
        View inflateTime = getLayoutInflater().inflate(R.layout.view_publish_part_time, llInfo, false);
        if (mode == MODE_TOGETHER) {
            mTvPublish.setText(R.string.publish_event);
            mXPeopleSetView = findView(R.id.x_people_set);
            mXPeopleSetView.setVisibility(View.VISIBLE);
            mRgPayWay = findView(R.id.xov_pay_way);
            mRgPayWay.setVisibility(View.VISIBLE);
            // Group mode puts the date section at index 4 and the time section at 5 in
            // container_info, and it hides the price row because this mode sends no unit price.
            llInfo.addView(inflate, 4);
            inflate.findViewById(R.id.contact_price).setVisibility(View.GONE);
            llInfo.addView(inflateTime, 5);
        } else {
            mTvPublish.setText(R.string.publish_peer);
            // MODE_PEER_ME places the date and time sections at indexes 1 and 2, while other peer
            // modes put them at 4 and 5 with the price row left visible.
            if (MODE_PEER_ME == mode) {
                llInfo.addView(inflate, 1);
                llInfo.addView(inflateTime, 2);
            } else {
                llInfo.addView(inflate, 4);
                llInfo.addView(inflateTime, 5);
            }
        }
        mTvDate = registerOnClickListener(R.id.container_date).findViewById(R.id.tv_date);
        mTvTime = registerOnClickListener(R.id.container_time).findViewById(R.id.tv_time);
        mTvLocation = registerOnClickListener(R.id.container_location).findViewById(R.id.tv_location);
        mXTagSelectView = findView(R.id.x_tag_select);
        mXTagSelectView.setTags(LOCAL_TAGS);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Looked up once here and reused by both publish calls in the upload callback.
        mEventService = XService.getInstance().getService(EventService.class);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_confirm) {
            String theme = ((EditText) findViewById(R.id.edt_theme)).getText().toString().trim();
            String date = mTvDate.getText().toString();
            String time = mTvTime.getText().toString();
            String description = ((EditText) findViewById(R.id.edt_description)).getText().toString().trim();
            final List<String> tags = mXTagSelectView.getSelectTags();
            // The request time is the date, a space, the time and ":00"; for example, a time of
            // 18:30 is sent as 18:30:00 after the date.
            final String actTime = date + " " + time + ":00";
            XOptionView xovGender = findViewById(R.id.xov_gender);
            final int actObjtype = xovGender.getSelectValue();
            final List<String> selectImagesStrings = mImageSelectFragment.getSelectImagesStrings();
            // The shared checks stop at the first missing field with a single toast, in this
            // order: images, theme, date, time, tags, location, audience.
            if (selectImagesStrings.size() == 0) {
                XToast.showShort(R.string.pls_set_event_img);
            } else if (TextUtils.isEmpty(theme)) {
                XToast.showShort(R.string.pls_set_theme);
            } else if (TextUtils.isEmpty(date)) {
                XToast.showShort(R.string.pls_set_date);
            } else if (TextUtils.isEmpty(time)) {
                XToast.showShort(R.string.pls_set_time);
            } else if (tags.size() == 0) {
                XToast.showShort(R.string.pls_set_tags);
            } else if (mPoiItem == null) {
                XToast.showShort(R.string.set_location_info);
            } else if (-1 == actObjtype) {
                XToast.showShort(R.string.pls_set_obj_limit);
            } else {
                final double actLat = mPoiItem.getLatLonPoint().getLatitude();
                final double actLng = mPoiItem.getLatLonPoint().getLongitude();
                final String address = mPoiItem.getTitle() + ((EditText) findViewById(R.id.edt_address_details)).getText().toString().trim();
                final HashMap<String, Object> params = new HashMap<>();
                params.put("actTopic", theme);
                params.put("actDesc", description);
                params.put("actObjtype", actObjtype);
                params.put("actLat", actLat);
                params.put("actLng", actLng);
                params.put("actTagTexts", tags);
                params.put("actAddress", address);
                params.put("actDt", actTime);
                // The creator id is read from the stored user's profile.
                params.put("createUser", UserManager.getInstance().getUser().profile.id);
                params.put("publishType", 1);
                // The images are uploaded first, and every mode-specific field and the request
                // itself are handled in the finish callback.
                HoHttp.getInstance().uploadImages(getActivity(), selectImagesStrings, new HoHttp.OnUploadImagesListener() {
                    @Override
                    public void onUploadFinished(List<String> imageUrls) {
                        Observable observable = null;
                        params.put("actPics", imageUrls);
                        // The mode-specific checks run here, after the upload. Group mode needs a
                        // people count from 1 to 200 and sends the selected pay way. A failed
                        // check shows a toast and returns, so no publish request is made.
                        if (mode == MODE_TOGETHER) {
                            params.put("actPaytype", mRgPayWay.getSelectValue());
                            int number = mXPeopleSetView.getPeopleSet();
                            if (0 == number) {
                                XToast.showShort(R.string.pls_set_event_people);
                                return;
                            }
                            if (number > 200) {
                                XToast.showShort("人数最大限定200人");
                                return;
                            }
                            params.put("actNumberofparters", number);
                            observable = mEventService.publishTogether(HttpHelper.getJsonBody(params));
                        } else {
                            // Peer pay type: MODE_PEER_YOU sends 1, and any other peer mode sends
                            // 2.
                            int payType = 2;
                            if (MODE_PEER_YOU == mode) {
                                payType = 1;
                            }
                            params.put("actPaytype", payType);
                            double price = 0;
                            // Blank or unparsable price text leaves price at 0, so the check below
                            // refuses it just like a zero or negative entry.
                            try {
                                price = Double.parseDouble(((EditText) findViewById(R.id.edt_price)).getText().toString().trim());
                            } catch (Exception e) {
                            }
                            if (price <= 0) {
                                XToast.showShort(R.string.pls_set_price);
                                return;
                            }
                            params.put("actUnitprice", price);
                            observable = mEventService.publishPeer(HttpHelper.getJsonBody(params));
                        }
                        XHttp.getInstance().request(observable, getActivity(), new HttpListener<JSONObject>() {
                            @Override
                            public void onNextSuccess(JSONObject o) {
                                if (o != null) {
                                    EventDetailsActivity.start(getActivity(), o.getString("actId"), true);
                                }
                                XToast.showShort(R.string.publish_success);
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }

                            @Override
                            public void onNextError(int state, String msg) {
                                // Needing audit closes the screen after the user confirms the
                                // dialog. A violation shows a dialog and keeps the form open, and
                                // other errors use the listener's default handling.
                                if (HttpState.EVENT_NEED_AUDIT == state) {
                                    DialogUtil.showKnowDialog(getActivity(), R.string.hint_event_audit_publish, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                        }
                                    });
                                } else if (HttpState.EVENT_VIOLATION == state) {
                                    DialogUtil.showKnowDialog(getActivity(), R.string.re_edit, R.string.hint_event_audit_violation, null);
                                } else {
                                    super.onNextError(state, msg);
                                }
                            }
                        });
                    }
                });
            }
        } else if (v.getId() == R.id.container_location) {
            startActivityForResult(new Intent(getActivity(), LocationSearchActivity.class), REQUEST_CODE_LOCATION);
        } else if (v.getId() == R.id.container_time) {
            // The time picker needs a date first, because the chosen time is joined to that date
            // to compare it against now.
            final String d = mTvDate.getText().toString().trim();
            if (TextUtils.isEmpty(d)) {
                XToast.showShort(R.string.pls_set_date);
            } else {
                DialogUtil.getTimePickDialog(getActivity(), new BaseDialog.OnConfirmClickListener<String>() {
                    @Override
                    public void OnConfirmClick(String data) {
                        // The date label, a space and the picked time, such as 18:30, are parsed
                        // with yyyy-MM-dd HH:mm. A moment before the current time is rejected, and
                        // the label keeps its old value.
                        long l = TimeUtil.getTimeLong(d + " " + data, "yyyy-MM-dd HH:mm");
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis > l) {
                            XToast.showShort(R.string.event_time_less_than_current);
                        } else {
                            mTvTime.setText(data);
                        }
                    }
                }).show();
            }
        } else if (v.getId() == R.id.container_date) {
            DialogUtil.getDateAfterPickDialog(getActivity(), new BaseDialog.OnConfirmClickListener<String>() {
                @Override
                public void OnConfirmClick(String data) {
                    // A time already picked is checked again with the new date, as the time picker
                    // does; a moment earlier than now is refused and the shown date kept.
                    String t = mTvTime.getText().toString().trim();
                    if (!TextUtils.isEmpty(t) && System.currentTimeMillis() > TimeUtil.getTimeLong(data + " " + t, "yyyy-MM-dd HH:mm")) {
                        XToast.showShort(R.string.event_time_less_than_current);
                    } else {
                        mTvDate.setText(data);
                    }
                }
            }).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK location result is used; the PoiItem is logged as JSON and its title is
        // shown.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_LOCATION:
                    mPoiItem = data.getParcelableExtra("data");
                    XLog.showLog(JSON.toJSONString(mPoiItem));
                    mTvLocation.setText(mPoiItem.getTitle());
                    break;
            }
        }
    }
}
