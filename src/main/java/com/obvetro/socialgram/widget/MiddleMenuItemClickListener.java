/*
 * Item-click listener for MiddleMenuDialog's list: it closes the dialog first, then reports the
 * tapped entry's resource id to the callback when one is set.
 */
package com.obvetro.socialgram.widget;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

class MiddleMenuItemClickListener implements  android.widget.AdapterView.OnItemClickListener{


    final private MiddleMenuDialog dialog;
    private final List items;

    MiddleMenuItemClickListener(MiddleMenuDialog dialog, List items) {
        this.dialog = dialog;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        if(dialog.callback != null) {
            // position indexes the same list the adapter displays; position 2 of [a, b, c] reports
            // c.
            int item = (int) items.get(position);
            dialog.callback.onItemSelected(item);
        }
    }
}
