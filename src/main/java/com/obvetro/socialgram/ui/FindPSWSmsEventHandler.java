/*
 * Turns SMSSDK callbacks into handler messages or broadcasts for the activity. With result -1,
 * event 3 sends message 2, event 2 sends message 0 carrying the Boolean data, and event 1 collects
 * each country map's "zone" into recentNumbers and broadcasts the list. Any other result treats
 * data as a Throwable: it writes the throwable to the crash log, then uses smsVerifyState to route
 * its message to message 1, message 3 or a failure broadcast.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import cn.smssdk.EventHandler;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.CrashHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class FindPSWSmsEventHandler extends EventHandler {

    final FindPSWActivity activity;

    FindPSWSmsEventHandler(FindPSWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterEvent(int event, int result, Object data) {
        // Any other result is handled as an error. If data is then not a Throwable, the cast
        // throws inside the try, and the catch sends the unknown-error text.
        if (result == -1) {
            Message message;
            List countries;
            Intent intent;
            if (event == 3) {
                message = this.activity.handler.obtainMessage();
                message.what = 2;
                this.activity.handler.sendMessage(message);
            } else if (event == 2) {
                boolean smart = ((Boolean) data).booleanValue();
                message = this.activity.handler.obtainMessage();
                message.what = 0;
                message.obj = Boolean.valueOf(smart);
                this.activity.handler.sendMessage(message);
            } else if (event == 1) {
                countries = (List) data;
                this.activity.recentNumbers = new ArrayList();
                for (int i = 0; i < countries.size(); i++) {
                    // Each list entry is cast to a Map whose "zone" value is cast to String; an
                    // entry without that key adds null.
                    this.activity.recentNumbers.add((String) ((Map) countries.get(i)).get("zone"));
                }
                intent = new Intent("com.obvetro.socialgram.widget.CountryDialog.ACTION_RECEIVE_COUNTRY_SUC");
                intent.putStringArrayListExtra("country", this.activity.recentNumbers);
                this.activity.sendBroadcast(intent);
            }
        } else {
            String str;
            JSONObject object;
            Message message;
            Intent intent;
            try {
                ((Throwable) data).printStackTrace();
                CrashHandler.saveCrashLog(CrashHandler.buildCrashReport((Throwable) data));
                // The throwable's message is parsed as JSON. If it is not JSON, the catch below
                // sends the unknown-error text for states 0 and 1.
                object = new JSONObject(((Throwable) data).getMessage());
                str = object.optString("detail");
                int status = object.optInt("status");
                StringBuilder append = new StringBuilder(String.valueOf(status)).append(":");
                // When detail is blank, str stays empty and the status is dropped, so the branches
                // below fall back to the unknown-error text; status 468 with detail "bad code"
                // gives "468:bad code".
                str = TextUtils.isEmpty(str) ? str : append.append(str).toString();
                if (this.activity.smsVerifyState == 0) {
                    message = this.activity.handler.obtainMessage();
                    message.what = 1;
                    message.obj = TextUtils.isEmpty(str) ? this.activity.getString(R.string.if_request_error, new Object[]{this.activity.getString(R.string.if_unknown_error)}) : str;
                    this.activity.handler.sendMessage(message);
                } else if (this.activity.smsVerifyState == 1) {
                    message = this.activity.handler.obtainMessage();
                    message.what = 3;
                    message.obj = TextUtils.isEmpty(str) ? this.activity.getString(R.string.if_check_error, new Object[]{this.activity.getString(R.string.if_unknown_error)}) : str;
                    this.activity.handler.sendMessage(message);
                } else if (this.activity.smsVerifyState == 2) {
                    intent = new Intent("com.obvetro.socialgram.widget.CountryDialog.ACTION_RECEIVE_COUNTRY_FAIL");
                    intent.putExtra("country", str);
                    // The failure broadcast is sent even when str is empty.
                    this.activity.sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Mirrors the empty-detail fallback above: state 0 sends message 1 with the
                // request-error text, and state 1 sends message 3 with the check-error text.
                if (this.activity.smsVerifyState == 0 || this.activity.smsVerifyState == 1) {
                    message = this.activity.handler.obtainMessage();
                    message.what = this.activity.smsVerifyState == 0 ? 1 : 3;
                    message.obj = this.activity.getString(this.activity.smsVerifyState == 0 ? R.string.if_request_error : R.string.if_check_error, new Object[]{this.activity.getString(R.string.if_unknown_error)});
                    this.activity.handler.sendMessage(message);
                }
            }
        }
    }
}
