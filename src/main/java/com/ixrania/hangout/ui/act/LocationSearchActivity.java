/*
 * Lets the user pick a place and returns it to the caller. Location updates run every 2 s until
 * the first successful fix. That fix sets the city, fills the input with the nearby POI name, runs
 * a POI search bounded to 2000 m around it, and updates the cached user location. After the first
 * location callback, typing triggers input-tip queries limited to the current city code. Picking a
 * tip or tapping search runs an unbounded POI search in that city. Tapping a result returns the
 * last searched details and the chosen PoiItem, and the city can be replaced through an area
 * dialog.
 */
package com.ixrania.hangout.ui.act;

import android.content.Intent;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.adapter.listview.PoiItemAdapter;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.Area;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.dialog.AreaSelectDialog;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.XLog;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.xlibrary.adapter.FatherAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置
 */
public class LocationSearchActivity extends BaseHeadActivity implements AMapLocationListener, Inputtips.InputtipsListener {
    private AMapLocationClient mAMapLocationClient;
    private AutoCompleteTextView mEdtDetails;
    /**
     * Shown in tv_city; it is set by a successful fix or by the area dialog.
     */
    private String mCity;
    /**
     * Scopes both tip queries and POI searches; it stays unset until a fix or the area dialog
     * provides it.
     */
    private String mCityCode;
    /**
     * Detail text passed in by the caller and returned with the result; it is refreshed from the
     * input on each search.
     */
    private String mDetails;
    private Inputtips mInputTips;
    private PoiItemAdapter mAdapter;
    /**
     * Last successful fix, used as the center of the bounded search.
     */
    private AMapLocation mAMapLocation;
    private AreaSelectDialog mAreaSelectDialog;
    /**
     * Guards initAfterLocation so the text watcher is added only once, since location callbacks
     * can repeat.
     */
    private boolean mTipsWatched;

    @Override
    protected int getLayoutId() {
        return R.layout.act_location_search;
    }

    @Override
    protected void initView() {
        super.initView();
        mCity = getIntent().getStringExtra("city");
        mDetails = getIntent().getStringExtra("details");

        ListView listView = findViewById(R.id.lv);
        mAdapter = new PoiItemAdapter(this);
        listView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new FatherAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(FatherAdapter adapter, View view, int position) {
                // Returns mDetails as it stood at the last search, which may differ from the
                // current input, together with the tapped PoiItem as a Parcelable under 'data'.
                Intent data = new Intent();
                data.putExtra("details", mDetails);
                data.putExtra("data", (Parcelable) mAdapter.getItem(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        mEdtDetails = findViewById(R.id.edt_input);
        mEdtDetails.setText(mDetails);
        // The tips dropdown hangs below the anchor view instead of below the input.
        mEdtDetails.setDropDownAnchor(R.id.anchor);

        registerOnClickListener(R.id.tv_city);
        registerOnClickListener(R.id.iv_search);

        // Location starts during view setup, and its first callback enables tip queries.
        initLocation();
    }

    /**
     * Registered once, after the first location callback, so setting the POI name in a first
     * successful callback does not start a tips query.
     */
    private void initAfterLocation() {
        if (mTipsWatched) {
            return;
        }
        mTipsWatched = true;
        mEdtDetails.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                tipsQuery(editable.toString().trim());
            }
        });
    }

    /***
     *  定位
     */
    private void initLocation() {
        // Client and options are built once; later calls only restart location.
        if (mAMapLocationClient == null) {
            //初始化定位
            mAMapLocationClient = new AMapLocationClient(this);
            //设置定位回调监听
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mAMapLocationClient.setLocationListener(this);
            // High-accuracy mode with an update every 2000 ms, until onLocationChanged stops it
            // after a successful fix.
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(2000);
            mAMapLocationClient.setLocationOption(mLocationOption);
        }
        // 启动定位
        mAMapLocationClient.startLocation();
    }

    @Override
    protected void initData() {
    }

    private void tipsQuery(String key) {
        // Empty input, already trimmed by the watcher, sends no query.
        if (!TextUtils.isEmpty(key)) {
            InputtipsQuery inputquery = new InputtipsQuery(key, mCityCode);
            // Restricts tips to the city given by mCityCode.
            inputquery.setCityLimit(true);
            // One Inputtips instance is reused; each call swaps in the new query and issues an
            // async request, which is answered in onGetInputtips.
            if (mInputTips == null) {
                mInputTips = new Inputtips(this, inputquery);
                mInputTips.setInputtipsListener(this);
            }
            mInputTips.setQuery(inputquery);
            mInputTips.requestInputtipsAsyn();
        }
    }

    private void locationSearch(boolean setBound) {
        // The current input becomes mDetails, so a later result carries the last searched text.
        mDetails = mEdtDetails.getText().toString();
        if (TextUtils.isEmpty(mDetails)) {
            XToast.showShort(R.string.please_input_detail_address);
            return;
        }
        // Keyword search in mCityCode with no type filter, first page, up to 20 results.
        PoiSearch.Query query = new PoiSearch.Query(mDetails, "", mCityCode);
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // 1000 is the AMap search success code; a failed search brings no result.
                if (i != 1000) {
                    return;
                }
                // Results replace the adapter list, and an open tips dropdown is closed so the
                // list can be seen.
                mAdapter.setData(poiResult.getPois());
                if (mEdtDetails.isPopupShowing()) {
                    mEdtDetails.dismissDropDown();
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                XLog.showLog(JSON.toJSONString(poiItem));
            }
        });

        // Only the search started by a fix is bounded, to a 2000 m radius around mAMapLocation;
        // searches from the button or a tip cover the whole city.
        if (setBound && mAMapLocation != null) {
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mAMapLocation.getLatitude(), mAMapLocation.getLongitude()), 2000));
        }

        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_city:
                if (mAreaSelectDialog == null) {
                    // The dialog is built on the first tap and reused afterwards.
                    mAreaSelectDialog = DialogUtil.getAreaSelectDialog(this, new BaseDialog.OnConfirmClickListener<List<Area>>() {
                        @Override
                        public void OnConfirmClick(List<Area> data) {
                            // The last Area in the confirmed list supplies the displayed name and
                            // the adcode used as the city code.
                            Area area = data.get(data.size() - 1);
                            mCity = area.name;
                            mCityCode = area.adcode;
                            setText(R.id.tv_city, mCity);
                        }
                    });
                }
                mAreaSelectDialog.show();
                break;

            case R.id.iv_search:
                locationSearch(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 means success; any other code is only logged, and updates keep coming.
            if (aMapLocation.getErrorCode() == 0) {
                String city = aMapLocation.getCity();
                mCity = city;
                mCityCode = aMapLocation.getCityCode();
                setText(R.id.tv_city, mCity);

                // 停止定位
                if (mAMapLocationClient != null) {
                    mAMapLocationClient.stopLocation();
                }

                // Must be set before locationSearch(true), which reads it to build the search
                // bound.
                mAMapLocation = aMapLocation;
                mEdtDetails.setText(aMapLocation.getPoiName());
                locationSearch(true);

                //更新已有的定位缓存
                UserManager.getInstance().updateLocationInfo(new LocationInfo(aMapLocation.getLatitude(), aMapLocation.getLongitude(), aMapLocation.getTime()));
            } else {
                //定位失败
                XLog.e("location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
            // Runs after both success and failure, so typing works even without a fix; the flag
            // keeps it to one watcher.
            initAfterLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAMapLocationClient != null) {
            // Releases the location client; nulling it makes the null check in onLocationChanged
            // skip any later stop call.
            mAMapLocationClient.onDestroy();
            mAMapLocationClient = null;
        }
    }

    @Override
    public void onGetInputtips(List<Tip> list, int i) {
        // Each response replaces the dropdown's adapter with the new tip names.
        if (list != null) {
            ArrayList<String> tips = new ArrayList<>();
            for (Tip tip : list) {
                tips.add(tip.getName());
            }
            mEdtDetails.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, tips));
            // Choosing a tip puts its text into the input before this listener runs, so the
            // unbounded search uses the chosen name.
            mEdtDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    locationSearch(false);
                }
            });
            mEdtDetails.showDropDown();
        }
    }
}
