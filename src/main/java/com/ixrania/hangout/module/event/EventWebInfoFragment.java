/*
 * Shows the event's web page for the id argument in a VerticalWebView that AgentWeb adds to the
 * layout's container. The page is loaded in initData, which also sets mAgentWeb. Pause, resume and
 * destroy are forwarded to AgentWeb's web lifecycle.
 */
package com.ixrania.hangout.module.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.just.agentweb.AgentWeb;
import com.ixrania.hangout.R;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.base.BaseFragment;
import com.ixrania.hangout.util.XLog;
import com.ixrania.hangout.view.VerticalWebView;

public class EventWebInfoFragment extends BaseFragment {

    private AgentWeb mAgentWeb;

    /**
     * The id is stored in the arguments and read back in initData to build the page URL.
     */
    public static EventWebInfoFragment newInstance(String actId) {
        final Bundle args = new Bundle();
        args.putString("id", actId);
        final EventWebInfoFragment fragment = new EventWebInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_web;
    }

    @Override
    protected void initView(View group) {
        
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        final FrameLayout fl = findViewById(R.id.container);
        final VerticalWebView webView = new VerticalWebView(getActivity());
        // The URL is built from the event id and written to the log before loading.
        final String url = HtmlUrl.eventH5info(getArguments().getString("id"));
        XLog.showLog(url);
        // The web content fills the container in both directions.
        mAgentWeb = AgentWeb.with(this).setAgentWebParent(fl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)).useDefaultIndicator().setWebView(webView).createAgentWeb().ready().go(url);
    }

    @Override
    public void onPause() {
        // The web view is paused before the fragment's own pause runs.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Only this callback checks mAgentWeb for null before forwarding.
        if (mAgentWeb != null) mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
    }
}
