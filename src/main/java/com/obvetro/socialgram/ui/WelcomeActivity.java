/*
 * Shows the launch screen: a looping background video, a fading slogan, an agreement toggle and an
 * enter button. The video comes from one of two views, and whichever is VISIBLE is the state that
 * onResume, onPause, onDestroy and the handler check: the GSY player streams a stored remote URL,
 * while the GL surface view plays a bundled raw clip. A receiver registered on the application
 * context listens for update and system-load broadcasts, and a load broadcast posts message 0 to
 * WelcomeHandler. The handler then switches from the bundled clip to the remote video once a URL
 * is stored. Pressing enter records the version code and routes by login state.
 */
package com.obvetro.socialgram.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.gsy.GSYVideoManager;
import com.obvetro.socialgram.widget.gsy.GSYVideoPlayer;
import com.obvetro.socialgram.widget.gsy.StandardGSYVideoPlayer;
import com.obvetro.socialgram.widget.media.VideoPlayerGLSurfaceView;
import com.obvetro.socialgram.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 启动页
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
	int titleIndex =0;
	/**
	 * Filled in onCreate with four opaque ARGB colors and seven title string ids; both are null
	 * before onCreate runs.
	 */
	int[] colors,titleResIds;
	TextView advertiseView;
	private TextView openView;
	private ImageView agreeIcon;
	private ServiceEventReceiver receiver;
	private WelcomeHandler handler;
	private AlphaAnimation fadeAnimation;
	private StandardGSYVideoPlayer player;
	private VideoPlayerGLSurfaceView videoView;
	/**
	 * Built during field initialisation, so it already holds this activity before onCreate.
	 */
	private VideoPlayerGLSurfaceView.PlayerEventListener videoListener = new WelcomeVideoPlayListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		handler = new WelcomeHandler(this);
		colors = new int[]{0xFFFFFFFF,0xFFFFFF00,0xFFEA88E4,0xFFEA9688};
		player = (StandardGSYVideoPlayer) findViewById(R.id.standardGSYVideoPlayer);
		videoView = (VideoPlayerGLSurfaceView) findViewById(R.id.videoGSV);
		String url = PrefManager.getInstance().getString("welcomeVidUrl");
		// The remote video is used only when a URL is stored and the reported network type is 2;
		// otherwise the bundled raw clip plays in the GL view.
		if(!TextUtils.isEmpty(url) && ConnectUtil.getInstance().getNetworkType() == 2){
			playVideo(url);
		}else{
			videoView.setZOrderOnTop(false);//设置surfaceview不置顶
			videoView.setZOrderMediaOverlay(true);//设置surfaceview位于组件之上。
			videoView.setFitFullView(true);
			// An android.resource URI addresses the raw resource inside this package.
			Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.seven);
			videoView.setVideoSource(uri, new WelcomeVideoStartListener(this), videoListener);
			// Each branch leaves exactly one of the two video views visible, and the later
			// lifecycle methods branch on that choice.
			player.setVisibility(View.INVISIBLE);videoView.setVisibility(View.VISIBLE);
		}
		// 注册接收器
		receiver = new ServiceEventReceiver();
		IntentFilter filter = new IntentFilter(BaseService.ACTION_NEED_UPDATE);
		filter.addAction(BaseService.ACTION_LOAD_SYS_SUC);
		// Registered on the application context, so onDestroy must unregister it from that same
		// context.
		getApplicationContext().registerReceiver(receiver, filter);
		//人脸
		ImageView faceView = (ImageView) findViewById(R.id.iv_face);
		faceView.setAlpha(0.5f);
		TextView complain = (TextView) findViewById(R.id.tv_jianse);
		float cornerRadius = DisplayUtils.dpToPx(10f);
		// The eight values give an x and y radius for each of the four corners, all 10 dp.
		Drawable complainBtn = ImageUtils.createRoundedColorDrawable(0x33F9AD09, new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius});
		VersionCompat.setViewBackground(complain, complainBtn);
		//广告语
		advertiseView = (TextView) findViewById(R.id.tv_advertise);
		titleResIds = new int[]{R.string.app_name, R.string.welcome_title1, R.string.welcome_title2, 
				R.string.welcome_title3, R.string.welcome_title4, R.string.welcome_title5,R.string.welcome_title6};
		fadeAnimation = new AlphaAnimation(1, 0);
		fadeAnimation.setDuration(2000);
		fadeAnimation.setRepeatCount(AlphaAnimation.INFINITE);
		fadeAnimation.setRepeatMode(-1);
		fadeAnimation.setFillAfter(true);
		fadeAnimation.setAnimationListener(new WelcomeTextAnimationListener(this));
		advertiseView.startAnimation(fadeAnimation);
		//阅读并同意
		TextView readView = (TextView) findViewById(R.id.tv_readAndAgree);
		readView.setText(getString(R.string.login_agree, getString(R.string.app_name)));
		readView.setOnClickListener(this);
		// Pressed text uses the same color with half the alpha.
		readView.setTextColor(ImageUtils.createColorStateList(0x88FFFFFF, ColorUtils.withAlpha(0x88FFFFFF, 0.5f), android.R.attr.state_pressed));
		//同意按钮
		agreeIcon = (ImageView) findViewById(R.id.iv_agree);
		agreeIcon.setOnClickListener(this);
		StateListDrawable agreeBtn =ImageUtils.createCircleStateDrawable(0xFFFFFF, 0xFFCD951F, android.R.attr.state_selected);
		VersionCompat.setViewBackground(agreeIcon, agreeBtn);
		// Starts selected, and onClick keeps openView's enabled state equal to this selected state
		// from then on.
		agreeIcon.setSelected(true);
		//进入按钮
		openView = (TextView) findViewById(R.id.tv_open);
		StateListDrawable drawable = ImageUtils.createRoundRectStateDrawable(0x7FFFFFFF, ColorUtils.withAlpha(0x7FFFFFFF, 0.5f), new float[]{DisplayUtils.dpToPx(5f)}, android.R.attr.state_pressed);
		VersionCompat.setViewBackground(openView, drawable);
		openView.setOnClickListener(this);
		//高清手机调整字体大小
		boolean lessThanFHD = DisplayUtils.isHighDpi();
		complain.setTextSize(lessThanFHD ? 10f : 12f);
		advertiseView.setTextSize(lessThanFHD ? 18f : 20f);
		readView.setTextSize(lessThanFHD ? 12f : 14f);
		openView.setTextSize(lessThanFHD ? 14f : 16f);
	}

	/**
	 * 播放启动视频
	 */
	private void playVideo(String url) {
		player.setVisibility(View.VISIBLE);videoView.setVisibility(View.INVISIBLE);
		player.setFullScreen(true);
		//播放配置
		String resDomain = PrefManager.getInstance().getString("userResdomain");
		// A relative URL is resolved against the stored resource domain.
		url = StringUtil.resolveUrl(url,resDomain);
		boolean cacheWithPlay = true;
		player.setUp(url, cacheWithPlay, null, "这是title");
		// The tag marks the shared GSY manager's playback as belonging to this screen, and
		// onDestroy checks it before releasing.
		player.setPlayTag("ofelia");
		player.setLooping(true);
		player.setPlayPosition(0);
		//设置播放过程中的回调
		player.setStandardVideoAllCallBack(new WelcomeVideoSampleListener(this));
		player.playWithWifi();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only the view chosen in onCreate or by the handler; the GSY player is driven
		// through the manager's static methods.
		if(videoView.getVisibility() == View.VISIBLE){
			videoView.onResume();
		}else{
			GSYVideoManager.onResume();
		}
		NeonActivity.handlePush(this);
		Intent updateIntent = new Intent(this, BaseService.class);
		// Each resume asks BaseService to load again, with a list holding type 3.
		ArrayList<Integer> loadTypes = new ArrayList<Integer>();
		loadTypes.add(3);
		updateIntent.putExtra("loadType", loadTypes);
		startService(updateIntent);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(videoView.getVisibility() == View.VISIBLE){
			// The GL view releases its video before its own onPause, while the GSY branch only
			// pauses the shared manager.
			videoView.releaseVideo();
			videoView.onPause();
		}else{
			GSYVideoManager.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset keep the receiver from being unregistered twice.
		if (receiver != null) {
			getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
		// The slogan animation repeats forever, so it is cancelled here.
		fadeAnimation.cancel();
		if(player.getVisibility() == View.VISIBLE){
			// The shared manager's play tag is cleared only when this screen used the GSY player.
			// The shared player is released only while it still plays this screen's video.
			if ("ofelia".equals(GSYVideoManager.instance().getPlayTag())) {
				GSYVideoPlayer.releaseAllVideos();
			}
			GSYVideoManager.instance().setPlayTag("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_agree://同意
			// Toggling the agree icon also enables or disables the enter button, so entering
			// requires agreement.
			if(agreeIcon.isSelected()){//取消同意
				agreeIcon.setSelected(false);
				openView.setEnabled(false);
			}else{
				agreeIcon.setSelected(true);
				openView.setEnabled(true);
			}
			break;
		case R.id.tv_readAndAgree://阅读协议
			Intent intent = new Intent(this, HelpActivity.class);
			// TYPE 1 is passed to HelpActivity, which slides in from the bottom.
			intent.putExtra("TYPE", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
			break;
		case R.id.tv_open://进入
			int versionCode = MyApplication.getInstance().getVersionCode();
			// Stores the running version code under this key each time the user enters.
			PrefManager.getInstance().setInt("lastest_show_welcome_version", versionCode);
			boolean hasLogin = PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN");
			// Logged-in users go to NeonActivity and others go to IPNumActivity; both branches
			// finish this screen so back does not return to it.
			if(hasLogin){
				startActivity(new Intent(this, NeonActivity.class));
				finish();
				overridePendingTransition(0, R.anim.filter_bottom_out);
			}else{
				startActivity(new Intent(this, IPNumActivity.class));
				finish();
				overridePendingTransition(0, R.anim.filter_bottom_out);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the activity weakly and drops messages once it is gone or destroyed, so a late message
	 * neither keeps it alive nor touches a dead UI.
	 */
	private static class WelcomeHandler extends Handler {
		private WeakReference<WelcomeActivity> activityRef;

		public WelcomeHandler(WelcomeActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WelcomeActivity activity = activityRef.get();
			if (VersionCompat.isActivityDestroyed(activity)) {
				return;
			}
			switch (msg.what) {
			case 0://更新视频
				String url = PrefManager.getInstance().getString("welcomeVidUrl");
				// Switches only if a URL has now been stored and the bundled clip is still the one
				// showing; afterwards the player is visible, so this runs at most once.
				if(!TextUtils.isEmpty(url) && activity.player.getVisibility() != View.VISIBLE && activity.videoView.getVisibility() == View.VISIBLE){
					// The GL view is released and paused before playVideo swaps visibility to the
					// GSY player.
					activity.videoView.releaseVideo();
					activity.videoView.onPause();
					activity.playVideo(url);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Non-static so it can reach the activity's fields; onReceive runs on the main thread.
	 */
	private class ServiceEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action)) {
					if (action.equals(BaseService.ACTION_NEED_UPDATE)) {
						BaseService.showUpdateDialog(WelcomeActivity.this, intent);
					}else if(action.equals(BaseService.ACTION_LOAD_SYS_SUC)){//加载启动页视频
						// Posts message 0 only while the bundled clip shows, and the handler
						// checks the visibility again before switching.
						if(player.getVisibility() != View.VISIBLE){
							handler.sendEmptyMessage(0);
						}
					}
				}
			}
		}
	}
}
