/*
 * Finishes the chat-history clear started by ClearChatHistoryThread. It shows the cache-deleted
 * toast, dismisses the progress dialog, then leaves through onBackPressed. Because it touches
 * views, it must run on the UI thread.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.ToastUtils;

class CacheClearRetryRunnable implements Runnable {
    final CacheActivity.ClearChatHistoryThread holder;

    CacheClearRetryRunnable(CacheActivity.ClearChatHistoryThread holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        ToastUtils.showWarning(holder.activity.getString(R.string.customtoast_del_cache_suc));
        holder.activity.progressDialog.dismiss();
        holder.activity.onBackPressed();
    }
}
