/*
 * Sets up the cut widget once the cover list has been laid out. It sizes the time scale from the
 * screen width and video duration and limits the selection width to the account's allowed length.
 * It installs handle, scroll and touch listeners that all report through updateSelection, then
 * restores any saved cut range from the video handle. updateSelection turns pixel positions plus
 * the scale line's scroll into start and end ratios on the activity.
 */
package com.obvetro.socialgram.ui;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.VidCutWidget;
import com.obvetro.socialgram.widget.VidHandle;

class VideoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final HandleVideoActivity activity;

    VideoLayoutListener(HandleVideoActivity activity) {
        this.activity = activity;
    }

    final void updateSelection(float mLeft, float mRight, float handleWidth,
                               float selectableWidth) {
        int scrollX = activity.cutWidget.getVidScaleLine().getScrollX();
        // Each ratio is scrollX plus the offset past handleWidth, divided by selectableWidth. With
        // scrollX 100, mLeft 140, handleWidth 40 and selectableWidth 1000, startRatio is 0.2;
        // start is then floored at 0 and end capped at 1.
        activity.startRatio = (scrollX + (mLeft - handleWidth)) / selectableWidth;
        activity.startRatio = activity.startRatio < 0f ? 0f : activity.startRatio;
        activity.endRatio = (scrollX + (mRight - handleWidth)) / selectableWidth;
        activity.endRatio = activity.endRatio > 1f ? 1f : activity.endRatio;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first makes this setup run only on the first layout pass.
        VersionCompat.removeGlobalLayoutListener(activity.coverList, this);
        int margin = ((RelativeLayout.LayoutParams) activity.cutWidget.getLayoutParams()).leftMargin;
        final VidHandle handle = activity.cutWidget.getVidHandle();
        int handleWidth = handle.getHandleWidth();
        // The screen width, minus both handles and both side margins, is divided into 10 scale
        // units.
        int scaleWidth = (DisplayUtils.getScreenWidth() - handleWidth * 2 - margin * 2) / 10;
        // getDuration's value divided by 1,000,000 and rounded gives displayDuration; for example,
        // 15,400,000 becomes 15.
        int displayDuration = Math.round(activity.nativeUtil.getDuration(activity.coverHandle)
                / 1000000f);
        int ticks = VidCutWidget.getMaxTickCount(displayDuration);
        final int selectableWidth = VidCutWidget.ceilDivide(displayDuration, ticks) * scaleWidth;
        DatAccount loginPerson = ConnectUtil.getInstance().loadAccount();
        int isVip = loginPerson != null ? loginPerson.getIsVip() : 0;
        // Accounts with isVip 1 use the "maxSecond" preference and all others use
        // "postContentLimitNormal". The limit divided by ticks, times scaleWidth, gives its pixel
        // width: 60 / 10 × 50 = 300. That width is then capped by the visible track and by
        // selectableWidth.
        int selWidth = isVip == 1
                ? (int) (PrefManager.getInstance().getInt("maxSecond") * 1f / ticks * scaleWidth)
                : (int) (PrefManager.getInstance().getInt("postContentLimitNormal") * 1f / ticks
                        * scaleWidth);
        selWidth = Math.min(selWidth,
                DisplayUtils.getScreenWidth() - margin * 2 - handleWidth * 2);
        selWidth = Math.min(selWidth, selectableWidth);
        handle.setScaleParams(selWidth, displayDuration * 1f / ticks * scaleWidth);
        // The initial endRatio is the fraction of the whole scale the selection covers; a 300
        // selection over 1000 gives 0.3.
        activity.endRatio = selWidth * 1f / selectableWidth;
        activity.endRatio = activity.endRatio > 1f ? 1f : activity.endRatio;
        int scaleHandleWidth = handle.getHandleWidth();
        activity.cutWidget.getVidScaleLine()
                .setScale(displayDuration, scaleWidth, scaleHandleWidth);
        ((RelativeLayout.LayoutParams) activity.coverList.getLayoutParams()).leftMargin = scaleHandleWidth;
        // Scrolling is possible only when the scale is wider than the selection, and maxScrollX is
        // the excess width; otherwise it is 0.
        boolean areaMoving = selectableWidth > selWidth;
        final int maxScrollX = areaMoving ? selectableWidth - selWidth : 0;

        handle.setOnHandleChangeListener(new HandleChangeListener(this, handleWidth,
                selectableWidth));
        handle.setOnScrollListener(new HandleScrollListener(this, maxScrollX, handleWidth,
                selectableWidth));
        activity.cutWidget.getViewParent().setOnTouchListener(
                new ScaleTouchListener(this, maxScrollX, handleWidth, selectableWidth));
        // Restore a previously saved cut range
        final double startRatio = activity.videoHandle.getStartRatio();
        final double endRatio = activity.videoHandle.getEndRatio();
        // A saved range is used only when start is at least 0, end is positive and start is less
        // than end.
        if (startRatio >= 0.0 && endRatio > 0.0 && startRatio < endRatio) {
            activity.startRatio = (float) startRatio;
            activity.endRatio = (float) endRatio;
            if (areaMoving) {
                // The scale is scrolled so the saved end lines up with the right edge of the
                // selection. With selectableWidth 1000, endRatio 0.6 and selWidth 300, moveX is
                // 300; that offset goes to the scale line, the handle and the cover list alike.
                int moveX = (int) (selectableWidth * activity.endRatio) - selWidth;
                if (moveX > 0) {
                    activity.cutWidget.getVidScaleLine().scrollBy(moveX, 0);
                    handle.setScaleScrollX(moveX);
                    activity.coverList.scrollBy(moveX, 0);
                }
            }
            handle.updateHandles(activity.startRatio, activity.endRatio, selectableWidth);
        }

    }
}
