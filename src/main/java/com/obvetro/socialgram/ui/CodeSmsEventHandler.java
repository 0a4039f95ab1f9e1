/*
 * Receives SMS SDK callbacks for the code screen and passes them on to IPCodeActivity. It does
 * this only by posting numbered messages to the activity's handler. Successful results send
 * message 8, or message 4 when event 2 reports false. Failures are logged, turned into text and
 * sent as message 3 or 7, depending on the activity's verifyState.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;
import android.text.TextUtils;

import cn.smssdk.EventHandler;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.CrashHandler;

import org.json.JSONObject;

class CodeSmsEventHandler extends EventHandler {
    final IPCodeActivity activity;

    CodeSmsEventHandler(IPCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterEvent(int event, int result, Object data) {
        // Only result -1 takes this branch, and any other result is treated as a failure. On
        // success, event 3 always sends message 8, while other events besides 2 send nothing.
        if (result == -1) {
            if (event == 3) {
                Message msg = activity.handler.obtainMessage();
                msg.what = 8;
                activity.handler.sendMessage(msg);
            } else if (event == 2) {
                if ((Boolean) data) {
                    // 验证成功
                    Message msg = activity.handler.obtainMessage();
                    msg.what = 8;
                    activity.handler.sendMessage(msg);

                } else {
                    // 验证失败
                    Message msg = activity.handler.obtainMessage();
                    msg.what = 4;
                    activity.handler.sendMessage(msg);
                }
            }
        } else {
            // On failure data must be a Throwable whose message is JSON with "status" and
            // "detail"; status 5 with detail "bad" gives "5:bad". Any exception here, such as a
            // non-JSON message, is caught and an unknown-error message is sent instead.
            try {
                ((Throwable) data).printStackTrace();
                // The crash log is saved before parsing, so it is written even when the message is
                // not JSON.
                CrashHandler.saveCrashLog(CrashHandler.buildCrashReport((Throwable) data));
                Throwable throwable = (Throwable) data;
                JSONObject object = new JSONObject(
                        throwable.getMessage());
                String des = object
                        .optString("detail");
                int status = object.optInt("status");
                // An empty detail gives an empty result_des even when status is set, so status 5
                // with no detail falls back to the unknown-error text below.
                String result_des = TextUtils.isEmpty(des) ? "" : status + ":" + des;
                // verifyState chooses the message: 0 sends 3 with request-error wording and 1
                // sends 7 with check-error wording. Any other state sends nothing.
                if (activity.verifyState == 0) {
                    Message msg = activity.handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = TextUtils.isEmpty(result_des) ? activity
                            .getString(R.string.if_request_error,
                                    activity.getString(R.string.if_unknown_error)) : result_des;
                    activity.handler.sendMessage(msg);
                } else if (activity.verifyState == 1) {
                    Message msg = activity.handler.obtainMessage();
                    msg.what = 7;
                    msg.obj = TextUtils.isEmpty(result_des) ? activity
                            .getString(R.string.if_check_error,
                                    activity.getString(R.string.if_unknown_error)) : result_des;
                    activity.handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback keeps the same state-to-message mapping as the try block, but it
                // always uses the formatted unknown-error text.
                if (activity.verifyState == 0 || activity.verifyState == 1) {
                    Message msg = activity.handler.obtainMessage();
                    msg.what = activity.verifyState == 0 ? 3 : 7;
                    msg.obj = activity.getString(activity.verifyState == 0 ? R.string.if_request_error
                            : R.string.if_check_error, activity.getString(R.string.if_unknown_error));
                    activity.handler.sendMessage(msg);
                }
            }
        }
    }
}
