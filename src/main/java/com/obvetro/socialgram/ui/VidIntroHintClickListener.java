/*
 * Shows the video-introduction hint as a warning toast when its view is tapped, and changes no
 * state.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.ToastUtils;

class VidIntroHintClickListener implements View.OnClickListener {

    final EditInfoActivity.MenuAdapter parent;
    
    VidIntroHintClickListener(final EditInfoActivity.MenuAdapter parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        ToastUtils.showWarning(parent.activity.getString(R.string.editinfo_vidintroduce_hint));
    }
    
}
