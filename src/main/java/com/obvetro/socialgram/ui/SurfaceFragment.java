/*
 * Drives a camera screen that records video in segments or takes filtered still pictures,
 * depending on the tab selected in the CustomTabWidget passed to the constructor. onCreate builds
 * the whole view tree and onCreateView only returns it, so onAttach must store hostActivity first.
 * In tab 1, record taps flip isRecording and start or pause recordProgress, guarded by recordReady
 * and the maximum duration. In tab 2 they pass the current FILTER_COMMANDS entry to takePicture.
 * videoPaths lists segment files, which the cancel button removes last-first, and FragmentHandler
 * applies results on the main thread by message code.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.utils.media.MediaManager;
import com.obvetro.socialgram.widget.CustomTabWidget;
import com.obvetro.socialgram.widget.RecordProgress;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.media.CameraGLSurfaceView;
import com.obvetro.socialgram.widget.media.CameraRecordGLSurfaceView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SurfaceFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;

    Activity hostActivity;

    RecordProgress recordProgress;
    RelativeLayout recordLayout;
    ImageView pauseIcon;

    LinearLayout filterHintLayout;
    TextView filterNameView;
    ScaleAnimation filterAnimation;

    CameraRecordGLSurfaceView cameraView;

    SpinningDialog loadingDialog;
    File recordFile;

    RelativeLayout cancelLayout;
    RelativeLayout completeLayout;

    private int status = 0;
    /**
     * True from an accepted tap that starts a segment until the next accepted tap, which pauses
     * it; only the tab 1 record branch of onClick flips it.
     */
    boolean isRecording = false;

    /**
     * Record taps are ignored while this is false; the tab 1 record branch clears it before each
     * start or pause, so later taps are dropped until it is set true again.
     */
    boolean recordReady = true;

    FragmentHandler handler;

    private ImageView flashIcon;

    /**
     * Index into flashModes; toggleFlash cycles it 0 → 1 → 2 → 0 (off, on, auto), so the torch and
     * red-eye entries are not reached from this class.
     */
    private int flashMode = 0;
    private String[] flashModes = new String[] { Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_ON,
            Parameters.FLASH_MODE_AUTO, Parameters.FLASH_MODE_TORCH, Parameters.FLASH_MODE_RED_EYE };

    /**
     * Segment file paths in recording order; its size names the next segment file, and the cancel
     * button deletes the file of the last entry and removes that entry.
     */
    List<String> videoPaths = new ArrayList<String>();

    CustomTabWidget tabWidget;

    /**
     * In onClick, the widget's selected tab decides whether the record button records video (1) or
     * takes a picture (2).
     */
    public SurfaceFragment(CustomTabWidget tabWidget) {
        this.tabWidget = tabWidget;
    }

    /**
     * Filter pipeline commands handed as-is to takePicture; the entry is chosen by filterIndex
     * modulo the 17-entry length, and entry 0 is the empty one marked none.
     */
    public static final String[] FILTER_COMMANDS = {
        "",/*none*/
        "@beautify face 1 480 640 @beautify bilateral 10 4 1 @adjust brightness 0.2 @curve G(0, 0)(129, 117)(255, 255) ",
        "@adjust lut filter/elegent.png",
        "@adjust lut filter/senxi.png",
        "@adjust lut filter/shenmi.png",
        "@adjust lut filter/warm.png",
        "@adjust lut filter/dongq.png",
        "@adjust lut filter/mihuan.png",
        "@adjust lut filter/nature.png",
        "@adjust lut filter/romantic.png",
        "@adjust lut filter/gete.png",
        "@adjust saturation 1.3 @adjust brightness 0.08 @pixblend softlight 242 235 255 255 100",
        "@curve RGB(0, 0)(27, 60)(255, 255)",
        "@curve R(0, 0)(108, 135)(255, 255) @vigblend mix 0 0 0 255 100 0.25 0.64 0.5 0.5 3 ",
        "@curve B(0, 0)(103, 133)(255, 255)",
        "@adjust saturation 0 @curve R(0, 49)(16, 44)(34, 56)(74, 120)(120, 185)(151, 223)(255, 255)G(0, 46)(34, 73)(85, 129)(111, 164)(138, 192)(170, 215)(255, 255)B(0, 77)(51, 101)(105, 143)(165, 182)(210, 213)(250, 229)",
        "@adjust saturation 0 @adjust level 0 0.83921 0.8772"
    };

    /**
     * Set to 1 in onCreate, which selects the second command; any value works because it is
     * reduced modulo FILTER_COMMANDS.length before use.
     */
    int filterIndex;
    String[] filterNames;

    public SurfaceFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host context is an Activity; onCreate uses this
        // field, which works because the fragment lifecycle calls onAttach first.
        hostActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Inflated once with no parent here instead of in onCreateView, so every onCreateView call
        // returns the same, already configured tree.
        rootView = View.inflate(hostActivity, R.layout.fragment_surface, null);

        // Created on the thread running onCreate, the main thread, so handled messages can touch
        // views.
        handler = new FragmentHandler(this);

        // init spinning dialog
        loadingDialog = new SpinningDialog(hostActivity, ColorUtils.getProbeLineColor(), true, true);

        recordLayout = (RelativeLayout) rootView.findViewById(R.id.rl_record);
        View recordBg = rootView.findViewById(R.id.view_record);
        int probeLineColor = ColorUtils.getProbeLineColor();
        int pressedColor = ColorUtils.addBrightness(probeLineColor, 10);
        // The record button gets a filled circle and a 1dp ring, and both switch from the probe
        // line color to a brighter one while pressed.
        VersionCompat.setViewBackground(recordBg,
                ImageUtils.createCircleStateDrawable(probeLineColor, pressedColor, android.R.attr.state_pressed));
        StateListDrawable circleStrokeDrawable = ImageUtils.createCircleStrokeStateDrawable(probeLineColor,
                pressedColor, DisplayUtils.dpToPx(1.0F), android.R.attr.state_pressed);
        VersionCompat.setViewBackground(recordLayout, circleStrokeDrawable);
        recordLayout.setOnClickListener(this);
        pauseIcon = (ImageView) rootView.findViewById(R.id.iv_pause);
        pauseIcon.setVisibility(View.GONE);

        cancelLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cancel);
        cancelLayout.setOnClickListener(this);
        completeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_complete);
        completeLayout.setOnClickListener(this);
        completeLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);

        recordProgress = (RecordProgress) rootView.findViewById(R.id.recordProgress);
        recordProgress.setOnProgressListener(new RecordProgressListener3(this));

        FilterActivity instance = FilterActivity.getInstance();
        // Without a FilterActivity instance the tab defaults to 1, so the progress bar stays
        // visible; only tab 2 hides it.
        int tabIndex = instance != null ? instance.getTabIndex() : 1;
        switch (tabIndex) {
        case 2:
            recordProgress.setVisibility(View.GONE);
            break;

        default:
            recordProgress.setVisibility(View.VISIBLE);
            break;
        }
        filterHintLayout = (LinearLayout) rootView.findViewById(R.id.ll_filterHint);
        filterHintLayout.setVisibility(View.GONE);
        filterNameView = (TextView) rootView.findViewById(R.id.tv_filterName);
        // Scales from 1.0 to 1.5 around the view centre in 250 ms, then plays once in reverse, so
        // the view grows and returns over 500 ms in total.
        filterAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        filterAnimation.setDuration(250l);
        filterAnimation.setRepeatCount(1);
        filterAnimation.setRepeatMode(Animation.REVERSE);

        // close
        rootView.findViewById(R.id.rl_close).setOnClickListener(this);
        ImageView closeIcon = (ImageView) rootView.findViewById(R.id.iv_close);
        StateListDrawable closeDrawable = ImageUtils.createImageStateDrawable(Color.WHITE, 0x00FFFFFF,
                R.drawable.warning_close, R.drawable.warning_close, android.R.attr.state_pressed);
        closeIcon.setImageDrawable(closeDrawable);

        // switch
        rootView.findViewById(R.id.rl_switch).setOnClickListener(this);
        ImageView switchIcon = (ImageView) rootView.findViewById(R.id.iv_switch);
        StateListDrawable switchDrawable = ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0x00FFFFFF,
                R.drawable.surface_camera_switch, R.drawable.surface_camera_switch, android.R.attr.state_pressed);
        switchIcon.setImageDrawable(switchDrawable);

        // flash
        rootView.findViewById(R.id.rl_flash).setOnClickListener(this);
        flashIcon = (ImageView) rootView.findViewById(R.id.iv_flash);
        // Picks the icon for the current flashMode, which is still 0 on creation, giving the off
        // icon.
        switch (flashMode) {
        case 0:
            flashIcon.setImageResource(R.drawable.surface_light_off);
            break;
        case 1:
            flashIcon.setImageResource(R.drawable.surface_light_on);
            break;
        case 2:
            flashIcon.setImageResource(R.drawable.surface_light_auto);
            break;

        default:
            break;
        }

        cameraView = (CameraRecordGLSurfaceView) rootView.findViewById(R.id.cameraRecordGSV);
        cameraView.presetFrontCamera(false);
        cameraView.setFitFullView(true);
        filterIndex = 1;
        filterNames = getResources().getStringArray(R.array.filter_name);

        int screenWidth = DisplayUtils.getScreenWidth();
        int screenHeight = DisplayUtils.getScreenHeight();
        // 540,960 is target size
        float scale = com.imageloader.cache.DiskCache.scaleRatio(screenWidth, screenHeight, 540, 960);
        cameraView.setRecordSize((int) (screenWidth / scale), (int) (screenHeight / scale));
        cameraView.setZOrderOnTop(false);
        // Layers the camera surface above other surface views but below the window's ordinary
        // views, so the buttons are drawn over the preview.
        cameraView.setZOrderMediaOverlay(true);
        cameraView.setBackgroundColor(getResources().getColor(R.color.content_bg));
        cameraView.setOnCreateCallback(new CameraViewCreateCallback2(this));
        final RelativeLayout parent = (RelativeLayout) rootView.findViewById(R.id.rl_parent);
        cameraView.setOnTouchListener(new SurfaceTouchListener(this, parent));
        boolean highDpi = DisplayUtils.isHighDpi();
        // High-dpi screens get smaller filter name text: 25 instead of 27.
        filterNameView.setTextSize(highDpi ? 25 : 27);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the tree built in onCreate rather than inflating into container.
        return rootView;
    }

    private VelocityTracker velocityTracker;

    /**
     * Releases the velocity tracker.
     */
    final void releaseVelocityTracker() {
        if (null != velocityTracker) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Adds the event to the velocity tracker, creating it if needed.
     */
    final void trackVelocity(final MotionEvent event) {
        // Obtained lazily, so the first event after releaseVelocityTracker starts a fresh history.
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);
    }

    /**
     * Returns the absolute horizontal velocity in pixels per second.
     */
    final int computeXVelocity() {
        // Needs trackVelocity to have run since the last release, otherwise velocityTracker is
        // null; the unit of 1000 gives pixels per second, so -812.6 becomes -812 and then 812.
        velocityTracker.computeCurrentVelocity(1000);
        return Math.abs((int) velocityTracker.getXVelocity());
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.onResume();
        // Unlike onCreate, this does not check for a missing FilterActivity instance; the start
        // hook runs only when its tab is 1 or 2.
        if (FilterActivity.getInstance().getTabIndex() == 2
                || FilterActivity.getInstance().getTabIndex() == 1) {
            onCameraStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops media playback and detaches the frame listener before pausing the GL view; the
        // stop hook then mirrors onResume's tab test.
        MediaManager.getInstance().stop();
        cameraView.setFrameListener((CameraGLSurfaceView.FrameListener) null);
        cameraView.onPause();
        if (FilterActivity.getInstance().getTabIndex() == 2
                || FilterActivity.getInstance().getTabIndex() == 1) {
            onCameraStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.rl_close:
            FilterActivity instance = FilterActivity.getInstance();
            instance.onBackPressed();
            break;
        case R.id.rl_flash:
            toggleFlash();
            break;
        case R.id.rl_switch:
            cameraView.switchCamera();
            // After switching, a camera without flash resets flashMode and the icon to off; no new
            // mode is sent to the camera here.
            if (!cameraView.isFlashSupported()) {
                flashMode = 0;
                flashIcon.setImageResource(R.drawable.surface_light_off);
            }
            break;
        case R.id.rl_record: {
            switch (tabWidget.getSelectedTab()) {

            case 1:
                // Named after the next segment number, so with two paths listed the file is "3"
                // with an mp4 extension; it is resolved on both start and pause taps, and a null
                // result shows the storage warning and changes no state.
                recordFile = FileUtil.getExternalFile(FileUtil.VIDEO_COMBINE_DIR,
                        String.valueOf(videoPaths.size() + 1), "mp4", false);
                if (recordFile == null) {
                    ToastUtils.showWarning(getString(R.string.customtoast_sd_unmoun));
                    return;
                }
                if (!recordReady) {
                    Logger2.error(Logger2.defaultTag, "start or stop record is not complete...");
                    return;
                }

                // The time limit only blocks starting a new segment; a tap that would pause the
                // running segment still goes through.
                if (!isRecording && recordProgress.getTotalTime() >= RecordProgress.maxDuration) {
                    Logger2.error(Logger2.defaultTag, "record time limit...");
                    return;
                }
                // Both flags change before recordProgress is told, so a second tap during the
                // start or pause is dropped by the check above.
                recordReady = false;
                isRecording = !isRecording;

                if (isRecording) {
                    recordProgress.start();
                } else {
                    Logger2.info(Logger2.defaultTag, "End recording...");
                    recordProgress.pause();
                }
                break;
            case 2:
                PictureSaver pictureListener = new PictureSaver(this);
                // filterIndex 1 picks the second command; a filterIndex of 18 would also wrap to
                // 18 % 17 = 1.
                cameraView.takePicture(pictureListener, null, FILTER_COMMANDS[filterIndex % FILTER_COMMANDS.length],
                        1.0f, true);
                break;
            }
        }
            break;
        case R.id.rl_cancel:
            // Undoes the last segment by rolling back the progress bar, deleting its file and
            // dropping its path; once none remain, both cancel and complete are hidden.
            if (videoPaths.size() > 0) {
                recordProgress.undo();
                new File(videoPaths.get(videoPaths.size() - 1)).delete();
                videoPaths.remove(videoPaths.size() - 1);
                if (videoPaths.size() == 0) {
                    completeLayout.setVisibility(View.GONE);
                    cancelLayout.setVisibility(View.GONE);
                }
            }

            break;
        case R.id.rl_complete:
            // Hides both buttons and calls discard on the progress bar; videoPaths and the segment
            // files are left as they are.
            completeLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.GONE);
            recordProgress.discard();
            break;
        }
    }

    /**
     * Without flash support the mode is forced to off; otherwise it steps off → on → auto → off.
     * Either way the chosen string is sent to the camera, so the icon and the camera stay in step.
     */
    private void toggleFlash() {
        if (!cameraView.isFlashSupported()) {
            flashMode = 0;
            flashIcon.setImageResource(R.drawable.surface_light_off);
        } else {
            switch (flashMode) {
            case 0:
                flashMode = 1;
                flashIcon.setImageResource(R.drawable.surface_light_on);
                break;
            case 1:
                flashMode = 2;
                flashIcon.setImageResource(R.drawable.surface_light_auto);
                break;
            case 2:
                flashMode = 0;
                flashIcon.setImageResource(R.drawable.surface_light_off);
                break;
            }
        }
        cameraView.setFlashMode(flashModes[flashMode]);
    }

    /**
     * Empty hook, called from onResume when the FilterActivity tab index is 1 or 2.
     */
    public void onCameraStart() {

    }

    /**
     * Empty hook, called from onPause under the same tab test.
     */
    public void onCameraStop() {
    }

    /**
     * Holds the fragment only weakly, so pending messages do not keep it alive, and any message
     * arriving after it is collected is dropped.
     */
    static class FragmentHandler extends Handler {
        private WeakReference<SurfaceFragment> fragmentRef;

        private FragmentHandler(SurfaceFragment fragment) {
            this.fragmentRef = new WeakReference<SurfaceFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SurfaceFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Code 0 hides the filter hint, code 1 expects msg.obj to be an output path and opens
            // HandleVideoActivity for it, and code 2 expects a String warning; codes 1 and 2 first
            // dismiss the loading dialog.
            switch (msg.what) {
            case 0:
                fragment.filterHintLayout.setVisibility(View.GONE);
                break;
            case 1:
                fragment.loadingDialog.dismiss();
                // The path is wrapped in a VideoHandle sent as the "vid" extra; the result returns
                // to the host activity under request code 0, with no transition animation.
                Intent i = new Intent(fragment.hostActivity, HandleVideoActivity.class);
                String outPath = (String) msg.obj;
                VideoHandle vh = new VideoHandle();
                vh.selectVideo(outPath);
                i.putExtra("vid", vh);
                fragment.hostActivity.startActivityForResult(i, 0);
                fragment.hostActivity.overridePendingTransition(0, 0);
                break;
            case 2:
                fragment.loadingDialog.dismiss();
                ToastUtils.showWarning((String) msg.obj);
                break;
            }
        }
    }

}
