/*
 * Relays SMS SDK results for the phone-number screen to IPNumActivity by posting numbered messages
 * to its uiHandler. A successful event 2 sends message 5 carrying the Boolean from data.
 * Successful results for other events send nothing, and every failure sends message 6.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;
import android.text.TextUtils;

import cn.smssdk.EventHandler;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.CrashHandler;

import org.json.JSONObject;

class NumberSmsEventHandler extends EventHandler {
    final IPNumActivity activity;

    NumberSmsEventHandler(IPNumActivity ipNumActivity) {
        activity = ipNumActivity;
    }

    @Override
    public void afterEvent(int event, int result, Object data) {
        if (result == -1) {
            if (event == 2) {
                // data is unboxed here, so a successful event 2 must carry a Boolean.
                boolean returned = (Boolean) data;
                Message msg = activity.uiHandler.obtainMessage();
                msg.what = 5;
                msg.obj = returned;
                activity.uiHandler.sendMessage(msg);
            }
        } else {
            // Failures send message 6 with "status:detail" read from the Throwable's JSON message.
            // If that parsing throws, the unknown-error text is sent instead.
            try {
                ((Throwable) data).printStackTrace();
                // The crash log is saved before parsing, so it is kept even when the message is
                // not JSON.
                CrashHandler.saveCrashLog(CrashHandler.buildCrashReport((Throwable) data));
                Throwable throwable = (Throwable) data;
                JSONObject object = new JSONObject(
                        throwable.getMessage());
                String des = object
                        .optString("detail");
                int status = object.optInt("status");
                // An empty detail gives an empty result_des, so status 5 with no detail sends the
                // unknown-error text instead.
                String result_des = TextUtils.isEmpty(des) ? "" : status + ":" + des;
                Message msg = activity.uiHandler.obtainMessage();
                msg.what = 6;
                msg.obj = TextUtils.isEmpty(result_des) ? activity
                        .getString(R.string.if_request_error,
                                activity.getString(R.string.if_unknown_error)) : result_des;
                activity.uiHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as data not being a Throwable or a non-JSON message, still
                // yields message 6.
                Message msg = activity.uiHandler.obtainMessage();
                msg.what = 6;
                msg.obj = activity.getString(R.string.if_request_error,
                        activity.getString(R.string.if_unknown_error));
                activity.uiHandler.sendMessage(msg);
            }
        }
    }
}
