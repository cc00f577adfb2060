/*
 * Confirmation screen shown after a report is sent. It renders an HTML message in tv_agreement,
 * and tapping that text opens the user agreement page in WebActivity.
 */
package com.ixrania.hangout.module.report;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.ui.act.WebActivity;

public class ReportResultActivity extends BaseHeadActivity {

    @Override protected int getLayoutId() {
        return R.layout.act_report_result;
    }

    @Override protected void initData() {
        TextView tv = registerOnClickListener(R.id.tv_agreement);
        // The string resource is parsed as HTML so its markup shows as styled text.
        tv.setText(Html.fromHtml(getString(R.string.html_report_ok)));
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_agreement:
                WebActivity.start(this, HtmlUrl.useAgreement());
                break;
            default:
                break;
        }
    }
}
