package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows ThirdPartyActivity's loading dialog while a page loads and records the loaded address as
 * the one to share.
 */
class PageViewClient extends WebViewClient {
    final ThirdPartyActivity activity;

    PageViewClient(ThirdPartyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.loadingDialog.show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.loadingDialog.dismiss();
        activity.shareUrl = url;
    }
}
