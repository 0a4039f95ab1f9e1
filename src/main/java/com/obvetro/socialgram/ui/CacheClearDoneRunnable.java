/*
 * Finishes the database-clear flow started by ClearDatabaseThread. It shows the cache-deleted
 * toast, dismisses the activity's progress dialog, then leaves the screen through onBackPressed.
 * Because it touches views, it must run on the UI thread.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.ToastUtils;

class CacheClearDoneRunnable implements Runnable {
    final CacheActivity.ClearDatabaseThread holder;

    CacheClearDoneRunnable(CacheActivity.ClearDatabaseThread holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        ToastUtils.showWarning(holder.activity.getString(R.string.customtoast_del_cache_suc));
        holder.activity.progressDialog.dismiss();
        holder.activity.onBackPressed();
    }
}
