// Stand-in for AgentWeb 4.x: AbsAgentWebSettings (default WebView settings, then the caller's hook).
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class AbsAgentWebSettings implements IAgentWebSettings {
    public AbsAgentWebSettings() {
    }

    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);

    void setup(AgentWeb agentWeb, WebView webView) {
        // AgentWeb's own settings also set cache mode and zoom; this stub sets only these four.
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        bindAgentWebSupport(agentWeb);
    }
}
