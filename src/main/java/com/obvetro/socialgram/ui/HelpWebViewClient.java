/*
 * Ties page loading in the help WebView to the activity's titleBar: it is shown when a page starts
 * and dismissed when the page finishes.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient {
    final HelpActivity activity;

    HelpWebViewClient(HelpActivity helpActivity) {
        activity = helpActivity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.titleBar.show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.titleBar.dismiss();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // Any SSL error cancels the load instead of proceeding.
        handler.cancel();
    }
}
