/*
 * Shows the edit-info save-success string as a warning toast, reading it through the save thread's
 * activity; it does the same as SaveSuccessRunnable.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.ToastUtils;

class SaveSuccessToast implements Runnable {
    
    final EditInfoActivity.UserInfoSaveThread parent;
    
    SaveSuccessToast(final EditInfoActivity.UserInfoSaveThread parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        String suc = parent.activity.getString(R.string.editinfo_userinfo_save_suc);
        ToastUtils.showWarning(suc);
    }
    
}
