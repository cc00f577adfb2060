/*
 * Report form that sends one report about a user or item to the server. The reason text comes in
 * the "data" extra, the category in the "type" extra and the target id in the "id" extra. The user
 * adds a remark and optional images through an embedded ImageSelectFragment. On confirm, any
 * selected images are uploaded first, and their URLs are added to the request before it is posted.
 * On success it opens the result screen and returns RESULT_OK to its caller.
 */
package com.ixrania.hangout.module.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixrania.hangout.R;
import com.ixrania.hangout.api.ReportService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.download.HoUpload;
import com.ixrania.hangout.imageselector.ImageSelectFragment;

import java.util.HashMap;
import java.util.List;

public class ReportActivity extends BaseHeadActivity {

    /**
     * Holds the reason read from the "data" extra and is sent under the "type" key.
     */
    private String             mType;
    /**
     * Holds the "type" extra (0 if it is absent) and is sent as "category". A value of 1 enables
     * the blacklist checkbox.
     */
    private int                mKind;
    private ImageSelectFragment    mImageSelectFragment;

    /**
     * The context is cast to Activity, so callers must pass an Activity; the result comes back
     * through startActivityForResult.
     */
    public static void start(Context context, String kind, int type, String id, int requestCode) {
        Intent starter = new Intent(context, ReportActivity.class);
        starter.putExtra("data", kind);
        starter.putExtra("type", type);
        starter.putExtra("id", id);
        ((Activity) context).startActivityForResult(starter, requestCode);
    }

    @Override protected int getLayoutId() {
        return R.layout.act_report;
    }

    @Override protected void initView() {
        super.initView();
        mType = getIntent().getStringExtra("data");
        mImageSelectFragment = ImageSelectFragment.getInstance(3, 3, null);
        getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, mImageSelectFragment).commit();
        registerOnClickListener(R.id.tv_confirm);
        mKind = getIntent().getIntExtra("type", 0);
        // The checkbox container is shown only for kind 1, and the confirm handler reads the
        // checkbox only in that same case.
        if (1 == mKind) {
            findViewById(R.id.container_cb).setVisibility(View.VISIBLE);
        }
    }

    @Override protected void initData() {
        setText(R.id.tv_type, mType);
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm:
                String input = ((EditText) findViewById(R.id.edt_input)).getText().toString().trim();
                final List<String> images = mImageSelectFragment.getSelectImagesStrings();

                final HashMap<String, Object> map = new HashMap<>();
                map.put("type", mType);
                map.put("remark", input);
                map.put("category", mKind);
                String id = getIntent().getStringExtra("id");
                map.put("reportedId", id);
                if (1 == mKind) {
                    boolean cb = ((CheckBox) findViewById(R.id.cb)).isChecked();
                    // The blacked key is added only when the box is checked. Otherwise it is left
                    // out of the request rather than sent as 0.
                    if (cb) {
                        map.put("blacked",1);
                    }
                }
                // With images selected, the post waits for the upload callback. That is why the
                // map is final: it is filled in later with the returned URLs.
                if (images.size() > 0) {
                    HoUpload.getInstance().reportImages(images, this, new HoUpload.OnUploadImagesListener() {
                        @Override public void onUploadFinished(List<String> imageUrls) {
                            map.put("images", imageUrls);
                            commit(map);
                        }
                    });
                } else {
                    commit(map);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the assembled map as a JSON body. The result screen is started before this one
     * finishes, so the user moves straight to it.
     */
    private void commit(HashMap<String, Object> map) {
        XHttp.getInstance().request(XService.getInstance().getService(ReportService.class).report(HttpHelper.getJsonBody(map)), this, new HttpListener() {
            @Override public void onNextSuccess(Object o) {
                startActivity(new Intent(ReportActivity.this, ReportResultActivity.class));
                setResult(RESULT_OK);
                finish();
            }

        });
    }
}
