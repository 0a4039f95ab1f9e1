/*
 * Click handler that only closes its WarningDialog; it runs neither the OK callback nor the cancel
 * callback.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class WarningCloseListener implements View.OnClickListener {
    
    final WarningDialog warningDialog;

    @Override
    public void onClick(View v){
    	warningDialog.dismiss();
    }

    WarningCloseListener(WarningDialog warningdialog1)
    {
        warningDialog = warningdialog1;
    }
}
