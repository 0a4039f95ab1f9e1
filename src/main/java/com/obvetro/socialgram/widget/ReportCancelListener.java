package com.obvetro.socialgram.widget;

/**
 * InputDismissListener for report input dialog cancel.
 */
class ReportCancelListener implements InputDialog.InputDismissListener {
    final CommentMenuListener menuListener;

    ReportCancelListener(CommentMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Closing the report input without confirming sends nothing and leaves the dialog state
     * unchanged.
     */
    @Override
    public void onDismissed() {
        // Do nothing on cancel
    }
}
