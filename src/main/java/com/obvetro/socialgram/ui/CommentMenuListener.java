/*
 * Handles the option picked from the menu on a sub-comment row: delete, report, copy or reply.
 * Each branch turns the row view into an item index, shifting by one past the header row. It then
 * either acts at once or opens a dialog. The dialog callbacks (DeleteConfirmListener3,
 * ReportCancelListener3, ReportSubmitListener3) do that lookup again when they fire. All shared
 * state is reached through holder.adapter, which gives the item list, the RecyclerView and the
 * activity.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatComment;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.InputDialog;
import com.obvetro.socialgram.widget.MiddleMenuDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.WarningDialog;

class CommentMenuListener implements MiddleMenuDialog.MenuItemCallback {
    final SubCommActivity.CommentAdapter.CommentItemListener holder;
    /**
     * The row the menu was opened on. Positions are resolved from it each time they are used, not
     * stored, so they reflect any rows inserted or removed since the menu opened.
     */
    private final View itemView;

    CommentMenuListener(SubCommActivity.CommentAdapter.CommentItemListener itemListener, View listener) {
        this.holder = itemListener;
        this.itemView = listener;
    }

    @Override
    public void onItemSelected(int resId) {
        switch (resId) {
            case R.string.middlemenu_delete:
                String warningTitle = holder.adapter.activity.getString(R.string.warning_hint);
                String ok = holder.adapter.activity.getString(R.string.warning_ok);
                String desc = holder.adapter.activity.getString(R.string.warning_delete_comment);
                String cancel = holder.adapter.activity.getString(R.string.warning_cancel);
                WarningDialog wd = new WarningDialog(holder.adapter.activity, warningTitle, desc, ok, cancel, true, true, true, 260, ColorUtils.getProbeLineColor(), true, true);
                wd.show();
                // The OK callback gets the row view, not an index, so the position is looked up
                // only when deletion is confirmed.
                wd.setOkCallback(new DeleteConfirmListener3(this, this.itemView));

                break;
            case R.string.middlemenu_report:
                String inputHint = holder.adapter.activity.getString(R.string.input_report_moment_hint);
                String cancelStr = holder.adapter.activity.getString(R.string.input_cancel);
                String btn = holder.adapter.activity.getString(R.string.input_ok);
                // The report dialog starts with empty input text; the hint string doubles as the
                // prompt.
                InputDialog inputDialog = new InputDialog(holder.adapter.activity, inputHint, "", cancelStr, btn, false);
                inputDialog.show();
                inputDialog.setDismissListener(new ReportCancelListener3(this));
                // The hint is passed on so that an empty submission can show it again as a toast.
                inputDialog.setInputListener(new ReportSubmitListener3(this, this.itemView, inputHint));

                break;
            case R.string.middlemenu_copy:
                // This copies the chosen comment's text, found with the same header shift as the
                // other row handlers.
                int copyPosition = holder.adapter.recyclerView.getChildAdapterPosition(this.itemView);
                // A negative position means the view is no longer bound to an adapter row, so
                // nothing is copied.
                if (copyPosition < 0) {
                    return;
                }
                // Example: adapter position 3 reads items[2]. Position 0 reads items[0].
                String copystring = holder.adapter.items.get(copyPosition == 0 ? 0 : copyPosition - 1).getContent();
                VersionCompat.copyToClipboard(copystring);
                ToastUtils.show(holder.adapter.activity.getString(R.string.customtoast_copied));
                break;
            case R.string.middlemenu_feedback:
                // The input is focused and the keyboard shown before the row is resolved, so the
                // keyboard opens even if the lookup below returns early.
                AppUtil.focusAndShowKeyboard(holder.adapter.activity.commentInput);
                int selectedPosition = holder.adapter.recyclerView.getChildAdapterPosition(this.itemView);
                if (selectedPosition < 0) {
                    return;
                }
                if (selectedPosition == 0) {
                    selectedPosition = 0;
                } else {
                    selectedPosition--;
                }
                // The chosen index is stored on the activity rather than here, so it outlives this
                // menu callback.
                holder.adapter.activity.selectedPosition = selectedPosition;
                final String nickname = ((DatComment) holder.adapter.items.get(selectedPosition)).getNickname();
                // The comment author's nickname is formatted into the input hint, so the field
                // shows who the reply is aimed at.
                holder.adapter.activity.commentInput.setHint(holder.adapter.activity.getString(R.string.commentpopup_feedback, nickname));
                break;
        }
    }
}
