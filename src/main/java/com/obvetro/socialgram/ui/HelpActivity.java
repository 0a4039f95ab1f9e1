/*
 * Shows one of three web pages in a WebView, chosen by the int "TYPE" extra (0 help, 1 privacy, 2
 * license agreement). Each URL is a domain stored in PrefManager plus a fixed page name. The cache
 * mode depends on the network type: type 0 loads from cache first, any other type bypasses it.
 * Back first walks the WebView history and only then finishes with RESULT_OK. Below API 11 the
 * zoom controller is fetched by reflection so onTouchEvent can hide it.
 */
package com.obvetro.socialgram.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;

import java.lang.reflect.Method;

public class HelpActivity  extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private ZoomButtonsController zoomController;
	private int pageType;
	com.obvetro.socialgram.widget.SpinningDialog titleBar;
	
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		Intent intent = getIntent();
		// Defaults to 0, the help page, when the extra is absent; a value outside 0–2 leaves the
		// title and address unset.
		pageType = intent.getIntExtra("TYPE", 0);
		int lineColor = ColorUtils.getProbeLineColor();
		boolean isHdpi = DisplayUtils.isHighDpi();
		
		// titleBar
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		Drawable rightDrawable = ImageUtils.createImageStateDrawable(Color.TRANSPARENT,
				0xffffff, R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed);
		ivBack.setImageDrawable(rightDrawable);
		
		webView = (WebView) findViewById(R.id.wv_help);
		titleBar = new com.obvetro.socialgram.widget.SpinningDialog(this, lineColor, true, true);
		webView.setWebViewClient(new HelpWebViewClient(this));
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setBuiltInZoomControls(true);// 显示放大缩小
		// setDisplayZoomControls exists only from API 11, so older versions use the reflection
		// path instead.
		if(Build.VERSION.SDK_INT >= 11){
			webSettings.setDisplayZoomControls(false);
		}else{
			injectZoomController();
		}
		// app cache
		webSettings.setAppCachePath(getApplicationContext().getDir("cache", 0).getPath());
		webSettings.setAppCacheEnabled(true);
		switch (ConnectUtil.getInstance().getNetworkType()) {
		case 0: {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			break;
		}
		default: {
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			break;
		}
		}
		String address = "";
		String title = "";
		switch (pageType) {
		case 0: {
			address = PrefManager.getInstance().getString("helpdomain") + "h5/home.html";
			title = getString(R.string.setting_help);
			break;
		}
		case 1: {
			address = PrefManager.getInstance().getString("agreementdomain") + "privacy_zh.html";
			title = getString(R.string.help_service_privacy);
			break;
		}
		case 2: {
			address = PrefManager.getInstance().getString("agreementdomain") + "eula_zh.html";
			title = getString(R.string.help_permit);
			break;
		}
		}

		tvTitle.setText(title);
		webView.loadUrl(address);
		webSettings.setJavaScriptEnabled(true);
		// Font size is 13 on high-density screens and 16 otherwise.
		webSettings.setDefaultFontSize(isHdpi ? 13 : 16);
		
		float size_title_small = getResources().getDimension(R.dimen.title_small);
		float size_title_large = getResources().getDimension(R.dimen.title_large);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHdpi ? size_title_small : size_title_large);
	}

	/**
	 * 使用反射来调用WebView里的隐藏方法getZoomButtonsController()//文档中没有说明
	 * 这个方法是用来获取用来控制webView页面缩放的按钮
	 */
	private void injectZoomController() {
		// Any reflection failure is printed and leaves zoomController null, in which case
		// onTouchEvent skips hiding.
		try {
			final Method m = WebView.class.getMethod("getZoomButtonsController");
			final Object controller = m.invoke(webView, (Object[])null);
			if (controller instanceof ZoomButtonsController) {
				zoomController = (ZoomButtonsController) controller;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 处理webView页面缩放按钮的显示并处理滑动事件 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 // Returns true unconditionally, so this activity consumes every touch event that reaches
		 // it.
		 super.onTouchEvent(event);	
		 if(zoomController != null){
			 zoomController.setVisible(false);//API 1~10缩放按钮会自动显示，需手动隐藏默认显示的按钮
		 }
		 return true;
	}

	@Override
	public void onBackPressed() {
		// Returns from a followed link to the previous page before leaving the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			setResult(Activity.RESULT_OK);
			finish();
			overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back: {
			onBackPressed();
			break;
		}
		}
	}
	
}
