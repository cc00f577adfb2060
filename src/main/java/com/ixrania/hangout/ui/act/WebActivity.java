/*
 * Shows a web page inside an activity through the AgentWeb library, taking the URL from the "data"
 * intent extra. The start methods fill the intent; initTitleView, initView and initData then style
 * the title bar, mount the web view in the container and load the page, exposing a Java object to
 * page scripts as "android". On the event-edit page a right title button asks the page script
 * "fetch" for a value and returns it as the activity result. Lifecycle calls are forwarded to
 * AgentWeb, and back presses step through page history first.
 */
package com.ixrania.hangout.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.ixrania.hangout.R;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.hinterface.AndroidInterfaceForJs;
import com.ixrania.hangout.util.XLog;

public class WebActivity extends BaseHeadActivity {

    private static final String TITLE_TRANSPARENT = "TITLE_TRANSPARENT";
    private static final String HEADER_KEY = "";
    private static final String HEADER_VALUE = "";
    private RelativeLayout container;
    private AgentWeb mAgentWeb;
    private String mUrl;
    private String mTitle;
    private String mData;

    /**
     * Opens the page with the opaque title bar.
     */
    public static void start(Context context, String data) {
        start(context, data, false);
    }

    /**
     * For callers that need the page's answer; "details" is later handed to the page by
     * setHtmlValue, and no TITLE_TRANSPARENT flag is set, so the title bar stays opaque.
     */
    public static void start(Fragment fragment, String data,String detailInfo, int requestCode) {
        Intent starter = new Intent(fragment.getActivity(), WebActivity.class);
        starter.putExtra("data", data);
        starter.putExtra("details", detailInfo);
        fragment.startActivityForResult(starter,requestCode);
    }

    public static void start(Context context, String data, boolean titleTransparent) {
        Intent starter = new Intent(context, WebActivity.class);
        starter.putExtra("data", data);
        starter.putExtra(TITLE_TRANSPARENT, titleTransparent);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_web;
    }

    @Override
    protected void initTitleView(int statusBarHeight) {
        super.initTitleView(statusBarHeight);
        ViewGroup view = findViewById(R.id.container);
        // A transparent title lets the page run under the status bar, so the icon and title turn
        // white and the container loses its padding; otherwise the status-bar height is added to
        // the top padding, e.g. 0 px plus a 72 px status bar gives 72 px.
        if (getIntent().getBooleanExtra(TITLE_TRANSPARENT, false)) {
            mTitleBackgroud = R.color.transparent;
            mTitleLeftIcon = R.drawable.icon_back_white;
            mXTitleView.getTvTitle().setTextColor(getResources().getColor(R.color.white));
            view.setPadding(0, 0, 0, 0);
        } else {
            int paddingTop = view.getPaddingTop() + statusBarHeight;
            view.setPadding(0, paddingTop, 0, 0);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // None of the start methods here put a "title" extra; while it is empty, mWebChromeClient
        // fills the title from the page.
        mTitle = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(mTitle))
            mXTitleView.setTitle(mTitle);
        container = findViewById(R.id.container);
    }

    @Override
    protected void initData() {
        // The web view fills the container, links may not open other apps, and the error layout
        // replaces the page when the main frame fails to load.
        mAgentWeb = AgentWeb.with(this)//传入Activity
                .setAgentWebParent(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()// 使用默认进度条
                .setWebViewClient(mWebViewClient)
                .setAgentWebWebSettings(getSetting())//设置 IAgentWebSettings。
                .setWebChromeClient(mWebChromeClient) //WebChromeClient
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //严格模式
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//禁止打开其他应用
                .additionalHttpHeader("aa", "aaa")//附加请求头
                .createAgentWeb()
                .ready()
                .go(getUrl());
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterfaceForJs(mAgentWeb, this));

        // Only the event-edit page gets the confirm button; its result goes back to whoever used
        // the requestCode starter.
        if(HtmlUrl.editEventInfo().equals(getUrl())){
            mXTitleView.setHeadRightImg(R.drawable.icon_right_gray);
            mXTitleView.addRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A script call that returns a value needs KitKat or later; on older devices
                    // the click does nothing.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        return;
                    }
                    mAgentWeb.getJsAccessEntrace().quickCallJs("fetch", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // The script value comes back JSON-encoded, so a string arrives
                            // wrapped in double quotes; every quote character is stripped before
                            // it is returned as "data".
                            WebActivity.this.setResult(RESULT_OK,new Intent().putExtra("data",value.replace("\"","")));
                            WebActivity.this.finish();
                        }
                    });
                }
            });
        }

        // Read only here, at the end of initData, so setHtmlValue sends null if it runs earlier.
        mData = getIntent().getStringExtra("details");
    }

    private IAgentWebSettings getSetting() {
        return new AbsAgentWebSettings() {

            @Override
            protected void bindAgentWebSupport(AgentWeb AgentWeb) {
            }

        };
    }

    @Override
    protected void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
        // Each resume reloads the page, including the first one after creation, except on the
        // event-edit page, where a reload would reset the page state.
        if (!HtmlUrl.editEventInfo().equals(mUrl))
            mAgentWeb.getWebCreator().getWebView().reload();
    }

    @Override
    protected void onDestroy() {
        mAgentWeb.clearWebCache();
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();

    }

    private WebViewClient mWebViewClient = new WebViewClient() {
    };

    /**
     * WebChromeClient ,该对象主要是辅助 WebView 处理 JavaScript 的对话框 | 网站图标 | 网站标题 | 加载进度等
     */

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        /**
         * 网页标题
         *
         * @param view
         * @param title 标题
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title is used only when no title came with the intent.
            if (TextUtils.isEmpty(mTitle))
                mXTitleView.setTitle(title);
        }

    };

    /**
     * Re-reads the intent on each call and stores the result in mUrl, which onResume compares; a
     * missing or empty extra falls back to a fixed default page.
     */
    public String getUrl() {
        mUrl = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(mUrl))
            mUrl = "http://www.baidu.com";
        XLog.showLog(mUrl);
        return mUrl;
    }

    @Override
    protected void back() {
        // AgentWeb's back() reports whether it handled the press, such as by stepping back in page
        // history; only when it did not does the activity's own back run.
        if (!mAgentWeb.back()) {
            super.back();
        }
    }

    /**
     * Hands the "details" extra to the page's setValue function; skipped below KitKat.
     */
    public void setHtmlValue() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        mAgentWeb.getJsAccessEntrace().quickCallJs("setValue", mData);
    }

    @Override
    public void onBackPressed() {
        if (!mAgentWeb.back()) {
            super.onBackPressed();
        }
    }
}
