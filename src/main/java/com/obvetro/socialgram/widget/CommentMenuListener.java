/*
 * Runs the action picked from a comment's long-press menu: copy, reply, delete or report. Each
 * action looks up the row's current adapter position and then works on the comment at that index.
 * Delete and report open a second dialog whose listeners hold this object. Through it they reach
 * the adapter, the comment list and the dialog's executor.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.VersionCompat;

/**
 * MenuItemCallback for comment menu actions.
 */
class CommentMenuListener implements MiddleMenuDialog.MenuItemCallback {
    /**
     * Gives access to the adapter, and through it to the comment dialog, its list, input field and
     * executor.
     */
    final CommentDialog.CommentAdapter.MoreClickListener holder;
    /**
     * The row the menu was opened on. It is kept as a view, not a position, so each action can
     * resolve the position again when it runs.
     */
    private final View itemView;

    CommentMenuListener(CommentDialog.CommentAdapter.MoreClickListener holder, View itemView) {
        this.holder = holder;
        this.itemView = itemView;
    }

    @Override
    public void onItemSelected(int id) {
        // Cases are keyed by the string resource id of the chosen menu entry. Any other id does
        // nothing.
        switch (id) {
            case R.string.middlemenu_copy: {
                int copyIndex = holder.adapter.dialog.commentList.getChildAdapterPosition(itemView);
                if (copyIndex < 0) {
                    return;
                }
                VersionCompat.copyToClipboard(holder.adapter.comments.get(copyIndex).getContent());
                ToastUtils.showWarning(holder.adapter.dialog.getString(R.string.customtoast_copied));
                break;
            }
            case R.string.middlemenu_feedback: {
                // The keyboard is shown before the position check, so it opens even when the row
                // can no longer be resolved.
                AppUtil.focusAndShowKeyboard(holder.adapter.dialog.inputEdit);
                int replyIndex = holder.adapter.dialog.commentList.getChildAdapterPosition(itemView);
                if (replyIndex < 0) {
                    return;
                }
                // Reply mode is stored as two pieces of state. replyPosition says which comment is
                // answered, and the changed hint marks reply mode. SendCommentListener treats any
                // hint other than the default as a reply and reads the comment at replyPosition.
                holder.adapter.dialog.replyPosition = replyIndex;
                String replyNickname = holder.adapter.comments.get(replyIndex).getNickname();
                holder.adapter.dialog.inputEdit.setHint(holder.adapter.dialog.getString(R.string.commentpopup_feedback, replyNickname));
                break;
            }
            case R.string.middlemenu_delete: {
                String warningHint = holder.adapter.dialog.getString(R.string.warning_hint);
                String warningOk = holder.adapter.dialog.getString(R.string.warning_ok);
                String warningDelete = holder.adapter.dialog.getString(R.string.warning_delete_comment);
                String warningCancel = holder.adapter.dialog.getString(R.string.warning_cancel);
                WarningDialog warningDialog = new WarningDialog(holder.adapter.dialog.activity, warningHint, warningDelete, warningOk, warningCancel);
                warningDialog.show();
                // Deletion happens only when the user presses OK. The row is passed on so that
                // DeleteConfirmListener can resolve its position at that moment.
                warningDialog.setOkCallback(new DeleteConfirmListener(this, itemView));
                break;
            }
            case R.string.middlemenu_report: {
                String reportHint = holder.adapter.dialog.activity.getString(R.string.input_report_moment_hint);
                String cancel = holder.adapter.dialog.activity.getString(R.string.input_cancel);
                String ok = holder.adapter.dialog.activity.getString(R.string.input_ok);
                InputDialog inputDialog = new InputDialog(holder.adapter.dialog.activity, reportHint, "", cancel, ok, true);
                inputDialog.show();
                inputDialog.setDismissListener(new ReportCancelListener(this));
                // The report hint is also given to the confirm listener, which shows it as a
                // warning when the user submits empty text.
                inputDialog.setInputListener(new ReportConfirmListener(this, itemView, reportHint));
                break;
            }
            default:
                break;
        }
    }
}
