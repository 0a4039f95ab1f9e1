/*
 * Runs a capture screen over a GL camera view where the record button either takes a filtered
 * photo or, in video mode, alternates between starting and pausing recording segments tracked by
 * RecordProgress. Photo and segment files live in fields shared with the listener classes it
 * creates: outputPath for the last photo and recordedSegments for segment paths. Cancel undoes the
 * newest photo or segment, and complete either returns the photo or discards the progress so the
 * segments are joined. CameraHandler delivers results and warnings on the thread that created it,
 * and finishWithResult hands the path to the caller. Leaving by back deletes any segments still
 * listed.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.TabInfo;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.CustomTabWidget;
import com.obvetro.socialgram.widget.RecordProgress;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.media.CameraRecordGLSurfaceView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a photo or records a video for the caller. Extra "type": 0 photo only, 1 photo or video
 * (tabs), 2 video only. The result carries "savePath" and "resultType" (0 photo, 1 video).
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {

	CameraRecordGLSurfaceView cameraView;
	CustomTabWidget tabWidget;
	/** 0 photo, 1 video; follows the selected tab */
	int captureMode = 0;

	RecordProgress recordProgress;
	View recordButton;
	ImageView pauseIcon;
	View cancelButton;
	View completeButton;
	ImageView previewView;

	LinearLayout filterHintLayout;
	TextView filterNameView;
	Animation hintAnimation;
	/**
	 * Index into SurfaceFragment.FILTER_COMMANDS, taken modulo its length when a photo is taken,
	 * so it may grow past the array end; it starts at 1, the second filter.
	 */
	int filterIndex = 1;
	String[] filterNames;

	SpinningDialog progressDialog;
	CameraHandler handler;

	/** The last photo taken, empty while there is none */
	String outputPath = "";
	/** The segment being recorded */
	File outputFile;
	/**
	 * Paths of finished segments in recording order; cancel removes from the end, and back deletes
	 * them all.
	 */
	List<String> recordedSegments = new ArrayList<String>();
	/**
	 * Gate for toggleRecording: set false on each start or pause, and while it is false further
	 * taps only log an error and return.
	 */
	boolean recordReady = true;
	private boolean isRecording = false;

	private VelocityTracker velocityTracker;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		type = getIntent().getIntExtra("type", 1);
		handler = new CameraHandler(this);
		progressDialog = new SpinningDialog(this, ColorUtils.getProbeLineColor(), true, true);

		findViewById(R.id.rl_close).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_close)).setImageDrawable(ImageUtils.createImageStateDrawable(Color.WHITE,
				0x00FFFFFF, R.drawable.warning_close, R.drawable.warning_close, android.R.attr.state_pressed));

		recordButton = findViewById(R.id.rl_record);
		int color = ColorUtils.getProbeLineColor();
		VersionCompat.setViewBackground(findViewById(R.id.view_record),
				ImageUtils.createCircleStateDrawable(color, ColorUtils.addBrightness(color, 10), android.R.attr.state_pressed));
		recordButton.setOnClickListener(this);
		pauseIcon = (ImageView) findViewById(R.id.iv_pause);
		pauseIcon.setVisibility(View.GONE);
		cancelButton = findViewById(R.id.rl_cancel);
		cancelButton.setOnClickListener(this);
		cancelButton.setVisibility(View.GONE);
		completeButton = findViewById(R.id.rl_complete);
		completeButton.setOnClickListener(this);
		completeButton.setVisibility(View.GONE);
		previewView = (ImageView) findViewById(R.id.iv_preview);
		previewView.setVisibility(View.GONE);

		recordProgress = (RecordProgress) findViewById(R.id.recordProgress);
		recordProgress.setOnProgressListener(new RecordProgressListener(this));

		filterHintLayout = (LinearLayout) findViewById(R.id.ll_filterHint);
		filterHintLayout.setVisibility(View.GONE);
		filterNameView = (TextView) findViewById(R.id.tv_filterName);
		filterNames = getResources().getStringArray(R.array.filter_name);
		// Same hint pulse as the camera tab: 1.0 to 1.5 and back about the centre.
		ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(250l);
		scale.setRepeatCount(1);
		scale.setRepeatMode(Animation.REVERSE);
		hintAnimation = scale;

		// Tab 0 takes photos, tab 1 records; a single-purpose type shows no tabs.
		captureMode = type == 2 ? 1 : 0;
		tabWidget = (CustomTabWidget) findViewById(R.id.ctw);
		List<TabInfo> tabs = new ArrayList<TabInfo>();
		TabInfo photoTab = new TabInfo();
		photoTab.setTitle(getString(R.string.media_camera_photo));
		tabs.add(photoTab);
		TabInfo videoTab = new TabInfo();
		videoTab.setTitle(getString(R.string.media_camera_video));
		tabs.add(videoTab);
		tabWidget.setTabs(captureMode, tabs);
		tabWidget.setTabColors(Color.WHITE, color);
		tabWidget.setFootColor(color);
		tabWidget.setOnTabChangeListener(new CameraTabChangeListener(this));
		tabWidget.setVisibility(type == 1 ? View.VISIBLE : View.GONE);

		cameraView = (CameraRecordGLSurfaceView) findViewById(R.id.cameraRecordGSV);
		cameraView.presetFrontCamera(false);
		cameraView.setFitFullView(true);
		int screenWidth = DisplayUtils.getScreenWidth();
		int screenHeight = DisplayUtils.getScreenHeight();
		float ratio = com.imageloader.cache.DiskCache.scaleRatio(screenWidth, screenHeight, 540, 960);
		// The record size is the screen size divided by this ratio; for example, on a 1080 x 1920
		// screen a ratio of 2.0 gives 540 x 960.
		cameraView.setRecordSize((int) (screenWidth / ratio), (int) (screenHeight / ratio));
		cameraView.setZOrderMediaOverlay(true);
		cameraView.setOnCreateCallback(new CameraViewCreateCallback(this));
		cameraView.setOnTouchListener(new CameraTouchListener(this, (RelativeLayout) findViewById(R.id.rl_parent)));
	}

	/**
	 * Obtains a tracker lazily, on first use after creation or after clearVelocityTracker, so
	 * feeding events is all a caller must do.
	 */
	final void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * Returns the horizontal speed in pixels per second as an absolute value, so direction is
	 * lost; trackVelocity must have run first, since the tracker is null otherwise.
	 */
	final int getHorizontalVelocity() {
		velocityTracker.computeCurrentVelocity(1000);
		return Math.abs((int) velocityTracker.getXVelocity());
	}

	/**
	 * Recycles the tracker to the framework pool and nulls the field, so the next trackVelocity
	 * obtains a fresh one; a second call does nothing.
	 */
	final void clearVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_close:
			onBackPressed();
			break;
		case R.id.rl_record:
			if (captureMode == 0) {
				// The modulo keeps the filter in range: with five commands, for example, a
				// filterIndex of 6 picks command 1.
				cameraView.takePicture(new PhotoCaptureCallback(this), null,
						SurfaceFragment.FILTER_COMMANDS[filterIndex % SurfaceFragment.FILTER_COMMANDS.length], 1.0f, true);
			} else {
				toggleRecording();
			}
			break;
		case R.id.rl_cancel:
			if (captureMode == 0) {
				// Drops the photo and goes back to the live camera.
				if (!TextUtils.isEmpty(outputPath)) {
					new File(outputPath).delete();
				}
				outputPath = "";
				previewView.setVisibility(View.GONE);
				recordButton.setVisibility(View.VISIBLE);
				tabWidget.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
				cancelButton.setVisibility(View.GONE);
				completeButton.setVisibility(View.GONE);
			} else if (recordedSegments.size() > 0) {
				// Undoes the newest segment.
				recordProgress.undo();
				// The newest segment is the last list entry; removing it also yields the path
				// whose file is deleted.
				new File(recordedSegments.remove(recordedSegments.size() - 1)).delete();
				if (recordedSegments.size() == 0) {
					cancelButton.setVisibility(View.GONE);
					completeButton.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.rl_complete:
			if (captureMode == 0) {
				finishWithResult(outputPath, 0);
			} else {
				// Discarding the progress stops it, and the segments are joined (VideoConcatThread).
				cancelButton.setVisibility(View.GONE);
				completeButton.setVisibility(View.GONE);
				recordProgress.discard();
			}
			break;
		}
	}

	/**
	 * Taps alternate between starting a segment and pausing it, as on the camera tab.
	 */
	private void toggleRecording() {
		// The segment is named by its one-based position, so the third segment gets the name "3";
		// this lookup runs before the other checks, so a missing external store stops the tap with
		// a warning even while recording.
		outputFile = FileUtil.getExternalFile(FileUtil.VIDEO_COMBINE_DIR, String.valueOf(recordedSegments.size() + 1), "mp4", false);
		if (outputFile == null) {
			ToastUtils.showWarning(getString(R.string.customtoast_sd_unmoun));
			return;
		}
		if (!recordReady) {
			Logger2.error(Logger2.defaultTag, "start or stop record is not complete...");
			return;
		}
		// The time limit only blocks starting a segment; a pause is still allowed once the total
		// has reached RecordProgress.maxDuration.
		if (!isRecording && recordProgress.getTotalTime() >= RecordProgress.maxDuration) {
			Logger2.error(Logger2.defaultTag, "record time limit...");
			return;
		}
		recordReady = false;
		// The flag flips before the progress call, so isRecording already holds the new state when
		// start or pause runs.
		isRecording = !isRecording;
		if (isRecording) {
			recordProgress.start();
		} else {
			recordProgress.pause();
		}
	}

	/**
	 * Reuses the launching intent as the result, so the caller's own extras such as type come back
	 * alongside savePath and resultType.
	 */
	final void finishWithResult(String path, int resultType) {
		Intent intent = getIntent();
		intent.putExtra("savePath", path);
		intent.putExtra("resultType", resultType);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Segments not joined yet are dropped with the screen.
		for (String path : recordedSegments) {
			new File(path).delete();
		}
		recordedSegments.clear();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The GL camera view is resumed and paused together with the activity.
		cameraView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		cameraView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearVelocityTracker();
		// Drops every queued message, including a pending filter-hint hide, so the handler does
		// not touch views after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * what 0 hides the filter hint, what 1 returns the joined video (path in obj), what 2 shows the
	 * warning in obj.
	 */
	static class CameraHandler extends Handler {
		/**
		 * A weak reference, so queued messages do not keep a finished activity alive;
		 * handleMessage ignores a message once the reference is cleared.
		 */
		private final WeakReference<CameraActivity> activityRef;

		CameraHandler(CameraActivity activity) {
			activityRef = new WeakReference<CameraActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CameraActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				activity.filterHintLayout.setVisibility(View.GONE);
				break;
			case 1:
				activity.progressDialog.dismiss();
				// The joined video is returned with resultType 1, the video result.
				activity.finishWithResult((String) msg.obj, 1);
				break;
			case 2:
				activity.progressDialog.dismiss();
				ToastUtils.showWarning((String) msg.obj);
				break;
			}
		}
	}
}
