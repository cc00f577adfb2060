/*
 * Collects an appeal reason typed by the user plus any pictures chosen in an embedded image
 * picker, and submits them to the report service. When pictures are chosen they are uploaded
 * first, and their returned URLs are added to the same request map before it is sent. With no
 * pictures the map is sent at once. A successful submit opens the appeal result page, returns
 * RESULT_OK to the caller and closes this page. The picker fragment is created in initData and
 * read in onClick.
 */
package com.ixrania.hangout.module.appeal;

import android.content.Intent;
import android.view.View;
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

/**
 * 描述：申诉页面
 */
public class AppealActivity extends BaseHeadActivity {

    private ImageSelectFragment mImageSelectFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.act_appeal;
    }

    @Override
    protected void initData() {
        registerOnClickListener(R.id.tv_confirm);
        mImageSelectFragment = ImageSelectFragment.getInstance(3, 3, null);
        // The fragment is kept in a field so onClick can later read the selected image paths from
        // it.
        getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, mImageSelectFragment).commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm: {
                String input = ((EditText) findViewById(R.id.edt_input)).getText().toString().trim();
                final List<String> images = mImageSelectFragment.getSelectImagesStrings();
                // The map is final so the upload callback can add "images" to it before calling
                // commit.
                final HashMap<String, Object> map = new HashMap<>();
                map.put("reason", input);
                // With an empty selection the request carries only "reason", with no "images" key.
                if (images.size() > 0) {
                    HoUpload.getInstance().appealImages(images, this, new HoUpload.OnUploadImagesListener() {
                        @Override
                        public void onUploadFinished(List<String> imageUrls) {
                            map.put("images", imageUrls);
                            commit(map);
                        }
                    });
                } else {
                    commit(map);
                }
                break;
            }
        }
    }

    private void commit(HashMap<String, Object> map) {
        XHttp.getInstance().request(XService.getInstance().getService(ReportService.class).appeal(HttpHelper.getJsonBody(map)), this, new HttpListener() {
            @Override
            public void onNextSuccess(Object o) {
                // The result page is started while this activity is still alive, and the result is
                // set before finish so the caller receives RESULT_OK.
                startActivity(new Intent(AppealActivity.this, AppealResultActivity.class));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
