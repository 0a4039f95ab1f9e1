/*
 * Brings the sport select dialog back when a typed tag is confirmed, and adds the tag as a chosen
 * item.
 */
package com.obvetro.socialgram.widget;

import android.text.TextUtils;

class AddTagConfirmListener implements InputDialog.InputConfirmListener {
    final AddTagClickListener owner;

    AddTagConfirmListener(AddTagClickListener addTagClickListener) {
        this.owner = addTagClickListener;
    }

    @Override
    public void onConfirmed(String input) {
        // The select dialog is shown again before the input is checked, so an empty entry still
        // returns the user to the list.
        owner.owner.show();

        if (!TextUtils.isEmpty(input)) {
            // A 12-character entry keeps its first 10 characters. Shorter entries are left as they
            // are.
            if (input.length() > 10) {
                input = input.substring(0, 10);
            }
            // The tag goes in at index 0 of both selected and items, so it is listed first and
            // already marked.
            owner.owner.selected.add(0, input);
            owner.owner.items.add(0, input);
            owner.owner.adapter.notifyDataSetChanged();
        }
    }
}
