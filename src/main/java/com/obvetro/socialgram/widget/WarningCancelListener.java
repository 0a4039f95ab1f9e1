/*
 * Click handler for a WarningDialog Cancel button: it closes the dialog first, then runs the
 * dialog's cancel callback if one is set.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class WarningCancelListener implements View.OnClickListener {
    
    final WarningDialog warningDialog;

    @Override
    public void onClick(View v){
    	warningDialog.dismiss();
    	
    	if (warningDialog.cancelCallback != null){
    		warningDialog.cancelCallback.onCancel();
    	}
    }

    WarningCancelListener(WarningDialog warningdialog1)
    {
        warningDialog = warningdialog1;
    }
}
