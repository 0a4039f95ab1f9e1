/*
 * When the guide popup reports a selection, it stores true under "KEY_BOL_GUIDE_WO_SHOWN",
 * ignoring which item was picked.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.widget.GuidePopupManager;

class GuideDismissListener implements GuidePopupManager.OnGuideSelectedListener {
    final GuideShowRunnable owner;

    GuideDismissListener(GuideShowRunnable guideShowRunnable) {
        owner = guideShowRunnable;
    }

    @Override
    public void onGuideSelected(int i) {
        PrefManager.getInstance().setBoolean("KEY_BOL_GUIDE_WO_SHOWN", Boolean.valueOf(true));
    }
}
