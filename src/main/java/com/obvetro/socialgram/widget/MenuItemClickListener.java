/*
 * Handles taps on SportSelectDialog's menu rows by editing the dialog's shared selected list in
 * place and then asking its adapter to repaint. In multi-select mode a tap toggles the entry. In
 * single-select mode the tapped entry replaces whatever was chosen before.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.obvetro.socialgram.R;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final SportSelectDialog owner;
    private final Context context;

    MenuItemClickListener(SportSelectDialog sportSelectDialog, Context context) {
        this.owner = sportSelectDialog;
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps do nothing until the dialog has an OnSelectListener.
        if (owner.listener != null) {
            String selected = owner.items.get(position);
            if (owner.multiSelect) {
                if (owner.selected.contains(selected)) {
                    owner.selected.remove(selected);
                } else {
                    // The size is checked before the add. A pick is refused with a warning only
                    // when more than ten entries are already chosen.
                    if (owner.selected.size() > 10) {
                        ToastUtils.showWarning(context.getString(R.string.sport_limit));
                        return;
                    }
                    // New picks go to the front of the list, the same way typed tags do.
                    owner.selected.add(0, selected);
                }
            } else {
                owner.selected.clear();
                owner.selected.add(selected);
            }
            owner.adapter.notifyDataSetChanged();
        }
    }
}
