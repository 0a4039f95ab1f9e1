/*
 * Click listener that only calls dismiss on the OpenPKTDialog it holds.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class OpenPktCloseListener implements View.OnClickListener{


    final private OpenPKTDialog dialog;

    OpenPktCloseListener(OpenPKTDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
