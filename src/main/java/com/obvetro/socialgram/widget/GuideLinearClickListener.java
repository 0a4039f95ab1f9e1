/*
 * Dismisses the guide popup when the area laid over the parent view is tapped and reports the
 * guide number to the manager's listener.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

/**
 * 点击引导区域关闭引导
 */
class GuideLinearClickListener implements View.OnClickListener {

    private final int position;
    GuidePopupManager guidePopupManager;

    GuideLinearClickListener(GuidePopupManager guidePopupManager, int position) {
        this.guidePopupManager = guidePopupManager;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The isShowing check means only the first tap on a visible popup reports the guide.
        if(guidePopupManager.popup != null && guidePopupManager.popup.isShowing()) {
            guidePopupManager.popup.dismiss();
            if(guidePopupManager.listener != null) {
                guidePopupManager.listener.onGuideSelected(position);
            }
        }
    }
}
