/*
 * Share result callback handed to SharePopup.share. It keeps a reference to the BothLikeDialog
 * that started the share.
 */
package com.obvetro.socialgram.widget;

class ShareResultCallback implements SharePopup.ShareCallback {
	final BothLikeDialog dialog;
	
	ShareResultCallback(BothLikeDialog dialog) {
		this.dialog = dialog;
	}
}
