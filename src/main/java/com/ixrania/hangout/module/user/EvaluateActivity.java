/*
 * Collects a review of a business: a star rating limited to whole values, an average price, free
 * text, an optional anonymity flag and selected photos, all posted to the evaluate endpoint. With
 * no photos the request goes out directly; otherwise the photos are uploaded first and their URLs
 * are added to the same map. On success the screen sets RESULT_OK and closes, which
 * BusinessDetailsActivity uses to refresh its evaluation tab.
 */
package com.ixrania.hangout.module.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.BusinessService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.Business;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.http.download.HoUpload;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.imageselector.ImageSelectFragment;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.view.StarBar;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class EvaluateActivity extends BaseHeadActivity {

    private StarBar mStarBar;
    private ImageSelectFragment mImageSelectFragment;
    private Business mBusiness;

    /**
     * The Business goes in as a Serializable "data" extra, which initData reads back; the caller
     * receives the result under requestCode.
     */
    public static void start(Activity act, Business business, int requestCode) {
        Intent starter = new Intent(act, EvaluateActivity.class);
        starter.putExtra("data", business);
        act.startActivityForResult(starter, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_evaluate;
    }

    @Override
    protected void initView() {
        super.initView();
        registerOnClickListener(R.id.tv_confirm);
    }

    @Override
    protected void initData() {
        mBusiness = (Business) getIntent().getSerializableExtra("data");
        mXTitleView.setTitle(mBusiness.nickname);
        setText(R.id.tv_name, UserManager.getInstance().getUser().profile.nickName);
        ImageUtil.setCircleAvatarImage(this, UserManager.getInstance().getUser().profile.avatarAddr, (ImageView) findViewById(R.id.iv_avatar));

        mStarBar = findViewById(R.id.starBar);
        // Only whole-number marks are allowed, and the listener shows the current mark as a float
        // string, e.g. "4.0".
        mStarBar.setIntegerMark(true);
        mStarBar.setOnStarChangeListener(new StarBar.OnStarChangeListener() {
            @Override
            public void onStarChange(float mark) {
                setText(R.id.tv_score, String.valueOf(mark));
            }
        });

        mImageSelectFragment = ImageSelectFragment.getInstance(4, 4, null);
        getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, mImageSelectFragment).commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm:
                requestData();
                break;
        }
    }

    @Override
    public void requestData() {
        super.requestData();
        String price = ((EditText) findViewById(R.id.edt_price)).getText().toString().trim();
        String content = ((EditText) findViewById(R.id.edt_input)).getText().toString().trim();
        final HashMap<String, Object> map = new HashMap<>();
        // A price and a star mark above zero are both required; if either is missing the method
        // returns without sending anything or showing a message.
        if (TextUtils.isEmpty(price)) return;
        float starMark = mStarBar.getStarMark();
        if (starMark <= 0.0f) return;
        map.put("star", starMark);
        map.put("sellerId", mBusiness.id);
        // The price is sent as the trimmed string, not parsed into a number.
        map.put("avgPrice", price);
        map.put("content", content);

        // The anonymity key is added only when the box is checked; otherwise it is left out of the
        // body entirely.
        if (((CheckBox) findViewById(R.id.cb)).isChecked()) {
            map.put("anonymity", 1);
        }

        // Both branches send the same map and handle success the same way; they differ only in
        // whether an images key with uploaded URLs is present.
        final List<String> images = mImageSelectFragment.getSelectImagesStrings();
        if (images.isEmpty()) {
            Observable<BaseData<Object>> observable = XService.getInstance().getService(BusinessService.class)
                    .evaluate(HttpHelper.getJsonBody(map));
            XHttp.getInstance().request(observable, this, new HttpListener() {
                @Override
                public boolean cancelable() {
                    return false;
                }

                @Override
                public void onNextSuccess(Object data) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    XToast.showShort(R.string.evaluate_success);
                }
            });
        } else {
            HoUpload.getInstance().sellerImages(images, this, new HoUpload.OnUploadImagesListener() {
                @Override
                public void onUploadFinished(List<String> imageUrls) {
                    // The map is final so this callback can add the returned URLs to it before the
                    // body is built.
                    map.put("images", imageUrls);
                    Observable<BaseData<Object>> observable = XService.getInstance().getService(BusinessService.class)
                            .evaluate(HttpHelper.getJsonBody(map));
                    XHttp.getInstance().request(observable, EvaluateActivity.this, new HttpListener() {
                        @Override
                        public boolean cancelable() {
                            return false;
                        }

                        @Override
                        public void onNextSuccess(Object data) {
                            setResult(Activity.RESULT_OK);
                            finish();
                            XToast.showShort(R.string.evaluate_success);
                        }
                    });
                }
            });
        }
    }

}
