/*
 * A single-field text editor. start passes a title and the starting text as extras, initView shows
 * them, and the confirm button returns the trimmed text under "text" with RESULT_OK, then closes
 * the screen.
 */
package com.ixrania.hangout.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseHeadActivity;

public class EditTextActivity extends BaseHeadActivity {
    private EditText mEdt;
    private String mText;

    @Override
    protected int getLayoutId() {
        return R.layout.act_edit_text;
    }

    @Override
    protected void initView() {
        super.initView();
        mEdt = findViewById(R.id.edt);
        mText = getIntent().getStringExtra("text");
        mXTitleView.setHeadLeftTxt(getIntent().getStringExtra("title"));
        mEdt.setText(mText);
        registerOnClickListener(R.id.iv_confirm);
    }

    @Override
    protected void initData() {
    }

    public static void start(Activity context, String title, String text, int requestCode) {
        Intent intent = new Intent(context, EditTextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_confirm:
                // Trimmed, so text that is only spaces comes back as an empty string; leaving any
                // other way sets no OK result, so callers keep their old value.
                setResult(RESULT_OK, new Intent().putExtra("text", mEdt.getText().toString().trim()));
                finish();
                break;
            default:
                break;
        }
    }
}
