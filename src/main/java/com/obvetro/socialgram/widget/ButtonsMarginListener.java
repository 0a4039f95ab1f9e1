/*
 * Sets the gap above the WarningDialog button row from the number of lines the message text
 * wrapped into, which is only known after layout. It finds both views in the dialog's window,
 * unregisters itself from the message view, then picks the top margin.
 */
package com.obvetro.socialgram.widget;

import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.VersionCompat;

/**
 * 按钮边距动态调整监听器
 */
class ButtonsMarginListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final WarningDialog dialog;
	
	ButtonsMarginListener(WarningDialog dialog) {
		this.dialog = dialog;
	}
	
    @Override
    public void onGlobalLayout() {
        Window window = dialog.dialog.getWindow();
        LinearLayout llButtonsLayout = (LinearLayout)window.findViewById(R.id.ll_buttons);
        TextView warningView = (TextView)window.findViewById(R.id.tv_message);
        // Once is enough: setting the params below lays the dialog out again, which would call
        // this again on every pass.
        VersionCompat.removeGlobalLayoutListener(warningView, this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)llButtonsLayout.getLayoutParams();
        // getLayout returns null until the text has been laid out. That is why this runs from a
        // global layout pass and not when the dialog is built.
        int lineCount = warningView.getLayout().getLineCount();
        // One line gets 20dp and two lines get 25dp. Three or more get 18dp, so a message wrapping
        // to 4 lines takes the last branch.
        if (lineCount <= 1) {
            params.topMargin = DisplayUtils.dpToPx(20);
        } else if (lineCount <= 2){
            params.topMargin = DisplayUtils.dpToPx(25);
        } else {
            params.topMargin = DisplayUtils.dpToPx(18);
        }
        llButtonsLayout.setLayoutParams(params);
    }
}
