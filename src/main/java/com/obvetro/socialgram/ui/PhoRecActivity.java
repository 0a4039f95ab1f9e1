/*
 * Drives an android.hardware.Camera preview on a SurfaceView and records video with MediaRecorder
 * while the record button is held, or takes a photo through pictureCallback. The camera, recorder
 * and output files are fields shared with the helper listeners built in onCreate. setUpCamera
 * prepares an opened camera for the preview, and the recorder borrows the camera by unlocking it
 * and hands it back in stopRecorder. After a capture, the preview, cancel and complete controls
 * replace the record controls: cancel deletes the files and returns to the camera, and complete
 * returns their path to the caller.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.TabInfo;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.CustomTabWidget;
import com.obvetro.socialgram.widget.RecordProgress;
import com.obvetro.socialgram.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Records a video (tab 0, hold the button) or takes a photo (tab 1) for a chat message. The result
 * carries "vidpath" or "picpath".
 */
public class PhoRecActivity extends BaseActivity implements View.OnClickListener {

	Camera camera;
	/**
	 * Facing passed to Camera.open and Camera.getCameraInfo; the switch button toggles it between
	 * back and front.
	 */
	int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	/** Clockwise degrees that turn the camera image upright; written to the saved files */
	int orientationHint;
	SurfaceHolder surfaceHolder;
	private MediaRecorder mediaRecorder;
	boolean recording = false;
	private File videoFile;
	File photoFile;

	RecordProgress progressBar;
	View recordButton;
	Animation zoomInAnimation;
	Animation zoomOutAnimation;
	long touchDownTime;
	long touchUpTime;
	/** 0 video, 1 photo */
	int selectedTab = 0;
	Camera.PictureCallback pictureCallback = new PictureSaveCallback(this);

	View topBar;
	View recordLayout;
	View previewLayout;
	ImageView previewImage;
	View playButton;
	View cancelLayout;
	View completeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phorec);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sv_camera);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(new CameraSurfaceCallback(this));

		topBar = findViewById(R.id.rl_top);
		findViewById(R.id.rl_close).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_close)).setImageDrawable(ImageUtils.createImageStateDrawable(Color.WHITE,
				0x00FFFFFF, R.drawable.warning_close, R.drawable.warning_close, android.R.attr.state_pressed));
		findViewById(R.id.rl_switch).setOnClickListener(this);

		progressBar = (RecordProgress) findViewById(R.id.recordProgress);
		progressBar.setOnProgressListener(new RecordProgressListener2(this));

		recordLayout = findViewById(R.id.ll_record);
		CustomTabWidget tabWidget = (CustomTabWidget) findViewById(R.id.ctw);
		List<TabInfo> tabs = new ArrayList<TabInfo>();
		TabInfo videoTab = new TabInfo();
		videoTab.setTitle(getString(R.string.media_camera_video));
		tabs.add(videoTab);
		TabInfo photoTab = new TabInfo();
		photoTab.setTitle(getString(R.string.media_camera_photo));
		tabs.add(photoTab);
		tabWidget.setTabs(selectedTab, tabs);
		int color = ColorUtils.getProbeLineColor();
		tabWidget.setTabColors(Color.WHITE, color);
		tabWidget.setFootColor(color);
		tabWidget.setOnTabChangeListener(new TabChangeListener2(this));

		recordButton = findViewById(R.id.view_record);
		VersionCompat.setViewBackground(recordButton, ImageUtils.createCircleDrawable(color));
		recordButton.setOnTouchListener(new RecordTouchListener(this));
		zoomInAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		zoomInAnimation.setDuration(200);
		zoomInAnimation.setFillAfter(true);
		zoomOutAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		zoomOutAnimation.setDuration(200);
		zoomOutAnimation.setFillAfter(true);

		previewLayout = findViewById(R.id.rl_preview);
		previewImage = (ImageView) findViewById(R.id.iv_preview);
		playButton = findViewById(R.id.iv_play);
		playButton.setOnClickListener(this);
		cancelLayout = findViewById(R.id.rl_cancel);
		cancelLayout.setOnClickListener(this);
		completeLayout = findViewById(R.id.rl_complete);
		completeLayout.setOnClickListener(this);
		showCamera();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_close:
			onBackPressed();
			break;
		case R.id.rl_switch:
			releaseCamera();
			cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
					: Camera.CameraInfo.CAMERA_FACING_BACK;
			try {
				// The old camera is released first because only one client may hold it; if opening
				// the other facing fails, camera stays null and setUpCamera returns without doing
				// anything.
				camera = Camera.open(cameraFacing);
				setUpCamera();
			} catch (Exception e) {
				ToastUtils.showWarning(getString(R.string.customtoast_permission_hint_rec, e.getMessage()));
			}
			break;
		case R.id.iv_play: {
			Intent intent = new Intent(this, PlayVidActivity.class);
			intent.putExtra("vid_path", videoFile.getAbsolutePath());
			startActivity(intent);
			break;
		}
		case R.id.rl_cancel:
			if (videoFile != null) {
				videoFile.delete();
				videoFile = null;
			}
			if (photoFile != null) {
				photoFile.delete();
				photoFile = null;
			}
			showCamera();
			break;
		case R.id.rl_complete: {
			Intent intent = getIntent();
			// A photo wins over a video when both files are set; with neither set, the intent is
			// returned with no path extra.
			if (photoFile != null) {
				intent.putExtra("picpath", photoFile.getAbsolutePath());
			} else if (videoFile != null) {
				intent.putExtra("vidpath", videoFile.getAbsolutePath());
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		}
	}

	/** Back to the live camera, with no photo or video waiting. */
	private void showCamera() {
		previewLayout.setVisibility(View.GONE);
		cancelLayout.setVisibility(View.GONE);
		completeLayout.setVisibility(View.GONE);
		recordLayout.setVisibility(View.VISIBLE);
		topBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Points the open camera at the surface, upright for the screen, and starts the preview.
	 */
	final void setUpCamera() {
		if (camera == null) {
			return;
		}
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraFacing, info);
			// Surface rotation constants run from 0 to 3, so multiplying by 90 gives the screen
			// rotation in degrees.
			int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// The front preview is mirrored, so the sum is taken and inverted: sensor
				// orientation 270 at rotation 0 gives (360 - 270) % 360 = 90.
				camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
			} else {
				// For the back camera, sensor 90 at rotation 0 gives 90, and at rotation 90 gives
				// 0.
				camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
			}
			// The hint is sensor orientation minus screen rotation for either facing; for example,
			// sensor 270 at rotation 0 gives 270.
			orientationHint = (info.orientation - degrees + 360) % 360;
			Camera.Parameters parameters = camera.getParameters();
			// Continuous video focus is set only when the device lists it; otherwise the camera
			// keeps its default focus mode.
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				camera.setParameters(parameters);
			}
			// A failure anywhere in this block, including in the preview calls, is shown as a
			// warning rather than thrown.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			ToastUtils.showWarning(getString(R.string.customtoast_permission_hint_rec, e.getMessage()));
		}
	}

	final void releaseCamera() {
		// The recorder is stopped first, so it gives up the camera before the preview is stopped
		// and the camera released.
		stopRecorder();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Starts recording to a new video file, while the button is held. */
	final void startRecording() {
		// Each recording gets a new name from the current time in milliseconds, so earlier files
		// are not overwritten.
		videoFile = FileUtil.getExternalFile("video", String.valueOf(System.currentTimeMillis()), "mp4", false);
		if (videoFile == null || camera == null) {
			if (videoFile == null) {
				ToastUtils.showWarning(getString(R.string.customtoast_sd_unmoun));
			}
			progressBar.clear();
			return;
		}
		try {
			// The camera must be unlocked before MediaRecorder.setCamera can use it; stopRecorder
			// locks it again.
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			// MediaRecorder needs this order: sources first, then output format, then encoders,
			// size and bit rate, then output file, prepare and start.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoSize(640, 480);
			// 2 * 1024 * 1024 is 2,097,152 bits per second.
			mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
			mediaRecorder.setOrientationHint(orientationHint);
			mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
			Surface surface = surfaceHolder.getSurface();
			mediaRecorder.setPreviewDisplay(surface);
			mediaRecorder.prepare();
			mediaRecorder.start();
			// Only a successful start sets recording, which stopRecording checks before it builds
			// a preview.
			recording = true;
		} catch (Exception e) {
			ToastUtils.showWarning(getString(R.string.customtoast_permission_hint_rec, e.getMessage()));
			progressBar.clear();
		}
	}

	/** Ends the recording and shows it, to play, send or drop. */
	final void stopRecording() {
		if (!recording) {
			return;
		}
		stopRecorder();
		// MINI_KIND asks ThumbnailUtils for a small thumbnail taken from a frame of the recorded
		// file.
		previewImage.setImageBitmap(ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(),
				MediaStore.Images.Thumbnails.MINI_KIND));
		previewLayout.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
		cancelLayout.setVisibility(View.VISIBLE);
		completeLayout.setVisibility(View.VISIBLE);
		recordLayout.setVisibility(View.GONE);
		topBar.setVisibility(View.GONE);
	}

	/** Stops any recording and drops its file (a press too short to count). */
	final void resetRecorder() {
		stopRecorder();
		if (videoFile != null) {
			videoFile.delete();
			videoFile = null;
		}
	}

	private void stopRecorder() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when nothing was recorded yet
			}
			// Release follows stop even when stop threw, so the recorder is always freed, and the
			// camera is locked back for the app's own use.
			mediaRecorder.release();
			mediaRecorder = null;
			if (camera != null) {
				camera.lock();
			}
		}
		// Reset even when no recorder existed, so the flag is false after any stop.
		recording = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A recording that is still running clears the progress bar when the screen leaves the
		// foreground.
		if (recording) {
			progressBar.clear();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing here frees the camera and any recorder when the screen is destroyed.
		releaseCamera();
	}
}
