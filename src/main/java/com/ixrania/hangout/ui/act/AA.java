/*
 * Opens a web page in a nested-scrolling web view placed inside the screen's coordinator layout,
 * so the page scrolls together with an app bar. initData builds the web view, inserts it and loads
 * the page in one chain; onDestroy hands teardown to the web component's lifecycle before the
 * activity's own.
 */
package com.ixrania.hangout.ui.act;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.NestedScrollAgentWebView;
import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseHeadActivity;

public class AA extends BaseHeadActivity {
    private AgentWeb mAgentWeb;
    String url = "http://beta.m.app.example/editor/preview.html?actId=YQ20190117165136C64";
    private CoordinatorLayout main;



    String url2 ="http://m.jd.com/";
    @Override
    protected int getLayoutId() {
        return R.layout.act_aa;
    }

    @Override
    protected void initData() {
        NestedScrollAgentWebView web = new NestedScrollAgentWebView(this);
        main = findViewById(R.id.main);

        // Full-size layout params with ScrollingViewBehavior make the coordinator place the web
        // view under the app bar and link its scrolling to it; the view is inserted at child index
        // 1 of main.
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        mAgentWeb =   AgentWeb.with(this)
                .setAgentWebParent(main,1,layoutParams)
                .useDefaultIndicator()
                .setWebView(web)
                .createAgentWeb()
                .ready()
                .go(url);

    }

    @Override
    protected void onDestroy() {
        // Lets the web component release its web view while the activity is still alive, before
        // the superclass finishes teardown.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
}
