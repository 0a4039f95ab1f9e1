/*
 * Refills a second wheel whenever the watched wheel moves: the new index picks a province name
 * from the list, and that name's city list in the map becomes the second wheel's items.
 */
package com.obvetro.socialgram.widget;

import com.obvetro.socialgram.widget.wheel.ArrayWheelAdapter;
import com.obvetro.socialgram.widget.wheel.OnWheelChangedListener;
import com.obvetro.socialgram.widget.wheel.WheelView;

import java.util.List;
import java.util.Map;

class CityWheelListener implements OnWheelChangedListener {
    final HometownPickerDialog dialog;
    private final WheelView cityWheel;
    private final Map citiesByProvince;
    private final List provinces;

    CityWheelListener(HometownPickerDialog dialog, List list, Map map, WheelView view) {
        this.dialog = dialog;
        this.provinces = list;
        this.citiesByProvince = map;
        this.cityWheel = view;
    }

    @Override
    public void onChanged(WheelView view, int i, int i2) {
        String str = (String) this.provinces.get(i2);
        List list = (List) this.citiesByProvince.get(str);
        this.cityWheel.setAdapter(new ArrayWheelAdapter(list));
        // The old position is kept only if it still fits; e.g. position 7 with a new 5-item list
        // moves to index 4.
        if (this.cityWheel.getCurrentItem() >= list.size()) {
            this.cityWheel.setCurrentItem(list.size() - 1);
        }
    }
}
