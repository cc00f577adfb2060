// Stand-in for AgentWeb 4.x: DefaultWebClient (passes callbacks on, shows the error view, keeps other apps' links in check).
package com.just.agentweb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.List;

public class DefaultWebClient extends WebViewClient {
    public enum OpenOtherPageWays {
        DERECT, ASK, DISALLOW
    }

    private static final List<String> WEB_SCHEMES = Arrays.asList("http", "https", "about", "data", "file", "javascript", "blob");
    private final WebViewClient delegate;
    private final AgentWeb agentWeb;
    private final OpenOtherPageWays ways;

    DefaultWebClient(WebViewClient delegate, AgentWeb agentWeb, OpenOtherPageWays ways) {
        this.delegate = delegate != null ? delegate : new WebViewClient();
        this.agentWeb = agentWeb;
        this.ways = ways;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return otherApp(view, request.getUrl()) || delegate.shouldOverrideUrlLoading(view, request);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return otherApp(view, Uri.parse(url)) || delegate.shouldOverrideUrlLoading(view, url);
    }

    /** True when the link is for another app: opened there unless DISALLOW, never loaded in the page. */
    private boolean otherApp(WebView view, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || WEB_SCHEMES.contains(scheme.toLowerCase())) return false;
        // ASK opens the other app at once here, the same as DERECT, whereas AgentWeb's ASK first
        // asks the user in a dialog.
        if (ways != OpenOtherPageWays.DISALLOW) {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
                // no app for this link
            }
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        delegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        delegate.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) agentWeb.showErrorView();
        delegate.onReceivedError(view, request, error);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        agentWeb.showErrorView(); // called only before API 23
        delegate.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        delegate.onReceivedHttpError(view, request, response);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        delegate.onReceivedSslError(view, handler, error);
    }
}
