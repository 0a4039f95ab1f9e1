package com.obvetro.socialgram.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.StringUtil;

import java.util.HashMap;

/**
 * Alipay binding page, opened from the revenue screen once an Alipay account is entered. Alipay's
 * own binding pages are an outside sign-in service that is not rebuilt: this screen shows, in a
 * WebView, the page that the server's system parameter ALIPAY_BIND_URL names (none when it is
 * absent). KEY_ALI_REVENUE marks an opening from the revenue screen, which closes with the same
 * bottom transition.
 */
public class AlipayWebViewActivity extends BaseActivity implements View.OnClickListener {
	public static final String KEY_ALI_REVENUE = "KEY_ALI_REVENUE";
	private WebView webView;
	private boolean fromRevenue;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_webview);
		fromRevenue = getIntent().getBooleanExtra(KEY_ALI_REVENUE, false);

		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
		backIcon.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xffffff, R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed));
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DisplayUtils.isHighDpi() ? R.dimen.title_small : R.dimen.title_large));

		webView = (WebView) findViewById(R.id.wv_alipay);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		HashMap<String, String> params = BaseService.parseParams("");
		String url = StringUtil.resolveUrl(params == null ? null : params.get("ALIPAY_BIND_URL"), "");
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
			return;
		}
		finish();
		if (fromRevenue) {
			overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_back) {
			onBackPressed();
		}
	}
}
