/*
 * Wraps an Android Dialog that previews media, in one of two modes chosen by the constructor.
 * Picture mode builds one pager page for each image path, showing the image over a blurred copy of
 * itself, plus a row of dots that PageSelectListener keeps in step. Video mode fills the screen
 * and either shows a still thumbnail with a progress view or plays the video on a GL surface.
 * playVideo later moves a video-mode dialog from the thumbnail to playback.
 */
package com.obvetro.socialgram.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.media.VideoPlayerGLSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewDialog {
    /**
     * Package-visible so that VideoDismissListener can reach the window and its player when the
     * dialog closes.
     */
    Dialog dialog;
    private Activity activity;
    /**
     * Set true by show and false only by dismiss; a cancel by the back key or an outside touch
     * closes the Dialog directly and leaves this flag unchanged.
     */
    private boolean showing = false;

    /**
     * Picture mode: list holds image file paths. It must not be empty, because the first dot is
     * selected at the end.
     */
    public PreviewDialog(Activity activity, List<String> list) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new PreviewDismissListener(this));

        // 设置窗口属性
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_preview_pic);
        window.setWindowAnimations(R.style.DialogLefTopScaleAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.75f;
        // The window is the screen width less 46dp, and its height is 1.4 times that; e.g. a
        // 1080px screen at 3x density gives 942px wide and 1318px high.
        int screenWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(46);
        int screenHeight = (int) (screenWidth * 1.4f); //宽图 1:1.4
        lp.width = screenWidth;
        lp.height = screenHeight;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // 关闭按钮
        RelativeLayout rl_close = (RelativeLayout) window.findViewById(R.id.rl_close);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(Color.WHITE);
        VersionCompat.setViewBackground(rl_close, gradientDrawable);
        ImageView iv_close = (ImageView) window.findViewById(R.id.iv_close);
        iv_close.setImageDrawable(ImageUtils.createImageStateDrawable(0, Color.WHITE, R.drawable.warning_close,
                R.drawable.warning_close, android.R.attr.state_pressed));
        rl_close.setOnClickListener(new PreviewCloseListener(this));

        // 图片预览
        WrapContentHeightViewPager vp_preview = (WrapContentHeightViewPager) window.findViewById(R.id.vp_preview);
        LinearLayout ll_remind = (LinearLayout) window.findViewById(R.id.ll_remind);
        List<View> imgViews = new ArrayList<View>();

        int size = list.size();
        LinearLayout.LayoutParams params;
        ImageView imageViewPic;
        for (int i = 0; i < size; i++) {
            View itemView = View.inflate(activity, R.layout.viewpager_previewpic, null);
            imageViewPic = (ImageView) itemView.findViewById(R.id.iv_preview);
            // Decodes at factor 1.0 for the sharp foreground; the second decode below, at factor
            // 2.0, feeds the blurred background.
            Bitmap bitmap = ImageUtils.decodeScaledFile(list.get(i), 1.0f);
            imageViewPic.setImageBitmap(bitmap);
            ViewGroup.LayoutParams layoutParams = imageViewPic.getLayoutParams();
            // The image is inset from the window by 32dp in width and 18dp in height.
            layoutParams.width = screenWidth - DisplayUtils.dpToPx(32);
            layoutParams.height = screenHeight - DisplayUtils.dpToPx(18);
            imageViewPic.setLayoutParams(layoutParams);
            imgViews.add(itemView);

            bitmap = ImageUtils.decodeScaledFile(list.get(i), 2.0f);
            // The blur covers the whole decoded bitmap and becomes the image view's background,
            // behind the sharp bitmap.
            Bitmap blurBitmap = ImageUtils.cropBlurredBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
            VersionCompat.setViewBackground(imageViewPic, new BitmapDrawable(activity.getResources(), blurBitmap));

            int dp9 = DisplayUtils.dpToPx(9);
            params = new LinearLayout.LayoutParams(dp9, dp9);
            // Each dot is 9dp square, and every dot except the first gets a 9dp left gap, so 3
            // dots span 45dp.
            if (i != 0) {
                params.leftMargin = DisplayUtils.dpToPx(9);
            } else {
                params.leftMargin = DisplayUtils.dpToPx(0);
            }
            ImageView imageView = new ImageView(activity);
            // The dot's drawable switches on state_selected, which PageSelectListener toggles as
            // pages change.
            VersionCompat.setViewBackground(imageView, ImageUtils.createCircleStateDrawable(Color.WHITE,
                    ColorUtils.getProbeLineColor(), android.R.attr.state_selected));
            ll_remind.addView(imageView, params);
        }

        vp_preview.setAdapter(new PicturePagerAdapter(imgViews));
        vp_preview.addOnPageChangeListener(new PageSelectListener(this, ll_remind));
        // The first dot is marked here because the pager starts on page 0 and the listener only
        // reacts to later page changes.
        ll_remind.getChildAt(0).setSelected(true);
    }

    //视频预览的方法
    public PreviewDialog(Activity activity, String videoPath, String imagePath, boolean playVideo) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.SurfaceDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new VideoDismissListener(this));

        // 设置窗口属性
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setContentView(R.layout.dialog_preview_vid);
        window.setWindowAnimations(R.style.DialogLefTopScaleAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 1.0f;
        int screenWidth = DisplayUtils.getScreenWidth();
        int screenHeight = DisplayUtils.getScreenHeight();
        lp.width = screenWidth;
        lp.height = screenHeight;
        window.setAttributes(lp);

        ImageView iv_preview = (ImageView) window.findViewById(R.id.iv_preview);
        CustomProgress customProgress = (CustomProgress) window.findViewById(R.id.customProgress);
        VideoPlayerGLSurfaceView videoPlayerGSV = (VideoPlayerGLSurfaceView) window.findViewById(R.id.videoPlayerGSV);
        videoPlayerGSV.setOnClickListener(new VideoClickListener(this));
        videoPlayerGSV.setClearColor(Color.BLACK);

        if (!playVideo) { //播放图片
            iv_preview.setVisibility(View.VISIBLE);
            customProgress.setVisibility(View.VISIBLE);

            // 缩略图
            Bitmap bitmap = ImageUtils.decodeScaledFile(imagePath, 1.0f);
            iv_preview.setImageBitmap(bitmap);
        } else { //播放视频
            // Puts the GL surface above the window so the video is not covered.
            videoPlayerGSV.setZOrderOnTop(true);
            videoPlayerGSV.setZOrderMediaOverlay(true);
            iv_preview.setVisibility(View.GONE);
            customProgress.setVisibility(View.GONE);

            videoPlayerGSV.setVideoSource(Uri.fromFile(new File(videoPath)),
                    new VideoPreparedListener(this),
                    new VideoStateListener(this));
        }
    }

    public boolean isShowing() {
        return showing;
    }

    // 隐藏预览图并重新播放视频
    public void playVideo(String videoPath) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            ImageView iv_preview = (ImageView) window.findViewById(R.id.iv_preview);
            CustomProgress customProgress = (CustomProgress) window.findViewById(R.id.customProgress);
            iv_preview.setVisibility(View.GONE);
            customProgress.setVisibility(View.GONE);

            VideoPlayerGLSurfaceView videoPlayerGSV = (VideoPlayerGLSurfaceView) window.findViewById(R.id.videoPlayerGSV);
            videoPlayerGSV.setZOrderOnTop(true);
            videoPlayerGSV.setZOrderMediaOverlay(true);
            videoPlayerGSV.reset();
            videoPlayerGSV.onPause();

            videoPlayerGSV.onResume();
            videoPlayerGSV.setVideoSource(Uri.fromFile(new File(videoPath)),
                    new PreviewVideoPreparedListener(this),
                    new PreviewVideoStateListener(this));
        }
    }

    //显示Dialog
    public void show() {
        // Exceptions from Dialog.show are printed and swallowed, and showing stays false.
        try {
            if (dialog != null) {
                dialog.show();
                showing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the still image view visible again, undoing playVideo's hiding, then closes the dialog
     * and clears showing.
     */
    public void dismiss() {
        if (dialog != null) {
            Window window = dialog.getWindow();
            ImageView iv_preview = (ImageView) window.findViewById(R.id.iv_preview);
            iv_preview.setVisibility(View.VISIBLE);
            dialog.dismiss();
            showing = false;
        }
    }

    /**
     * Serves a fixed list of prebuilt page views. instantiateItem adds the view for a position to
     * the pager and returns that same view as the key, so isViewFromObject is a plain identity
     * check, and destroyItem removes the view again. A null list reports zero pages.
     */
    private class PicturePagerAdapter extends PagerAdapter {

        private List<View> views;

        private PicturePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }
    }
}
