/*
 * Shows one of four full-screen guide overlays, chosen by a guide number from 0 to 3, and closes
 * it on a gesture. showGuide inflates the matching layout; guides 0 to 2 start a looping animation
 * on a hand or arrow image, and guide 3 positions its tap area and arrow over the parent view.
 * Each guide gets a swipe or click listener that shares this manager's popup and listener fields,
 * dismisses popup and calls onGuideSelected with the guide number. Only the latest popup is kept
 * in the field those listeners dismiss.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;

/**
 * 引导弹层
 */
public class GuidePopupManager {

    /**
     * Called after a guide is dismissed by its gesture, with the guide number passed to showGuide.
     */
    public interface OnGuideSelectedListener {
        void onGuideSelected(int guideIndex);
    }

    /**
     * Popup last shown; the gesture listeners read it, and they skip their work when it is null or
     * already hidden.
     */
    PopupWindow popup;
    public OnGuideSelectedListener listener;

    public void setListener(OnGuideSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 展示引导弹层
     *
     * @param context  上下文
     * @param parent   显示引导的父窗口
     * @param position 按钮的位置
     * @param guide    需要引导的数字
     */
    public PopupWindow showGuide(Context context, View parent, int[] position, int guide) {
        // Guide values other than 0 to 3 fall to default and leave this null.
        View contentView = null;
        switch (guide) {
            case 0:
                contentView = View.inflate(context, R.layout.popup_guide1, null);
                ImageView handIv1 = (ImageView) contentView.findViewById(R.id.iv_hand);

                // Swings the hand from 0 to 20 degrees around its bottom-left corner (pivot 0, 1
                // of its own size), one second per cycle, without end.
                RotateAnimation rotateAnim1 = new RotateAnimation(0, 20, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                rotateAnim1.setDuration(1000);
                rotateAnim1.setRepeatCount(Animation.INFINITE);
                handIv1.startAnimation(rotateAnim1);

                // 监听右划
                contentView.setOnTouchListener(new GuideSwipeRightListener(this, guide));
                break;
            case 1:
                contentView = View.inflate(context, R.layout.popup_guide2, null);
                ImageView handIv2 = (ImageView) contentView.findViewById(R.id.iv_hand);

                // Mirror of guide 0: turns to -20 degrees around the bottom-right corner.
                RotateAnimation rotateAnim2 = new RotateAnimation(0, -20, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
                rotateAnim2.setDuration(1000);
                rotateAnim2.setRepeatCount(Animation.INFINITE);
                handIv2.startAnimation(rotateAnim2);

                // 监听左滑
                contentView.setOnTouchListener(new GuideSwipeLeftListener(this, guide));
                break;
            case 2:
                contentView = View.inflate(context, R.layout.popup_guide3, null);
                ImageView arrowIv3 = (ImageView) contentView.findViewById(R.id.iv_arrow);

                // Moves the arrow down by 16% of its own height each second; the X offsets stay 0.
                TranslateAnimation transAnim3 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0.16f);
                transAnim3.setDuration(1000);
                transAnim3.setRepeatCount(Animation.INFINITE);
                arrowIv3.startAnimation(transAnim3);

                RelativeLayout filter = (RelativeLayout) contentView.findViewById(R.id.rl_filter);
                filter.setOnClickListener(new GuideFilterClickListener(this, guide));
                break;
            case 3:
                contentView = View.inflate(context, R.layout.popup_guide4, null);
                RelativeLayout linear = (RelativeLayout) contentView.findViewById(R.id.rl_linear);
                RelativeLayout.LayoutParams linearParam = (RelativeLayout.LayoutParams) linear.getLayoutParams();
                // position[0] and position[1] become left and top offsets and the size copies
                // parent, so the tap area covers parent when position holds its screen
                // coordinates.
                linearParam.leftMargin = position[0];
                linearParam.topMargin = position[1];
                linearParam.width = parent.getWidth();
                linearParam.height = parent.getHeight();
                linear.setLayoutParams(linearParam);

                ImageView arrowIv4 = (ImageView) contentView.findViewById(R.id.iv_arrow);
                RelativeLayout.LayoutParams arrowParam = (RelativeLayout.LayoutParams) arrowIv4.getLayoutParams();
                // Right margin puts the arrow's right edge at the parent's horizontal center:
                // screen 1080, x 100 and width 200 give center 200 and a margin of 880.
                float viewCenterX = position[0] + parent.getWidth() / 2f;
                arrowParam.rightMargin = (int) (DisplayUtils.getScreenWidth() - viewCenterX);
                // Bottom margin puts the arrow's bottom 5dp below the parent's top: screen height
                // 1920, y 300 and 5dp of 15px give 1605, so the bottom sits at 315.
                arrowParam.bottomMargin = DisplayUtils.getScreenHeight() - position[1] - DisplayUtils.dpToPx(5);
                arrowIv4.setLayoutParams(arrowParam);

                linear.setOnClickListener(new GuideLinearClickListener(this, guide));
                break;
            default:
                break;
        }
        // -1 is MATCH_PARENT for both sizes, so the overlay covers the whole window from its
        // top-left corner.
        popup = new PopupWindow(contentView, -1, -1);
        popup.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);
        return popup;
    }
}
