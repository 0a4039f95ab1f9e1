/*
 * Applies one page of the comment-list response to the dialog. The progress bar, the empty view
 * and the list are hidden first. Then each outcome shows the list or the empty view with an icon
 * and text. The first page with items creates the adapter, and later pages are appended without
 * comments already present. A successful empty page clears needLoad. Every outcome, including a
 * JSON error, sets autoScroll, all under a shared lock.
 */
package com.obvetro.socialgram.widget;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatComment;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable for processing comment list load response.
 */
class LoadCommentsResponseTask implements Runnable {
    private final String response;
    final CommentDialog.CommentListThread owner;

    LoadCommentsResponseTask(CommentDialog.CommentListThread owner, String response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        // Locks on a shared key object, so this update does not interleave with other code that
        // locks the same object.
        synchronized (StringUtil.COMMENT_HAS_MORE_KEY) {
            // All three views are hidden first, so each branch below only has to turn on what it
            // needs.
            owner.dialog.progress.setVisibility(View.GONE);
            owner.dialog.emptyLayout.setVisibility(View.GONE);
            owner.dialog.commentList.setVisibility(View.GONE);
            try {
                if (TextUtils.isEmpty(response)) {
                    // True when there is no adapter or the adapter has no items. The network error
                    // view is shown only then.
                    if ((owner.dialog.adapter == null || owner.dialog.adapter.getItemCount() <= 0)
                            || owner.dialog.adapter == null) {
                        owner.dialog.emptyLayout.setVisibility(View.VISIBLE);
                        owner.dialog.commentList.setVisibility(View.GONE);
                        owner.dialog.emptyIcon.setImageResource(R.drawable.connectutil_net_error);
                        owner.dialog.emptyTitle.setText(owner.dialog.activity.getString(R.string.include_empty_neterror1));
                        owner.dialog.emptyHint.setText(owner.dialog.activity.getString(R.string.include_empty_neterror2));
                    } else {
                        // When comments are already listed, a failed page keeps the list visible
                        // instead of replacing it with an error.
                        owner.dialog.commentList.setVisibility(View.VISIBLE);
                    }
                } else {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    if (code.equals("0")) {
                        JSONArray commentArray = json.optJSONArray("data");
                        // A missing or empty data array is treated as no further comments.
                        if (commentArray == null || commentArray != null && commentArray.length() <= 0) {
                            if ((owner.dialog.adapter == null || owner.dialog.adapter.getItemCount() <= 0)
                                    || owner.dialog.adapter == null) {
                                owner.dialog.emptyLayout.setVisibility(View.VISIBLE);
                                owner.dialog.commentList.setVisibility(View.GONE);
                                owner.dialog.emptyIcon.setImageResource(R.drawable.newcomm_empty);
                                owner.dialog.emptyTitle.setText(owner.dialog.activity.getString(R.string.include_empty_comm11));
                                owner.dialog.emptyHint.setText(owner.dialog.activity.getString(R.string.include_empty_comm22));
                            } else {
                                owner.dialog.commentList.setVisibility(View.VISIBLE);
                            }
                            // Cleared after any successful empty page, whether or not comments are
                            // already shown.
                            owner.dialog.needLoad = false;
                        } else {
                            owner.dialog.emptyLayout.setVisibility(View.GONE);
                            owner.dialog.commentList.setVisibility(View.VISIBLE);
                            ArrayList<DatComment> comments = new ArrayList<>();
                            // Null entries are skipped. Each object is rebuilt into a DatComment
                            // from its JSON text.
                            for (int i = 0; i < commentArray.length(); i++) {
                                JSONObject commentObj = commentArray.getJSONObject(i);
                                if (commentObj != null) {
                                    DatComment comment = new DatComment(commentObj.toString());
                                    // A comment already in the adapter, as found by
                                    // AppUtil.indexOfComment, is skipped. Example: a page of 3
                                    // where 1 is already shown adds 2.
                                    if (owner.dialog.adapter == null || owner.dialog.adapter.getComments() == null
                                            || AppUtil.indexOfComment(comment, owner.dialog.adapter.getComments()) < 0) {
                                        comments.add(comment);
                                    }
                                }
                            }
                            // The first page with items creates the adapter and sets commentCount
                            // from its size. Later pages only append.
                            if (owner.dialog.adapter == null) {
                                owner.dialog.adapter = owner.dialog.new CommentAdapter(
                                        owner.dialog.activity, owner.dialog.commentList, comments);
                                owner.dialog.commentCount = comments.size();
                                owner.dialog.commentList.setAdapter(owner.dialog.adapter);
                            } else {
                                owner.dialog.adapter.appendComments(comments);
                            }
                        }
                    } else {
                        // A failure code shows the server's message in the empty view. It hides
                        // the list even when rows are already loaded.
                        owner.dialog.emptyLayout.setVisibility(View.VISIBLE);
                        owner.dialog.commentList.setVisibility(View.GONE);
                        String error = ConnectUtil.getErrorMessage(code, json.optString("msg"));
                        owner.dialog.emptyIcon.setImageResource(R.drawable.newcomm_empty);
                        owner.dialog.emptyTitle.setText(owner.dialog.activity.getString(R.string.connectutil_data_achieve_fail));
                        owner.dialog.emptyHint.setText(error);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                owner.dialog.emptyLayout.setVisibility(View.VISIBLE);
                owner.dialog.commentList.setVisibility(View.GONE);
                owner.dialog.emptyIcon.setImageResource(R.drawable.newcomm_empty);
                owner.dialog.emptyTitle.setText(owner.dialog.activity.getString(R.string.connectutil_data_achieve_fail));
                owner.dialog.emptyHint.setText(owner.dialog.activity.getString(R.string.connectutil_resolve_fail, e.getMessage()));
            }
            // Set after every outcome, because it sits outside the try.
            owner.dialog.autoScroll = true;
        }
    }
}
