/*
 * Shows the about screen: text views get pressed-state color lists, and each gets one of two text
 * sizes depending on whether the display is high dpi. Taps go back, restart an update check
 * through BaseService, open help pages, launch an external app and copy a contact id, or open the
 * website. AboutReceiver is registered on the application context in onCreate for the three
 * update-check actions and unregistered in onDestroy. For the need-update action it shows the
 * update dialog and aborts the broadcast; for the other two it shows a toast.
 */
package com.obvetro.socialgram.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.ToastUtils;

import java.util.ArrayList;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private AboutReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		receiver = new AboutReceiver();
		IntentFilter filter = new IntentFilter(BaseService.ACTION_NEED_UPDATE);
		// Priority 1000 puts this receiver ahead of lower-priority receivers of an ordered
		// broadcast, which matters because the need-update case aborts it.
		filter.setPriority(1000);
		filter.addAction(BaseService.ACTION_NONEED_UPDATE);
		filter.addAction(BaseService.ACTION_CHECK_UPDATE_FAIL);
		getApplicationContext().registerReceiver(receiver, filter);

		int probeColor = ColorUtils.getProbeLineColor();
		// The high-dpi flag picks the smaller size in each pair set at the end of onCreate, for
		// example 15 rather than 18 for the title.
		boolean isNewVersion = DisplayUtils.isHighDpi();
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);
		ImageView iv_title_back = (ImageView) findViewById(R.id.iv_back);
		Drawable checkDrawable = ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xffffff,
				R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed);
		iv_title_back.setImageDrawable(checkDrawable);
		TextView tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		// Each pressed color is the normal color passed through withAlpha with 0.5f, so every link
		// shows a dimmer color while touched.
		int agreementPress = ColorUtils.withAlpha(probeColor, 0.5f);
		tv_agreement
				.setTextColor(ImageUtils.createColorStateList(probeColor, agreementPress, android.R.attr.state_pressed));
		tv_agreement.setOnClickListener(this);
		TextView tv_policy = (TextView) findViewById(R.id.tv_policy);
		int policyPress = ColorUtils.withAlpha(probeColor, 0.5f);
		tv_policy.setTextColor(ImageUtils.createColorStateList(probeColor, policyPress, android.R.attr.state_pressed));
		tv_policy.setOnClickListener(this);
		TextView tv_cur_version = (TextView) findViewById(R.id.tv_version);
		int originColor = 0xff414141;
		int curVersionPress = ColorUtils.withAlpha(originColor, 0.5f);
		tv_cur_version
				.setTextColor(ImageUtils.createColorStateList(originColor, curVersionPress, android.R.attr.state_pressed));
		tv_cur_version.setText(getString(R.string.about_current_version, MyApplication.getInstance().getVersionName()));
		tv_cur_version.setOnClickListener(this);
		TextView tv_shouce = (TextView) findViewById(R.id.tv_advertising_words);
		final int COLOR_666666 = 0xff666666;
		TextView tv_qun = (TextView) findViewById(R.id.tv_qqqun_counseling);
		tv_qun.setText(getString(R.string.about_qqqun_desc, getString(R.string.about_qqqun)));
		int qunPress = ColorUtils.withAlpha(COLOR_666666, 0.5f);
		tv_qun.setTextColor(ImageUtils.createColorStateList(COLOR_666666, qunPress, android.R.attr.state_pressed));
		tv_qun.setOnClickListener(this);
		TextView tv_qqcons = (TextView) findViewById(R.id.tv_qq_counseling);
		int qqPress = ColorUtils.withAlpha(COLOR_666666, 0.5f);
		tv_qqcons.setTextColor(ImageUtils.createColorStateList(COLOR_666666, qqPress, android.R.attr.state_pressed));
		tv_qqcons.setOnClickListener(this);
		tv_qqcons.setText(getString(R.string.about_qq_desc, getString(R.string.member_customer_service_qq)));
		TextView tv_weibo = (TextView) findViewById(R.id.tv_guanfang_weibo);
		int weiboPress = ColorUtils.withAlpha(COLOR_666666, 0.5f);
		tv_weibo.setTextColor(ImageUtils.createColorStateList(COLOR_666666, weiboPress, android.R.attr.state_pressed));
		tv_weibo.setOnClickListener(this);
		tv_weibo.setText(getString(R.string.about_weibo, getString(R.string.about_weixin_weibo)));
		TextView tv_weixin = (TextView) findViewById(R.id.tv_guanfang_weixin);
		int weixinPress = ColorUtils.withAlpha(COLOR_666666, 0.5f);
		tv_weixin.setTextColor(ImageUtils.createColorStateList(COLOR_666666, weixinPress, android.R.attr.state_pressed));
		tv_weixin.setOnClickListener(this);
		tv_weixin.setText(getString(R.string.about_weixin, getString(R.string.about_weixin_weibo)));
		TextView tv_guanwang = (TextView) findViewById(R.id.tv_guanwang);
		int guanwangPress = ColorUtils.withAlpha(COLOR_666666, 0.5f);
		tv_guanwang
				.setTextColor(ImageUtils.createColorStateList(COLOR_666666, guanwangPress, android.R.attr.state_pressed));
		tv_guanwang.setOnClickListener(this);
		TextView tv_copryrightzh = (TextView) findViewById(R.id.tv_copyrightzh);
		TextView tv_copryrighteh = (TextView) findViewById(R.id.tv_copyrighteh);

		// setTextSize(float) takes scaled-pixel units, so these sizes still follow the user's font
		// scale setting.
		tvTitle.setTextSize(isNewVersion ? 15 : 18);
		tv_cur_version.setTextSize(isNewVersion ? 12 : 15);
		tv_agreement.setTextSize(isNewVersion ? 12 : 15);
		tv_policy.setTextSize(isNewVersion ? 12 : 15);
		tv_shouce.setTextSize(isNewVersion ? 10 : 12);
		tv_qun.setTextSize(isNewVersion ? 10 : 12);
		tv_qqcons.setTextSize(isNewVersion ? 10 : 12);
		tv_weibo.setTextSize(isNewVersion ? 10 : 12);
		tv_weixin.setTextSize(isNewVersion ? 10 : 12);
		tv_guanwang.setTextSize(isNewVersion ? 10 : 12);
		tv_copryrightzh.setTextSize(isNewVersion ? 8 : 10);
		tv_copryrighteh.setTextSize(isNewVersion ? 8 : 10);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back: {
			onBackPressed();
			break;
		}
		case R.id.tv_version: {
			// Resets the notUpdateVersion and KEY_BOL_HASCHECKUPDATE preferences before starting
			// BaseService with a loadType list holding the single value 3.
			PrefManager.getInstance().setString("notUpdateVersion", "");
			PrefManager.getInstance().setBoolean("KEY_BOL_HASCHECKUPDATE", false);
			Intent intent = new Intent(this, BaseService.class);
			ArrayList<Integer> loadType = new ArrayList<Integer>();
			loadType.add(Integer.valueOf(0x3));
			intent.putExtra("loadType", loadType);
			startService(intent);
			break;
		}
		case R.id.tv_agreement: {
			Intent mIntent = new Intent(this, HelpActivity.class);
			// HelpActivity gets TYPE 2 for the agreement and TYPE 1 for the policy page.
			mIntent.putExtra("TYPE", 2);
			startActivity(mIntent);
			break;
		}
		case R.id.tv_policy: {
			Intent mIntent = new Intent(this, HelpActivity.class);
			mIntent.putExtra("TYPE", 1);

			startActivity(mIntent);
			break;
		}
		case R.id.tv_qqqun_counseling:
			// The id is copied and the toast shown only when launchAppIfInstalled returns true;
			// otherwise nothing more happens for the tap.
			if (AppUtil.launchAppIfInstalled(this, "com.tencent.mobileqq", getString(R.string.about_name_qq))) {
				VersionCompat.copyToClipboard(getString(R.string.about_qqqun));
				ToastUtils.showWarning(getString(R.string.customtoast_copied));
			}
			break;
		case R.id.tv_qq_counseling:
			if (AppUtil.launchAppIfInstalled(this, "com.tencent.mobileqq", getString(R.string.about_name_qq))) {
				VersionCompat.copyToClipboard(getString(R.string.member_customer_service_qq));
				ToastUtils.showWarning(getString(R.string.customtoast_copied));
			}
			break;
		case R.id.tv_guanfang_weibo:
			if (AppUtil.launchAppIfInstalled(this, "com.sina.weibo", getString(R.string.about_name_weibo))) {
				// The weibo and weixin entries both copy the same about_weixin_weibo string.
				VersionCompat.copyToClipboard(getString(R.string.about_weixin_weibo));
				ToastUtils.showWarning(getString(R.string.customtoast_copied));
			}
			break;
		case R.id.tv_guanfang_weixin:
			if (AppUtil.launchAppIfInstalled(this, "com.tencent.mm", getString(R.string.about_name_wechat))) {
				VersionCompat.copyToClipboard(getString(R.string.about_weixin_weibo));
				ToastUtils.showWarning(getString(R.string.customtoast_copied));
			}
			break;
		case R.id.tv_guanwang: {
			Uri uri = Uri.parse("http://www.official-site.example");
			// Whatever app handles ACTION_VIEW for this URI opens it; startActivity throws
			// ActivityNotFoundException when no app does.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		}
		}
	}

	private class AboutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Null intents and intents without an action are ignored.
			if (intent == null)
				return;
			String action = intent.getAction();
			if (TextUtils.isEmpty(action))
				return;
			if (action.equals(BaseService.ACTION_NEED_UPDATE)) {
				// Aborting keeps lower-priority receivers from also handling this update
				// broadcast, and it only takes effect when the broadcast was sent as ordered.
				abortBroadcast();
				BaseService.showUpdateDialog(AboutActivity.this, intent);
			} else if (action.equals(BaseService.ACTION_NONEED_UPDATE)) {
				ToastUtils.showWarning(getString(R.string.customtoast_already_new_version));
			} else if (action.equals(BaseService.ACTION_CHECK_UPDATE_FAIL)) {
				// The toast text comes from the failReason extra, which is null if the sender did
				// not put one.
				ToastUtils.showWarning(intent.getStringExtra("failReason"));
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish so the activity leaves with the filter_bottom animations
		// instead of the default transition.
		overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Unregisters through the same application context used to register; clearing the
			// field stops a second call from unregistering again.
			getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

}
