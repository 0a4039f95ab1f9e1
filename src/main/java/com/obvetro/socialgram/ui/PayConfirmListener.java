/*
 * Runs when the pay-to-unlock warning is confirmed. It queues MomentShareThread with the row's
 * view holder and the captured item on the activity's executor.
 */
package com.obvetro.socialgram.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.widget.WarningDialog;

class PayConfirmListener implements WarningDialog.OkCallback {
    final PayUnlockClickListener parent;
    private final int position;
    private final DatTimeLine item;

    PayConfirmListener(PayUnlockClickListener listener, int position, DatTimeLine item) {
        this.parent = listener;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClickOkBtn() {
        RecyclerView.LayoutManager lm = parent.holder.activity.recyclerView.getLayoutManager();
        // Nothing runs unless the list uses a LinearLayoutManager and the row at the captured
        // position is still bound; otherwise the confirmation is dropped without notice.
        if (lm instanceof LinearLayoutManager) {
            RecyclerView.ViewHolder itemHolder = parent.holder.activity.recyclerView
                    .findViewHolderForAdapterPosition(position);
            if (itemHolder != null) {
                parent.holder.activity.executor.execute(parent.holder.activity.new MomentShareThread(
                        (PostDetailActivity.TimelineAdapter.ItemHolder) itemHolder, item));
            }
        }
    }
}
