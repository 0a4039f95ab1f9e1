/*
 * When the detail dialog's click callback fires, starts EditInfoActivity from the card panel's
 * context.
 */
package com.obvetro.socialgram.widget;

import android.content.Intent;

import com.obvetro.socialgram.ui.EditInfoActivity;

class EditInfoCallback implements DetailDialog.OnDetailClickListener {
    final CardSlidePanel panel;

    EditInfoCallback(CardSlidePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick() {
        this.panel.context.startActivity(new Intent(this.panel.context, EditInfoActivity.class));
    }
}
