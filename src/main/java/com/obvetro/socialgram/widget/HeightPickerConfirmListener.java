/*
 * Click listener for the height picker's confirm button: it reports the wheel's value to the
 * callback when one is set, then closes the dialog.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

import com.obvetro.socialgram.widget.wheel.WheelView;

class HeightPickerConfirmListener implements View.OnClickListener{


    final private HeightPickerDialog dialog;
    private final WheelView wheelView;
    private final HeightPickerDialog.HeightSelectListener callback;

    HeightPickerConfirmListener(HeightPickerDialog dialog, HeightPickerDialog.HeightSelectListener callback, WheelView wheelView) {
        this.dialog = dialog;
        this.callback = callback;
        this.wheelView = wheelView;
    }

    @Override
    public void onClick(View v) {
        if(callback != null) {
            // HeightPickerDialog gives the wheel a 0 to 300 range, so the item index equals the
            // height in cm: index 170 reports 170.
            int height = 0 + wheelView.getCurrentItem();
            callback.onHeightSelected(height);
        }
        // The dialog is closed even when no callback was given.
        dialog.dismiss();
    }
}
