/*
 * Handles a WarningDialog OK tap: it closes the dialog, then runs okCallback and then viewCallback
 * with the tapped view, each only if set, so both may fire.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class WarningOkListener implements View.OnClickListener {
    
    final WarningDialog warningDialog;

    @Override
    public void onClick(View v){
    	warningDialog.dismiss();
    	
    	if (warningDialog.okCallback != null){
    		warningDialog.okCallback.onClickOkBtn();
    	}

    	if (warningDialog.viewCallback != null){
    		warningDialog.viewCallback.onViewClick(v);
    	}
    }

    WarningOkListener(WarningDialog warningdialog1)
    {
        warningDialog = warningdialog1;
    }
}
