/*
 * Runnable that replaces the progress dialog's message text with the string given at construction.
 */
package com.obvetro.socialgram.widget;

class SetProgressTextTask implements Runnable {
    final ProgressDialog dialog;
    private final String text;

    SetProgressTextTask(ProgressDialog dialog, String text) {
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void run() {
        dialog.messageView.setText(text);
    }
}
