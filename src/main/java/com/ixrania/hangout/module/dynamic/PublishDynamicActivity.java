/*
 * Lets the user compose and publish a Dynamic: text, images picked in an embedded
 * ImageSelectFragment, and an optional place. On start the place is filled from the current
 * location, unless one has already been picked through LocationSearchActivity. Publishing builds a
 * map of content, coordinates and place title, uploads any selected images through HoUpload, and
 * then sends the map with the returned URLs to DynamicService.publish in commit. mSubscription
 * holds the running upload or request and blocks repeated publish taps until onFinished clears it.
 * Leaving through either back path first asks for confirmation.
 */
package com.ixrania.hangout.module.dynamic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.ixrania.hangout.R;
import com.ixrania.hangout.api.DynamicService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.dialog.ComAlertDialog;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.HttpState;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.download.HoUpload;
import com.ixrania.hangout.imageselector.ImageSelectFragment;
import com.ixrania.hangout.ui.act.LocationSearchActivity;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.util.XToast;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;

/**
 * Describe：发布动态
 */
public class PublishDynamicActivity extends BaseHeadActivity {

    /**
     * Matched in onActivityResult to accept a place returned by LocationSearchActivity.
     */
    private static final int REQUEST_CODE_LOCATION = 10;

    /**
     * Null until a location fix arrives or the user picks a place; while it is null, no
     * coordinates or place title are sent.
     */
    private PoiItem mPoiItem;
    private EditText mEdtContent;
    private ImageSelectFragment mImageSelectFragment;
    /**
     * Null or unsubscribed means no publish is running, so a new tap on publish is accepted.
     */
    private Subscription mSubscription;
    private TextView mTvLocation;

    @Override
    protected int getLayoutId() {
        return R.layout.act_publish_dynamic;
    }

    @Override
    protected void initView() {
        super.initView();
        // The subscription is set while the images upload and in commit, and cleared in
        // onFinished. This guard therefore blocks taps while the upload or the publish is in flight.
        mImageSelectFragment = ImageSelectFragment.getInstance(6, 3, null);
        // Embeds the image selector into container_fragment; requestData later reads the selected
        // paths from it.
        getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, mImageSelectFragment).commit();
        registerOnClickListener(R.id.tv_publish);
        mEdtContent = findViewById(R.id.edt_content);
        // The location row is registered for clicks, and its label is found inside the returned
        // view.
        mTvLocation = registerOnClickListener(R.id.container_location).findViewById(R.id.tv_location);
    }

    @Override
    protected void initData() {
        // Requests the location once at start to prefill the place.
        MapUtil.getInstance().locate(new MapUtil.XLocationListener() {
            @Override
            public void onLocationSuccess(LocationInfo location, boolean last) {
                super.onLocationSuccess(location, last);
                // This callback is asynchronous: a place already picked in LocationSearchActivity
                // is kept.
                if (mPoiItem != null) return;
                // Builds a place from the fix with no id, using getPoiOrAoi as the title and an
                // empty snippet.
                mPoiItem = new PoiItem(null, new LatLonPoint(location.latitude, location.longitude), location.getPoiOrAoi(), "");
                mTvLocation.setText(mPoiItem.getTitle());
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.container_location:
                startActivityForResult(new Intent(this, LocationSearchActivity.class), REQUEST_CODE_LOCATION);
                break;
            case R.id.tv_publish:
                if (mSubscription == null || mSubscription.isUnsubscribed()) {
                    requestData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void requestData() {
        super.requestData();
        // The text is trimmed before sending.
        final String content = mEdtContent.getText().toString().trim();
        final List<String> list = mImageSelectFragment.getSelectImagesStrings();
        final HashMap<String, Object> map = new HashMap<>();
        map.put("content", content);
        // The keys lat, lnt and location are sent only when a place is set.
        if (mPoiItem != null) {
            map.put("lat", mPoiItem.getLatLonPoint().getLatitude());
            map.put("lnt", mPoiItem.getLatLonPoint().getLongitude());
            map.put("location", mPoiItem.getTitle());
        }
        // With images, commit runs from the upload callback. Without images, "image" is sent as
        // the empty list and commit runs at once.
        if (list.size() > 0) {
            Subscription upload = HoUpload.getInstance().trendsImages(list, this, new HoUpload.OnUploadImagesListener() {
                @Override
                public void onUploadFinished(List<String> imageUrls) {
                    // The uploaded URLs replace the local paths under "image" before publishing.
                    map.put("image", imageUrls);
                    commit(map);
                }
            });
            // Null when nothing needed uploading: commit has already set the guard then.
            if (upload != null) mSubscription = upload;
        } else {
            map.put("image", list);
            commit(map);
        }
    }

    private void commit(HashMap<String, Object> map) {
        // Sends the map as a JSON body and keeps the returned subscription, so the publish guard
        // stays shut until onFinished.
        mSubscription = XHttp.getInstance().request(XService.getInstance().getService(DynamicService.class)
                .publish(HttpHelper.getJsonBody(map)), this, new HttpListener() {
            @Override
            public boolean cancelable() {
                return false;
            }

            @Override
            public void onNextSuccess(Object o) {
                // On success, shows a toast and closes the screen.
                XToast.showShort(R.string.publish_success);
                finish();
            }

            @Override
            public void onNextError(int state, String msg) {
                // An audit state shows a notice and closes on confirm; a violation shows a notice
                // and keeps the screen for re-editing; 43000 shows the server's message; any other
                // state falls back to the default handling.
                if (HttpState.EVENT_NEED_AUDIT == state) {
                    DialogUtil.showKnowDialog(PublishDynamicActivity.this, R.string.hint_dynamic_audit_publish,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                } else if (HttpState.EVENT_VIOLATION == state) {
                    DialogUtil.showKnowDialog(PublishDynamicActivity.this, R.string.re_edit,
                            getString(R.string.hint_event_audit_violation), null);
                } else if (43000 == state) {
                    DialogUtil.showKnowDialog(PublishDynamicActivity.this, msg, null);
                } else {
                    super.onNextError(state, msg);
                }
            }

            @Override
            public void onFinished() {
                // Cleared before the default handling so that publish can be tapped again after a
                // failure.
                mSubscription = null;
                super.onFinished();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_LOCATION:
                    // A picked place replaces the located one, and the location callback then
                    // leaves it alone because mPoiItem is no longer null.
                    mPoiItem = data.getParcelableExtra("data");
                    mTvLocation.setText(mPoiItem.getTitle());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void back() {
        // The right button only dismisses the dialog so the user can keep editing; the left button
        // runs the base back action.
        new ComAlertDialog.Builder(this).setContent(getString(R.string.dynamic_not_publish_do_confirm_back)).setRightButton(R.string.continue_publish,
                null).setLeftButton(R.string.cancel_publish, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PublishDynamicActivity.super.back();
            }
        }).create().show();
    }

    @Override
    public void onBackPressed() {
        // Same confirmation for the system back key; the base onBackPressed runs only from the
        // left button.
        new ComAlertDialog.Builder(this).setContent(getString(R.string.dynamic_not_publish_do_confirm_back)).setRightButton(R.string.continue_publish,
                null).setLeftButton(R.string.cancel_publish, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PublishDynamicActivity.super.onBackPressed();
            }
        }).create().show();
    }
}
