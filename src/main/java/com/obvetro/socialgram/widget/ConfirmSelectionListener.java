/*
 * Handles the confirm button of the hometown picker: it closes the dialog, then, if a callback was
 * given, reads the current positions of two wheels and turns them into a province name and a city
 * name for the callback.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

import com.obvetro.socialgram.widget.wheel.WheelView;

import java.util.List;
import java.util.Map;

class ConfirmSelectionListener implements View.OnClickListener {
    final HometownPickerDialog dialog;
    private final HometownPickerDialog.OnHometownSelectedListener callback;
    private final List provinces;
    private final WheelView cityWheel;
    private final Map citiesByProvince;
    private final WheelView districtWheel;

    //回调接口，用于返回选中的省份和城市
    ConfirmSelectionListener(HometownPickerDialog dialog, HometownPickerDialog.OnHometownSelectedListener callback,
                                    List provinces, WheelView cityWheel,
                                    Map citiesByProvince, WheelView districtWheel) {
        this.dialog = dialog;
        this.callback = callback;
        this.provinces = provinces;
        this.cityWheel = cityWheel;
        this.citiesByProvince = citiesByProvince;
        this.districtWheel = districtWheel;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // With no callback, the click only closes the dialog.
        if (callback != null) {
            // The wheel held as cityWheel gives the province index, and districtWheel gives the
            // index within that province's city list.
            String selectedProvince = (String) this.provinces.get(this.cityWheel.getCurrentItem());
            String selectedCity = (String) ((List) this.citiesByProvince.get(selectedProvince)).get(this.districtWheel.getCurrentItem());
            callback.onSelected(selectedProvince, selectedCity);
        }
        dialog.dismiss();
    }
}
