/*
 * Sets up a login-choice screen with three tappable rows (QQ, WeChat, Weibo), each icon drawn on a
 * white circle, plus a login button whose background depends on pressed state. Text sizes are
 * chosen once, at creation, from a display-density check. A result for request code 0 with
 * RESULT_OK closes the screen, and Back closes it using the filter_bottom_in and filter_bottom_out
 * animations.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

public class LoginMethodActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below, or they return null.
        setContentView(R.layout.activity_loginmethod);
		TextView tv_ThirdPartyLogin = (TextView) findViewById(R.id.tv_third);
		LinearLayout ll_Qq = (LinearLayout) findViewById(R.id.ll_qq);
		ll_Qq.setOnClickListener(this);
		ImageView iv_QqIcon = (ImageView) findViewById(R.id.iv_qq);
		VersionCompat.setViewBackground(iv_QqIcon, ImageUtils.createCircleDrawable(Color.WHITE));
		TextView tv_Qq = (TextView) findViewById(R.id.tv_qq);
		LinearLayout ll_Wechat = (LinearLayout) findViewById(R.id.ll_wechat);
		ll_Wechat.setOnClickListener(this);
		ImageView iv_WechatIcon = (ImageView) findViewById(R.id.iv_wechat);
		VersionCompat.setViewBackground(iv_WechatIcon, ImageUtils.createCircleDrawable(Color.WHITE));
		TextView tv_Wechat = (TextView) findViewById(R.id.tv_wechat);
		LinearLayout ll_Weibo = (LinearLayout) findViewById(R.id.ll_weibo);
		ll_Weibo.setOnClickListener(this);
		ImageView iv_WeiboIcon = (ImageView) findViewById(R.id.iv_weibo);
		VersionCompat.setViewBackground(iv_WeiboIcon, ImageUtils.createCircleDrawable(Color.WHITE));
		TextView tv_Weibo = (TextView) findViewById(R.id.tv_weibo);
		Button btn_Login = (Button) findViewById(R.id.btn_login);
		// The background drawable gets white, white at half alpha, and
		// android.R.attr.state_pressed as the state it reacts to.
		VersionCompat.setViewBackground(btn_Login, ImageUtils.createRectStateDrawable(Color.WHITE, ColorUtils.withAlpha(Color.WHITE, 0.5f), android.R.attr.state_pressed));
		btn_Login.setOnClickListener(this);
		
		// setTextSize without a unit uses sp, so high-density displays get sizes two sp smaller:
		// 13 instead of 15 for the labels, 14 instead of 16 for the button.
		boolean isHighDpi = DisplayUtils.isHighDpi();
		tv_ThirdPartyLogin.setTextSize(isHighDpi ? 13 : 15);
		tv_Qq.setTextSize(isHighDpi ? 13 : 15);
		tv_Wechat.setTextSize(isHighDpi ? 13 : 15);
		tv_Weibo.setTextSize(isHighDpi ? 13 : 15);
		btn_Login.setTextSize(isHighDpi ? 14 : 16);
    }
	
	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish so these animations replace the default exit transition.
		overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled; any other code, or a result other than RESULT_OK, leaves
		// the screen open.
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			return;
		}
	}
}
