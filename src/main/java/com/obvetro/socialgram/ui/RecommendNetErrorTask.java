/*
 * When run, shows the if_net_error string as a warning toast, reading it through the fragment's
 * activity, which must be set by then.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.ToastUtils;

class RecommendNetErrorTask implements Runnable {
    final RecommendFragment fragment;

    RecommendNetErrorTask(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ToastUtils.showWarning(fragment.activity.getString(R.string.if_net_error));
    }
}
