/*
 * Forwards the Android dialog's dismiss event to the WarningDialog's dismissCallback, if set,
 * whether the dialog was closed by a button, the close icon, back or an outside tap.
 */
package com.obvetro.socialgram.widget;

import android.content.DialogInterface;

class WarningDismissListener implements DialogInterface.OnDismissListener {
	
	final WarningDialog warningDialog;
	
	WarningDismissListener(WarningDialog dialog)
    {
        warningDialog = dialog;
    }

   	@Override
   	public void onDismiss(DialogInterface dialog) {
   		if (warningDialog.dismissCallback != null){
   			warningDialog.dismissCallback.onDismiss();
   		}
   	}
}
