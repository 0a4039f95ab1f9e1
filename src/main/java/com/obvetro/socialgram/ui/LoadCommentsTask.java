/*
 * Merges a page of fetched sub-comments into the activity's adapter. Under a lock on
 * StringUtil.COMMENT_HAS_MORE_KEY it parses the response. On code "0", a missing or empty data
 * array clears hasMore; otherwise each entry becomes a DatComment and is appended unless an equal
 * one is already listed. Whatever the outcome, including a parse error, loadable is set to true
 * before the lock is released.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.model.DatComment;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadCommentsTask implements Runnable {

    private final SubCommActivity.FetchSubCommentsThread host;
    private final String response;

    LoadCommentsTask(SubCommActivity.FetchSubCommentsThread thread, String content) {
        this.host = thread;
        this.response = content;
    }

    @Override
    public void run() {
        host.activity. loadingDialog.dismiss();
        // Locking on a shared constant object serialises this block with any other code that locks
        // the same object, covering the hasMore and loadable writes.
        synchronized (StringUtil.COMMENT_HAS_MORE_KEY) {
            try {
                if (!TextUtils.isEmpty(this.response)) {
                    JSONObject message = new JSONObject(this.response);
                    String code = message.optString("code");
                    // Any code other than "0", and an empty response, fall through without a
                    // toast; only loadable is reset.
                    if (code.equals("0")) {
                        JSONArray data = message.optJSONArray("data");
                        // A null or zero-length array is read as the server having no further
                        // comments.
                        if ((data == null || (data != null && data.length() <= 0))) {
                            host.activity. hasMore = false;
                        } else {
                            ArrayList<DatComment> comments = new ArrayList<DatComment>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject root = data.getJSONObject(i);
                                if (root != null) {
                                    // Each entry is rebuilt from its JSON text; null entries are
                                    // skipped.
                                    DatComment comment = new DatComment(root.toString());
                                    // skip comments that are already shown
                                    if ((host.activity. adapter == null) || (host.activity. adapter.getItems() == null) ||
                                            (AppUtil.indexOfComment(comment, host.activity. adapter.getItems()) < 0)) {
                                        comments.add(comment);
                                    }
                                }
                            }
                            // With no adapter the parsed comments are dropped, though loadable is
                            // still reset below.
                            if (host.activity. adapter != null) {
                                host.activity. adapter.addComments(comments);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            host.activity. loadable = true;
        }
    }
}
