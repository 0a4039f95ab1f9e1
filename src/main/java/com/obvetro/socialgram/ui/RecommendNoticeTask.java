/*
 * When run, shows the message given at construction as a warning toast; run never reads the stored
 * fragment.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.ToastUtils;

class RecommendNoticeTask implements Runnable {
    final RecommendFragment fragment;
    private final String message;

    RecommendNoticeTask(RecommendFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        ToastUtils.showWarning(message);
    }
}
