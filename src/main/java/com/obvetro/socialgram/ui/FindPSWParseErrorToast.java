/*
 * Posted by FindPSWRequestThread when the checkTelNum response cannot be parsed as JSON; it shows
 * the resolve-failure warning with the JSONException message filled into the string's format
 * argument.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.ToastUtils;

import org.json.JSONException;

class FindPSWParseErrorToast implements Runnable {

    private final JSONException exception;
    final FindPSWRequestThread task;

    FindPSWParseErrorToast(FindPSWRequestThread task, JSONException jSONException) {
        this.task = task;
        this.exception = jSONException;
    }

    @Override
    public void run() {
        ToastUtils.showWarning(this.task.activity.getString(R.string.connectutil_resolve_fail, new Object[]{this.exception.getMessage()}));
    }
}
