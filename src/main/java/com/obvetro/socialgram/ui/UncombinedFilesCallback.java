package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.WarningDialog;

import java.io.File;

/**
 * OK on the "uncombined clips" warning: the leftover clips are discarded and the screen closes.
 */
class UncombinedFilesCallback implements WarningDialog.OkCallback {

	final FilterActivity activity;
	private final File[] files;

	UncombinedFilesCallback(FilterActivity activity, File[] files) {
		this.activity = activity;
		this.files = files;
	}

	@Override
	public void onClickOkBtn() {
		for (File file : files) {
			if (file != null) {
				file.delete();
			}
		}
		activity.close();
	}
}
