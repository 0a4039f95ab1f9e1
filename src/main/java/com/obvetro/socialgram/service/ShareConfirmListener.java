/*
 * Holds, for a ShareService SharePopup callback, the context, friend list, ShareContent and extra
 * Serializable passed at construction, each final and set once.
 */
package com.obvetro.socialgram.service;

import android.content.Context;
import java.io.Serializable;
import java.util.List;

import com.obvetro.socialgram.model.ShareContent;
import com.obvetro.socialgram.widget.SharePopup;

class ShareConfirmListener implements SharePopup.ShareCallback {

	private final List friends;
	private final ShareContent content;
	private final Serializable extra;
	private final Context context;
	final ShareService service;
	
	ShareConfirmListener(ShareService service, Context context,
			List friends, ShareContent content, Serializable extra) {
		this.service = service;
		this.context = context;
		this.friends = friends;
		this.content = content;
		this.extra = extra;
	}

}
