/*
 * Presents a full-width bottom sheet where the user picks an event type from a grid loaded from
 * the server, can optionally pick a place, and then publishes the event. initData fetches the
 * types, and setEventTypes builds one tile per type and preselects the first tile. changeType
 * moves the selection, keeping mCurrentSelectType and mEventType pointing at the same entry. The
 * address row opens LocationSearchActivity, and its result fills mPoiItem. Confirm builds a JSON
 * body from the chosen type and either the picked place or the user's stored location, then posts
 * it.
 */
package com.ixrania.hangout.module.event;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.PoiItem;
import com.google.android.flexbox.FlexboxLayout;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.Event2Service;
import com.ixrania.hangout.api.PublicService;
import com.ixrania.hangout.base.BaseActivity;
import com.ixrania.hangout.bean.EventType;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.HttpPageListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.http.datamodule.BasePageData;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.ui.act.LocationSearchActivity;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.XToast;

import java.util.List;

import rx.Observable;

public class PublishEventActivity extends BaseActivity {

    /**
     * Holds one tile per event type, in the same order as mTypeList, so a list index is also a
     * child index.
     */
    private FlexboxLayout mFlexboxLayout;
    private List<EventType> mTypeList;
    private View mView;
    /**
     * Starts at 0 to match the first tile, which setEventTypes preselects.
     */
    private int mCurrentSelectType = 0;
    /**
     * Stays null until types arrive; while it is null, confirm does nothing.
     */
    private EventType mEventType;
    /**
     * Stays null until a place is picked; confirm then falls back to the user's stored location.
     */
    private PoiItem mPoiItem;

    @Override
    protected int getLayoutId() {
        return R.layout.act_publish_event;
    }

    @Override
    protected void initView() {
        // Stretches the window to the full screen width and anchors it to the bottom edge, so the
        // screen shows as a sheet.
        getWindow().getAttributes().width = DensityUtil.getScreenWidth(this);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;

        mFlexboxLayout = findViewById(R.id.flb_types);

        registerOnClickListener(R.id.tv_address);
        registerOnClickListener(R.id.tv_cancel);
        registerOnClickListener(R.id.tv_confirm);
    }

    @Override
    protected void initData() {
        ImageUtil.setCircleAvatarImage(this, UserManager.getInstance().getAvatar(), (ImageView) findViewById(R.id.iv_avatar));
        Observable<BasePageData<EventType>> observable = XService.getInstance()
                .getService(PublicService.class)
                .eventTypes();
        // Only the first page is used to build the grid; onNextPage is empty, so any later pages
        // are ignored.
        XHttp.getInstance().request(observable, this, new HttpPageListener<EventType>() {
            @Override
            public void onFirstPage(BasePage<EventType> page) {
                setEventTypes(page.data);
            }

            @Override
            public void onNextPage(BasePage<EventType> page) {
            }
        });
    }

    private void setEventTypes(List<EventType> categories) {
        mTypeList = categories;
        // A null or empty list leaves the grid blank and mEventType null.
        if (categories != null && categories.size() > 0) {
            // Fits four tiles per row after 18dp of padding; for example, 1080px at density 3
            // gives (1080 - 54) / 4 = 256px per tile.
            int width = (DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 18)) / 4;
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // One listener serves every tile; the index tag tells it which tile was tapped.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeType(v);
                }
            };
            for (int i = 0; i < categories.size(); i++) {
                EventType category = categories.get(i);
                // The tile is inflated without a parent, so its layout params are set explicitly
                // on the next line.
                LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.item_event_type, null);
                view.setLayoutParams(params);
                ((TextView) view.findViewById(R.id.tv_type)).setText(category.name);

                ImageUtil.setCommonImage(this, category.getUnSelect(), (ImageView) view.findViewById(R.id.iv_type));

                // Stores the tile's position so changeType can find both the matching list entry
                // and the matching child.
                view.setTag(R.id.index, i);
                view.setOnClickListener(listener);
                mFlexboxLayout.addView(view);
            }
            // Preselects the first type and swaps its icon from the unselected image to the
            // selected one.
            mEventType = categories.get(0);
            View firstView = mFlexboxLayout.getChildAt(0);
            firstView.setSelected(true);

            ImageUtil.setCommonImage(this, mEventType.getSelect(), (ImageView) firstView.findViewById(R.id.iv_type));
        }
    }

    private void changeType(View view) {
        int index = (int) view.getTag(R.id.index);
        // Tapping the tile that is already selected changes nothing.
        if (index != mCurrentSelectType) {
            View currentSelect = mFlexboxLayout.getChildAt(mCurrentSelectType);
            currentSelect.setSelected(false);
            // Uses mEventType before it is reassigned, so the old tile gets back its own
            // unselected icon.
            ImageUtil.setCommonImage(this, mEventType.getUnSelect(), (ImageView) currentSelect.findViewById(R.id.iv_type));

            EventType categoryData = mTypeList.get(index);
            mEventType = categoryData;
            mCurrentSelectType = index;
            view.setSelected(true);
            ImageUtil.setCommonImage(this, mEventType.getSelect(), (ImageView) view.findViewById(R.id.iv_type));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Confirm is ignored until the types have loaded.
                if (mEventType != null) {
                    JSONObject o = new JSONObject();
                    o.put("dictId", mEventType.id);
                    o.put("userId", UserManager.getInstance().getId());

                    // A picked place takes priority; without one, the stored coordinates are sent
                    // with an empty address.
                    if (mPoiItem != null) {
                        o.put("actLat", mPoiItem.getLatLonPoint().getLatitude());
                        o.put("actLng", mPoiItem.getLatLonPoint().getLongitude());
                        o.put("actAddress", mPoiItem.getTitle());
                    } else {
                        LocationInfo locationInfo = UserManager.getInstance().getLocationInfo();
                        o.put("actLat", locationInfo.latitude);
                        o.put("actLng", locationInfo.longitude);
                        o.put("actAddress", "");
                    }

                    Observable<BaseData<JSONObject>> publish = XService.getInstance()
                            .getService(Event2Service.class)
                            .publish(HttpHelper.getJsonBody(o));
                    // Only success is handled here: it shows a toast and closes the sheet.
                    XHttp.getInstance().request(publish, this, new HttpListener() {
                        @Override
                        public void onNextSuccess(Object data) {
                            XToast.showShort(R.string.publish_success);
                            finish();
                        }
                    });
                }
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_address:
                startActivityForResult(new Intent(this, LocationSearchActivity.class), REQUEST_CODE_LOCATION);
                break;
            default:
                break;
        }
    }

    /**
     * Ties the location search started from the address row to its handling in onActivityResult.
     */
    private static final int REQUEST_CODE_LOCATION = 10;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves any previously picked place in place.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_LOCATION:
                    // LocationSearchActivity returns the chosen PoiItem under the "data" key, and
                    // its title replaces the address text.
                    mPoiItem = data.getParcelableExtra("data");
                    setText(R.id.tv_address, mPoiItem.getTitle());
                    break;
                default:
                    break;
            }
        }
    }

}
