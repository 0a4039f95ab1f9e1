/*
 * Closes the level title dialog when its OK button is tapped, through LevelTitleDialog.dismiss,
 * which swallows any exception.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class LevelTitleCloseListener implements View.OnClickListener {

    LevelTitleDialog titleDialog;

    LevelTitleCloseListener(LevelTitleDialog titleDialog) {
        this.titleDialog = titleDialog;
    }
    @Override
    public void onClick(View v) {
        titleDialog.dismiss();
    }
}
