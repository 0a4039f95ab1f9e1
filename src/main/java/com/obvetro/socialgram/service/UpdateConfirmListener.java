/*
 * Handles the update dialog's OK button: it starts BaseService with loadType [4] and the update
 * URL and version as extras, then dismisses the dialog.
 */
package com.obvetro.socialgram.service;

import android.content.Context;
import android.content.Intent;

import com.obvetro.socialgram.widget.WarningDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class UpdateConfirmListener implements WarningDialog.OkCallback{
	private final WarningDialog dialog;
	private final Context context;
	private final String updateUrl;
	private final String updateVersion;
	
	UpdateConfirmListener(Context context, String updateUrl,
			String updateVersion, WarningDialog dialog) {
		this.context = context;
		this.updateUrl = updateUrl;
		this.updateVersion = updateVersion;
		this.dialog = dialog;
	}

	@Override
	public void onClickOkBtn() {
		Intent serviceIntent = new Intent(context, BaseService.class);
		List<Integer> types = new ArrayList<>();
		types.add(4);
		// The cast selects the Serializable overload of putExtra, so the list is stored as a
		// single Serializable extra holding the one entry 4.
		serviceIntent.putExtra("loadType", (Serializable)types);
		serviceIntent.putExtra("updateUrl", updateUrl);
		serviceIntent.putExtra("updateVersion", updateVersion);
		//开启下载apk的服务
		context.startService(serviceIntent);
		dialog.dismiss();
	}

}
