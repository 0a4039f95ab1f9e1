/*
 * Carries out the chosen overflow-menu entry, keyed by that entry's string resource id. Browse
 * info opens OtherInfoActivity for the post owner with launchType 1. The two privacy toggles and
 * pullblack queue MomentActionThread, MomentFetchThread or FollowThread for the row on the
 * activity's executor. Report opens an InputDialog whose listeners hide the keyboard and submit
 * the text. The cancel and audit ids match no case, so they do nothing here.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.widget.InputDialog;
import com.obvetro.socialgram.widget.SexPickerPopup;
import com.obvetro.socialgram.widget.WarningDialog;

class MoreMenuItemListener implements SexPickerPopup.SexSelectListener {
    final MoreMenuClickListener parent;
    /**
     * The owner id and position are captured when the menu is built, so they refer to the row as
     * it was at that moment.
     */
    private final long momentUserId;
    private final int position;

    MoreMenuItemListener(MoreMenuClickListener listener, long momentUserId, int position) {
        this.parent = listener;
        this.momentUserId = momentUserId;
        this.position = position;
    }

    @Override
    public void onSexSelected(int sexId) {
        switch (sexId) {
            case R.string.sexpopup_browse_info: {
                Intent intent = new Intent(parent.holder.activity, OtherInfoActivity.class);
                intent.putExtra("launchType", 1);
                intent.putExtra("fid", momentUserId);
                parent.holder.activity.startActivity(intent);
            }
            break;
            case R.string.sexpopup_turn_private: {
                parent.holder.activity.executor.execute(parent.holder.activity.new MomentActionThread(position));
            }
            break;
            case R.string.sexpopup_turn_public: {
                parent.holder.activity.executor.execute(parent.holder.activity.new MomentFetchThread(position));
            }
            break;
            // Delete asks for confirmation first; DeleteConfirmListener2 then runs ShareThread.
            case R.string.sexpopup_delete_post: {
                String warning = parent.holder.activity.getString(R.string.warning_delete_moment);
                // This WarningDialog is built with the same arguments PayUnlockClickListener uses;
                // only the message differs.
                WarningDialog warningDialog = new WarningDialog(parent.holder.activity, parent
                        .holder.activity
                        .getString(R.string.warning_hint),
                        warning, parent.holder.activity.getString(R.string.warning_ok), parent
                        .holder.activity.getString(R.string.warning_cancel),
                        true, true, true, 260, ColorUtils
                        .getProbeLineColor(), true, true);
                warningDialog.show();
                warningDialog.setOkCallback(new DeleteConfirmListener2(this, position));
            }
            break;
            case R.string.sexpopup_report: {
                String hint = parent.holder.activity.getString(R.string.input_report_moment_hint);
                // The hint goes both to the dialog and to ReportSubmitListener2, which shows it
                // again as a toast when the typed text is empty.
                InputDialog dialog = new InputDialog(parent.holder.activity, hint, "", parent.holder.activity
                        .getString(R.string.input_cancel), parent.holder.activity.getString(R.string.input_ok), true);
                dialog.show();
                // Both listeners are attached after show(); the dismiss listener only hides the
                // keyboard.
                dialog.setDismissListener(new ReportCancelListener2(this));
                dialog.setInputListener(new ReportSubmitListener2(this, position, hint));
            }
            break;
            case R.string.sexpopup_pullblack: {
                parent.holder.activity.executor.execute(parent.holder.activity.new FollowThread(position));
            }
            break;
        }
    }
}
