package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.MiddleMenuDialog;

/**
 * Called when the user taps an item of the MiddleMenuDialog: opens the album
 * or the camera for a result.
 */
class MiddleMenuListener implements MiddleMenuDialog.MenuItemCallback {

	final UserInfoActivity activity;

	MiddleMenuListener(UserInfoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemSelected(int resid) {
		switch (resid) {
		case R.string.middlemenu_album: {
			Intent intent = new Intent(activity, AlbumActivity.class);
			// Extras for AlbumActivity are passed as given. The album returns with request code 0,
			// the camera with 2.
			intent.putExtra("selectCount", 0);
			intent.putExtra("onlyPic", 0);
			activity.startActivityForResult(intent, 0);
			// Cursor in the nickname field is hidden while the album is open.
			activity.nickInput.setCursorVisible(false);
			break;
		}
		case R.string.middlemenu_tak_rec: {
			Intent intent = new Intent(activity, CameraActivity.class);
			intent.putExtra("type", 0);
			activity.startActivityForResult(intent, 2);
			break;
		}
		}
	}
}
