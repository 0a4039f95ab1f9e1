/*
 * When the open-packet dialog is confirmed, starts the personal fragment's balance load on its
 * executor, reaching the fragment through the menu listener that created this callback.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.OpenPKTDialog;

class PktDialogCallback implements OpenPKTDialog.OpenListener {
    final PersonalMenuClickListener parent;

    PktDialogCallback(PersonalMenuClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onOpen() {
        parent.holder.fragment.executor.execute(parent.holder.fragment.new BalanceLoadThread());
    }
}
