/*
 * Shows a guide popup anchored at the window position of the fragment's rlLinear view, with a
 * listener that records the guide as shown.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.GuidePopupManager;

class GuideShowRunnable implements Runnable {
    final PersonalFragment owner;

    GuideShowRunnable(PersonalFragment personalFragment) {
        owner = personalFragment;
    }

    @Override
    public void run() {
        int[] iArr = new int[2];
        owner.rlLinear.getLocationInWindow(iArr);
        // When the view's x in the window is 0, no popup is built and the fragment's
        // showGuideIfNeeded runs instead.
        if (iArr[0] == 0) {
            owner.showGuideIfNeeded();
            return;
        }
        GuidePopupManager guidePopupManager = new GuidePopupManager();
        guidePopupManager.showGuide(owner.activity, owner.rlLinear, iArr, 3);
        guidePopupManager.setListener(new GuideDismissListener(this));
    }
}
