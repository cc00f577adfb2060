/*
 * Binds a User card: the avatar, name with age, distance, signature, a report button, the address
 * and a gallery of further photos. When the address is empty, the user's location is
 * reverse-geocoded asynchronously with AMap GeocodeSearch, and this holder acts as the result
 * listener. mQuery records the most recent request so that a late answer for a previously bound
 * user can be recognised. setOtherAvatarImgs lays out one to five photos in rows sized from the
 * screen width, using addAvatarImgItem to append equal square tiles.
 */
package com.ixrania.hangout.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.bean.User;
import com.ixrania.hangout.dialog.ReportStopDialog;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.xlibrary.util.AliOOSImageUtil;

import java.util.ArrayList;
import java.util.List;

public class UserCardHolder extends BaseViewHolder implements GeocodeSearch.OnGeocodeSearchListener {
    public UserCardHolder(View view) {
        super(view);
    }

    public void setUserBaseInfo(final Context context, final User item, BaseDialog.OnConfirmClickListener listener) {
        ImageUtil.setCommonImage(context, item.avatarAddr, getView(R.id.iv_image));
        // The name and age are joined with a full-width comma.
        setText(R.id.tv_name, item.nickName + "，" + item.getAge())
                .setText(R.id.tv_distance, MapUtil.getDistance(item.lastUpdateLocation))
                .setText(R.id.tv_signature, item.personalStatus);
        getView(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The report dialog receives the user's id, and the caller's confirm listener is
                // passed through to it.
                ReportStopDialog dialog = new ReportStopDialog(context, item.id);
                dialog.setOnConfirmClickListener(listener);
                dialog.show();
            }
        });
        // Reverse geocoding runs only when the address is empty and the location has exactly two
        // comma-separated parts. In every other case item.address is written as it is. A lookup
        // still pending for a user bound before is dropped.
        mQuery = null;
        if (TextUtils.isEmpty(item.address)) {
            // One GeocodeSearch is created per holder and reused. The listener is set again on
            // each bind.
            if (mGeocodeSearch == null) {
                mGeocodeSearch = new GeocodeSearch(context);
            }
            mGeocodeSearch.setOnGeocodeSearchListener(this);
            if (!TextUtils.isEmpty(item.getLocation())) {
                // The location string is "longitude,latitude", since ss[1] becomes the latitude.
                // For example, "116.4,39.9" becomes LatLonPoint(39.9, 116.4). A part that is not a
                // number makes parseDouble throw NumberFormatException.
                String[] ss = item.getLocation().split(",");
                if (ss.length == 2) {
                    LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(ss[1]), Double.parseDouble(ss[0]));
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 5, "autonavi");
                    // The query is stored before it is sent so that the callback can compare the
                    // returned query against it.
                    mQuery = query;
                    // The old text is cleared while the lookup is pending, so the previous user's
                    // address is not shown in the meantime.
                    setText(R.id.tv_address, null);
                    mGeocodeSearch.getFromLocationAsyn(query);
                } else {
                    setText(R.id.tv_address, item.address);
                }
            } else {
                setText(R.id.tv_address, item.address);
            }
        } else {
            setText(R.id.tv_address, item.address);
        }
    }

    private GeocodeSearch mGeocodeSearch;
    /**
     * Holds the latest pending query, or null when none is pending. While it is null, any returned
     * query fails the equals check and the result is ignored.
     */
    private RegeocodeQuery mQuery;

    private void setAddresssInfo() {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Only a successful answer (1000) to this holder's latest query is shown.
        if (1000 != i || !regeocodeResult.getRegeocodeQuery().equals(mQuery)) {
            return;
        }
        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
        // The address is shown as "province,city,district".
        String address = regeocodeAddress.getProvince() +
                "," + regeocodeAddress.getCity() +
                "," + regeocodeAddress.getDistrict();
        setText(R.id.tv_address, address);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * The gallery is cleared on each call and left empty for a null or empty list. Tile sizes
     * depend on the count. For example, on a 1080 px screen at density 3, one photo is 1080 − 72 =
     * 1008 px, two or four photos are (1080 − 81) / 2 = 499 px, and three are (1080 − 90) / 3 =
     * 330 px. Five photos make a row of two 499 px tiles and then a row of three 330 px tiles.
     * More than five matches no case, so no views are added.
     */
    public void setOtherAvatarImgs(Context context, final List<String> images) {
        FlexboxLayout flexboxLayout = getView(R.id.flb_avatars);
        flexboxLayout.removeAllViews();
        if (images == null || images.isEmpty()) {
            return;
        }
        List<ImageView> imageViews = new ArrayList<>();
        int size = images.size();
        int padding = 24;
        int imgSize;
        int screenWidth = DensityUtil.getScreenWidth(context);
        switch (size) {
            case 1:
                ImageView iv = new ImageView(context);
                imgSize = screenWidth - DensityUtil.dip2px(context, padding);
                iv.setLayoutParams(new FlexboxLayout.LayoutParams(imgSize, imgSize));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViews.add(iv);
                flexboxLayout.addView(iv);
                break;
            case 2:
            case 4:
                imgSize = (screenWidth - DensityUtil.dip2px(context, padding + 3)) / 2;
                addAvatarImgItem(flexboxLayout, imageViews, size, imgSize);
                break;
            case 3:
                imgSize = (screenWidth - DensityUtil.dip2px(context, padding + 6)) / size;
                addAvatarImgItem(flexboxLayout, imageViews, size, imgSize);
                break;
            case 5:
                imgSize = (screenWidth - DensityUtil.dip2px(context, padding + 3)) / 2;
                addAvatarImgItem(flexboxLayout, imageViews, 2, imgSize);
                imgSize = (screenWidth - DensityUtil.dip2px(context, padding + 6)) / 3;
                addAvatarImgItem(flexboxLayout, imageViews, 3, imgSize);
                break;
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageUtil.imagePreview((Activity) context, (Integer) v.getTag(R.id.index), images);
            }
        };
        // Tag i matches images.get(i) because the views were appended in layout order. Each image
        // is requested at its tile's width.
        for (int i = 0; i < imageViews.size(); i++) {
            ImageView imageView = imageViews.get(i);
            imageView.setTag(R.id.index, i);
            ImageUtil.setCommonImage(context, AliOOSImageUtil.resizeZoom(images.get(i), imageView.getLayoutParams().width), imageView);
            imageView.setOnClickListener(listener);
        }
    }

    /**
     * Appends size square tiles of imgSize pixels to both the list and the layout, keeping the two
     * in the same order.
     */
    private void addAvatarImgItem(FlexboxLayout flexboxLayout, List<ImageView> imageViews, int size, int imgSize) {
        for (int i = 0; i < size; i++) {
            ImageView iv = new ImageView(flexboxLayout.getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(new FlexboxLayout.LayoutParams(imgSize, imgSize));
            imageViews.add(iv);
            flexboxLayout.addView(iv);
        }
    }
}
