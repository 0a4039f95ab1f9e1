/*
 * Opens a tag input dialog in place of the sport select dialog, and shows that dialog again when
 * the input dialog is dismissed.
 */
package com.obvetro.socialgram.widget;

class AddTagCancelListener implements InputDialog.InputDismissListener {
    final AddTagClickListener owner;

    AddTagCancelListener(AddTagClickListener addTagClickListener) {
        this.owner = addTagClickListener;
    }

    @Override
    public void onDismissed() {
        owner.owner.show();
    }
}
