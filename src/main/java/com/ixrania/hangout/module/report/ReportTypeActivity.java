/*
 * Lets the user pick a report reason. It fetches the reason list from the server and adds one
 * clickable row per entry. Tapping a row opens ReportActivity for a result, passing along the
 * reason, the "type" extra and the target id. When ReportActivity returns RESULT_OK, this screen
 * finishes too, so both close after a successful report.
 */
package com.ixrania.hangout.module.report;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrania.hangout.R;
import com.ixrania.hangout.api.ReportService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.widget.XInfoItemView;

import java.util.List;

public class ReportTypeActivity extends BaseHeadActivity {

    private static final int REQUEST_CODE_REPORT = 10;

    /**
     * The id is stored with String.valueOf, so any object is accepted. A null id becomes the text
     * "null".
     */
    public static void start(Context context,int type,Object id) {
        Intent starter = new Intent(context, ReportTypeActivity.class);
        starter.putExtra("type",type);
        starter.putExtra("id",String.valueOf(id));
        context.startActivity(starter);
    }

    @Override protected int getLayoutId() {
        return R.layout.act_report_type;
    }

    @Override protected void initData() {
        // Rows are built only when the request succeeds. On failure the container stays empty.
        XHttp.getInstance().request(XService.getInstance().getService(ReportService.class).types(), this, new HttpListener<List<String>>() {
            @Override public void onNextSuccess(List<String> list) {
                createUi(list);
            }
        });
    }

    private void createUi(List<String> list) {
        LinearLayout ll = findViewById(R.id.container_items);
        // A null list leaves the container empty, with no message shown.
        if (list != null) {
            final Intent intent = getIntent();
            View.OnClickListener listener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Each row's tag holds its reason string, and that tag is passed as the report
                    // kind. A missing "type" extra defaults to 1 here, while ReportActivity itself
                    // defaults to 0.
                    ReportActivity.start(ReportTypeActivity.this, (String) v.getTag(), intent.getIntExtra("type",1), intent.getStringExtra("id"), REQUEST_CODE_REPORT);
                }
            };
            for (int i = 0; i < list.size(); i++) {
                XInfoItemView itemView = new XInfoItemView(this);
                String hint = list.get(i);
                itemView.setHint(hint);
                itemView.setTag(hint);
                itemView.setOnClickListener(listener);
                ll.addView(itemView);
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK closes this screen, whatever the request code.
        if (RESULT_OK == resultCode) {
            finish();
        }
    }
}
