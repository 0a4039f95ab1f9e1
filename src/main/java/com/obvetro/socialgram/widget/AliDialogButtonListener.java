/*
 * Click listener that forwards every click on its view to the held AliDialog's submit method.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class AliDialogButtonListener implements View.OnClickListener{


    final private AliDialog dialog;

    AliDialogButtonListener(AliDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) { dialog.submit();
    }
}
