/*
 * Inside onDismiss, the parameter named dialog hides the WarningDialog field, so there it means
 * the closing DialogInterface.
 */
package com.obvetro.socialgram.widget;

import android.content.DialogInterface;

/**
 * 消失监听器 啥都不做
 */
class DismissIgnorer implements DialogInterface.OnDismissListener {
	final WarningDialog dialog;
	
    DismissIgnorer(WarningDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
        // nothing
    }
}
