/*
 * Hosts a WebView that loads a URL passed in the launching Intent, with a bar of back, refresh,
 * share and close buttons. onCreate builds the button icons, sets up the WebView and loads the
 * resolved URL. The WebView clients feed state back into the activity: the Chrome client stores
 * the page title, which the share dialog later uses. Tapping share starts a background thread that
 * saves a screenshot to a cache file, then returns to the UI thread. The share dialog reads
 * pageTitle, shareUrl and shareImagePath from the activity fields.
 */
package com.obvetro.socialgram.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ZoomButtonsController;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.ShareContent;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.widget.SharePopup;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class ThirdPartyActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;
    SpinningDialog loadingDialog;

    private RelativeLayout backButton;
    private RelativeLayout refreshButton;
    private RelativeLayout shareButton;
    private RelativeLayout closeButton;
    private ImageView      backIcon;
    private ImageView      refreshIcon;
    private ImageView      shareIcon;
    private ImageView      closeIcon;

    private String         url;
    private int            themeIndex;

    /**
     * Guards the share button: while true, further taps start no new ShareThread.
     */
    boolean sharing;
    /**
     * Holds the screenshot file path, or "" when the capture or save path cleared it;
     * showShareDialog attaches an image only when this is non-empty.
     */
    private String shareImagePath;
    String shareUrl = "";
    private String pageTitle = "";

    /**
     * Static with a WeakReference so a queued message does not keep the activity alive; if the
     * activity has been collected, the message is dropped.
     */
    private static class ShareHandler extends Handler {

        private WeakReference<ThirdPartyActivity> activityRef;

        private ShareHandler(ThirdPartyActivity activity) {
            super();
            activityRef = new WeakReference<ThirdPartyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ThirdPartyActivity activity = activityRef.get();
            if (activity != null) {
                // Codes 0 and 1 show fixed string resources, code 2 shows msg.obj, which must be a
                // String or the cast fails; any other code is ignored.
                switch (msg.what) {
                case 0:
                    ToastUtils.showWarning(activity.getString(R.string.customtoast_share_suc));
                    break;
                case 1:
                    ToastUtils.showWarning(activity.getString(R.string.customtoast_share_cancel));
                    break;
                case 2:
                    ToastUtils.showWarning((String) msg.obj);
                    break;
                }
            }
        }
    }

    private ShareHandler shareHandler;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_third_party);
        url = getIntent().getStringExtra("url");
        // The value from ColorUtils.getProbeLineColor is kept only to pass to the SpinningDialog
        // built below.
        themeIndex = ColorUtils.getProbeLineColor();

        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        refreshButton = (RelativeLayout) findViewById(R.id.rl_refresh);
        shareButton = (RelativeLayout) findViewById(R.id.rl_share);
        closeButton = (RelativeLayout) findViewById(R.id.rl_close);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        refreshIcon = (ImageView) findViewById(R.id.iv_refresh);
        shareIcon = (ImageView) findViewById(R.id.iv_share);
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        // Each icon gets a state-list drawable keyed on android.R.attr.state_pressed, so it
        // changes look while its button is held; the same pattern repeats for all four icons.
        StateListDrawable stateDrawable = ImageUtils.createImageStateDrawable(0xFF525151,
                0xFF959595,
                R.drawable.thirdparty_back,
                R.drawable.thirdparty_back,
                android.R.attr.state_pressed);

        backIcon.setImageDrawable(stateDrawable);

        StateListDrawable stateDrawable2 = ImageUtils.createImageStateDrawable(0xFF525151,
                0xFF959595,
                R.drawable.thirdparty_refresh,
                R.drawable.thirdparty_refresh,
                android.R.attr.state_pressed);
        refreshIcon.setImageDrawable(stateDrawable2);

        StateListDrawable stateDrawable3 = ImageUtils.createImageStateDrawable(0xFF525151,
                0xFF959595,
                R.drawable.thirdparty_share,
                R.drawable.thirdparty_share,
                android.R.attr.state_pressed);
        shareIcon.setImageDrawable(stateDrawable3);

        StateListDrawable stateDrawable4 = ImageUtils.createImageStateDrawable(0xFF525151,
                0xFF959595,
                R.drawable.thirdparty_close,
                R.drawable.thirdparty_close,
                android.R.attr.state_pressed);
        closeIcon.setImageDrawable(stateDrawable4);

        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.wv_third_party);
        // Changes the margins on the existing layout params object: no top margin and a 40dp
        // bottom margin, converted to pixels.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        lp.topMargin = DisplayUtils.dpToPx(0.0F);
        lp.bottomMargin = DisplayUtils.dpToPx(40.0F);
        loadingDialog = new SpinningDialog(this, themeIndex, true, true);
        webView.setWebViewClient(new PageViewClient(this));
        final WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // On API 11 and later the on-screen zoom buttons are hidden through settings; older
        // versions instead fetch the zoom controller by reflection. This must run after webView is
        // assigned, since the reflective call is made on it.
        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false);
        } else {
            initZoomButtonsController();
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // A network type of 0 makes the WebView prefer cached content over the network; any other
        // type uses the default cache policy.
        switch (ConnectUtil.getInstance().getNetworkType()) {
        case 0:
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            break;
        default:
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            break;
        }
        // Matches the release string exactly, so "4.1" enables file access from file URLs but
        // "4.1.2" does not.
        if (Build.VERSION.RELEASE.equals("4.1")) {
            webSettings.setAllowFileAccessFromFileURLs(true);
        }

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
                                                           .getPath());
        webSettings.setAppCacheEnabled(true);
        // Images load automatically only on API 19 and later; on older versions automatic image
        // loading is turned off.
        if (Build.VERSION.SDK_INT >= 19) {
            webSettings.setLoadsImagesAutomatically(true);

        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webSettings.setAllowFileAccess(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        // https页面仅按兼容模式加载部分http资源
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The "url" extra is passed through StringUtil.resolveUrl with the stored usResdomain
        // preference, and the result replaces the field before loading.
        String usResdomain = PrefManager.getInstance().getString("usResdomain");
        url = StringUtil.resolveUrl(url, usResdomain);
        webView.loadUrl(url);
        webView.requestFocus();
        ChromeClient myWebChromeClient = new ChromeClient();
        webView.setWebChromeClient(myWebChromeClient);
        webView.setDownloadListener(new DownloadStarter());
    }

    /**
     * webview custom zoom btn
     */
    private ZoomButtonsController zoomButtonsController;

    /**
     * init zoom btn
     */
    private void initZoomButtonsController() {
        try {
            Class webViewClass = Class.forName("android.webkit.WebView");
            Method m = webViewClass.getMethod("getZoomButtonsController");
            zoomButtonsController = (ZoomButtonsController) m.invoke(webView, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the zoom controller on every touch when one was obtained, and always reports the event
     * as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (zoomButtonsController != null) {
            zoomButtonsController.setVisible(false);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Back walks the WebView history through onBackPressed, close finishes at once, and
        // refresh reloads the current page.
        switch (v.getId()) {
        case R.id.rl_back:
            onBackPressed();
            break;
        case R.id.rl_close:
            finish();
            break;
        case R.id.rl_share:
            // The flag is set before the thread starts, so a quick second tap is ignored rather
            // than taking a second screenshot.
            if (!sharing) {
                sharing = true;
                ShareThread shareThread = new ShareThread(v);
                shareThread.start();
            }
            break;
        case R.id.rl_refresh:
            webView.reload();
            break;
        default:
            break;
        }
    }

    /**
     * Creates the ShareHandler lazily on first use. The title falls back to shareUrl when no page
     * title has been received; for example, an empty pageTitle and a shareUrl of "" give an empty
     * title. The callback is attached after the popup is shown.
     */
    final void showShareDialog(View anchorView) {
        if (shareHandler == null) {
            shareHandler = new ShareHandler(this);
        }

        String title = TextUtils.isEmpty(pageTitle) ? shareUrl : pageTitle;

        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(title);
        shareContent.setTitleUrl(shareUrl);
        shareContent.setText("");
        shareContent.setSite(getString(R.string.app_name));
        shareContent.setSiteUrl(shareUrl);
        // An empty path leaves the image unset, so the share proceeds without a screenshot.
        if (!TextUtils.isEmpty(shareImagePath)) {
            shareContent.setImagePath(shareImagePath);
        }

        SharePopup sharePopup = new SharePopup(this, 0, shareContent);
        sharePopup.show(anchorView);
        sharePopup.setCallback(new ThirdPartyListener(this));
    }

    /**
     * Runs off the UI thread so the capture and file write do not block it; it reports back to the
     * UI thread through runOnUiThread.
     */
    class ShareThread extends Thread {
        final ThirdPartyActivity activity = ThirdPartyActivity.this;
        View anchorView;

        private ShareThread(View view) {
            anchorView = view;
        }

        @Override
        public void run() {
            super.run();
            sharing = true;
            // Names the cache file after the current time in milliseconds with a jpg extension.
            shareImagePath = FileUtil.getCacheFile("media", "" + System.currentTimeMillis() + "", "jpg", true)
                .getAbsolutePath();
            Bitmap bitmap = ImageUtils.captureActivityScreen(ThirdPartyActivity.this);
            if (bitmap != null) {
                // When saveBitmap returns a non-empty string, the path is cleared to "".
                if (!TextUtils.isEmpty(FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, bitmap, shareImagePath))) {
                    shareImagePath = "";
                }
                // The bitmap is recycled after the save attempt, so it must not be used past this
                // point.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
            } else {
                shareImagePath = "";
            }

            // Hands control back to the UI thread, where view work such as showing the share popup
            // is allowed.
            runOnUiThread(new ThirdPartyRunnable(this));

        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the WebView's own history first and finishes the activity only when
        // there is no page to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    final class ChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirms each JavaScript alert at once and returns true, so no alert dialog is shown
            // and the page script continues.
            result.confirm();
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // The dialog cannot be cancelled, so the user must choose: OK grants location to the
            // origin and Cancel denies it. The false retain flag means the choice is not
            // remembered for later requests.
            new AlertDialog.Builder(ThirdPartyActivity.this)
                    .setMessage(origin)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Stores the latest title so showShareDialog can use it as the share title.
            pageTitle = title;
        }
    }

    private class DownloadStarter implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Every download is handed to an ACTION_VIEW intent for its URL; the user agent,
            // content type and length are ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is null if onCreate did not get as far as assigning it; child views are removed
        // before the WebView is destroyed.
        if (webView != null) {
            webView.reload();
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
