/*
 * Collects a business-style event form, checks its fields in a fixed order, uploads the chosen
 * images and then posts the event through EventService.publishTogether with publishType 2. The
 * description and the location come back from other activities through onActivityResult and are
 * kept in mTvDes and mPoiItem. The start and end times come from date-time dialogs and are kept as
 * strings, and tapping confirm reads all of these. The publish request is built only after the
 * image upload finishes, because the uploaded URLs go into the same parameter map. On success the
 * new event's details screen opens and the host activity finishes with RESULT_OK.
 */
package com.ixrania.hangout.ui.frag;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.PoiItem;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.EventService;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseFragment;
import com.ixrania.hangout.http.HoHttp;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.HttpState;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.imageselector.ImageSelectFragment;
import com.ixrania.hangout.module.event.EventDetailsBActivity;
import com.ixrania.hangout.ui.act.LocationSearchActivity;
import com.ixrania.hangout.ui.act.WebActivity;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.widget.XOptionView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class PublishBFragment extends BaseFragment {
    /**
     * The two request codes tell onActivityResult whether the result came from the description
     * editor or from the location search.
     */
    private static final int REQUEST_CODE_DESCRIPTION = 10;
    private static final int REQUEST_CODE_LOCATION = 11;

    /**
     * Image picker added as a child fragment in initView; its selected image strings are the first
     * thing confirm checks.
     */
    private ImageSelectFragment mImageSelectFragment;
    /**
     * Null until LocationSearchActivity returns a place, and confirm refuses to publish while it
     * is null.
     */
    private PoiItem mPoiItem;
    private TextView mTvDes;
    private TextView mTvLocation;
    /**
     * Raw values from the date-time dialog, with null meaning not yet picked; the end-time dialog
     * is refused until startTime is set.
     */
    private String startTime;
    private String endTime;
    /**
     * The participant count comes either from this option view or from the edit text below it, and
     * the listeners set in initView keep only one of them active.
     */
    private XOptionView mXovNumber;
    private EditText mEdtNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_publish_business;
    }

    @Override
    protected void initView(View group) {
        mTvDes = registerOnClickListener(R.id.tv_description);
        registerOnClickListener(R.id.tv_confirm);
        mImageSelectFragment = ImageSelectFragment.getInstance(3, 3, null, ImageSelectFragment.MODE_EVENT);
        // Attaching through the child fragment manager places the picker inside this fragment's
        // container_fragment view.
        getChildFragmentManager().beginTransaction().add(R.id.container_fragment, mImageSelectFragment).commit();
        // registerOnClickListener returns the clicked container, and the label inside it is kept
        // so it can show the chosen place title.
        mTvLocation = registerOnClickListener(R.id.container_location).findViewById(R.id.tv_location);
        registerOnClickListener(R.id.container_start_time);
        registerOnClickListener(R.id.container_end_time);

        mXovNumber = findView(R.id.xov_number);
        mEdtNumber = findView(R.id.edt_number);

        // Choosing an option takes focus away from the typed count, and focusing the typed count
        // clears the option, so confirm sees either a selected option or typed text, not both.
        mXovNumber.setOnSelectListener(new XOptionView.OnSelectListener() {
            @Override
            public void onItemClick(View view, int position, boolean selected) {
                mEdtNumber.clearFocus();
            }
        });
        mEdtNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mXovNumber.clearSelect();
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
    /**
     * Passes an empty arguments bundle, since this fragment reads no arguments.
     */
    public static PublishBFragment newInstance() {
        Bundle args = new Bundle();
        PublishBFragment fragment = new PublishBFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm:
                String theme = ((EditText) findViewById(R.id.edt_theme)).getText().toString().trim();
                XOptionView xovGender = findViewById(R.id.xov_gender);
                // A value of -1 is treated below as nothing chosen, for both the audience and the
                // pay type.
                final int actObjtype = xovGender.getSelectValue();
                XOptionView xovPayWay = findViewById(R.id.xov_pay_way);
                final int payType = xovPayWay.getSelectValue();
                final List<String> selectImagesStrings = mImageSelectFragment.getSelectImagesStrings();
                // The checks run in this order and stop at the first missing field with a single
                // toast: images, theme, start, end, location, audience, pay type.
                if (selectImagesStrings.size() == 0) {
                    XToast.showShort(R.string.pls_set_event_img);
                } else if (TextUtils.isEmpty(theme)) {
                    XToast.showShort(R.string.pls_set_theme);
                } else if (startTime == null) {
                    XToast.showShort(R.string.pls_set_starttime);
                } else if (endTime == null) {
                    XToast.showShort(R.string.pls_set_endtime);
                } else if (mPoiItem == null) {
                    XToast.showShort(R.string.set_location_info);
                } else if (-1 == actObjtype) {
                    XToast.showShort(R.string.pls_set_obj_limit);
                } else if (-1 == payType) {
                    XToast.showShort(R.string.pls_set_type);
                } else {
                    // Count rule: any selected option sends 99999. With no option selected, the
                    // typed text is used, and empty text or 0 ends the click with no toast and no
                    // request. For example, no option and typed "12" gives 12.
                    int selectValue = mXovNumber.getSelectValue();
                    int number;
                    if (-1 == selectValue) {
                        String s = mEdtNumber.getText().toString().trim();
                        if (TextUtils.isEmpty(s) || Integer.parseInt(s) == 0) {
                            return;
                        } else {
                            number = Integer.parseInt(s);
                        }
                    } else {
                        number = 99999;
                    }
                    final double actLat = mPoiItem.getLatLonPoint().getLatitude();
                    final double actLng = mPoiItem.getLatLonPoint().getLongitude();
                    // The address is the place title followed directly by the typed details, with
                    // no separator between them.
                    final String address = mPoiItem.getTitle() + ((EditText) findViewById(R.id.edt_address_details)).getText().toString().trim();
                    final HashMap<String, Object> params = new HashMap<>();
                    params.put("actTopic", theme);
                    try {
                        // The description label's text is decoded as Base64 with NO_WRAP and then
                        // read as UTF-8. If that charset were unsupported, actDesc would be
                        // missing from the map.
                        params.put("actDesc", new String(Base64.decode(mTvDes.getText().toString().getBytes(), Base64.NO_WRAP), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    params.put("actObjtype", actObjtype);
                    params.put("actLat", actLat);
                    params.put("actLng", actLng);
                    params.put("actAddress", address);
                    // ":00" adds a seconds field to each picked value before it is sent.
                    params.put("actDt", startTime + ":00");
                    params.put("actEndDt", endTime + ":00");
                    params.put("createUser", UserManager.getInstance().getId());
                    params.put("publishType", 2);
                    params.put("actNumberofparters", number);
                    params.put("payType", payType);
                    // The images are uploaded first, and the publish call is made only inside the
                    // finish callback, once their URLs are known.
                    HoHttp.getInstance().uploadImages(getActivity(), selectImagesStrings, new HoHttp.OnUploadImagesListener() {
                        @Override
                        public void onUploadFinished(List<String> imageUrls) {
                            // The uploaded URLs join the map built above, so all fields travel in
                            // one JSON body.
                            params.put("actPics", imageUrls);
                            Observable<BaseData<JSONObject>> observable = XService.getInstance().getService(EventService.class).publishTogether(HttpHelper.getJsonBody(params));
                            XHttp.getInstance().request(observable, getActivity(), new HttpListener<JSONObject>() {
                                @Override
                                public void onNextSuccess(JSONObject o) {
                                    // A null payload skips the details screen, but success is
                                    // still reported and the host still closes with RESULT_OK.
                                    if (o != null) {
                                        EventDetailsBActivity.start(getActivity(), o.getString("actId"), true);
                                    }
                                    XToast.showShort(R.string.publish_success);
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }

                                @Override
                                public void onNextError(int state, String msg) {
                                    // Two server states get their own dialogs. Needing audit
                                    // closes the screen once the user confirms, while a violation
                                    // leaves the form open for editing. Every other error goes to
                                    // the listener's default handling.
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
                break;
            case R.id.container_location:
                startActivityForResult(new Intent(getActivity(), LocationSearchActivity.class), REQUEST_CODE_LOCATION);
                break;
            case R.id.tv_description:
                // The current description text is handed to the web editor, and its result returns
                // under REQUEST_CODE_DESCRIPTION.
                WebActivity.start(this, HtmlUrl.editEventInfo(), mTvDes.getText().toString(), REQUEST_CODE_DESCRIPTION);
                break;
            case R.id.container_start_time:
                DialogUtil.getDateTimePickDialog(getActivity(), new BaseDialog.OnConfirmClickListener<String>() {
                    @Override
                    public void OnConfirmClick(String data) {
                        startTime = data;
                        // The picked value is split at spaces: the first part fills the date label
                        // and the second part the time label.
                        String[] ss = data.split(" ");
                        setText(R.id.tv_date, ss[0]);
                        setText(R.id.tv_time, ss[1]);
                    }
                }).show();
                break;
            case R.id.container_end_time:
                // The end time can be picked only after a start time exists.
                if (startTime == null) {
                    XToast.showShort(R.string.pls_set_starttime_first);
                } else {
                    DialogUtil.getDateTimePickDialog(getActivity(), new BaseDialog.OnConfirmClickListener<String>() {
                        @Override
                        public void OnConfirmClick(String data) {
                            endTime = data;
                            String[] ss = data.split(" ");
                            setText(R.id.tv_end_date, ss[0]);
                            setText(R.id.tv_end_time, ss[1]);
                        }
                    }).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the previous description or location stays in place.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_DESCRIPTION:
                    mTvDes.setText(data.getStringExtra("data"));
                    break;
                case REQUEST_CODE_LOCATION:
                    // The "data" extra carries a PoiItem. Its title is shown now, and its
                    // coordinates are read on confirm.
                    mPoiItem = data.getParcelableExtra("data");
                    mTvLocation.setText(mPoiItem.getTitle());
                    break;
            }
        }
    }
}
