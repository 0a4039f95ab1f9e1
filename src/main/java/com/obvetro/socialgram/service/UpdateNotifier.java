/*
 * Download callback for an app update. Progress redraws one notification with a bar and a
 * percentage, and success points that notification at the downloaded package, vibrates and opens
 * the installer.
 */
package com.obvetro.socialgram.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ImageDownloader;

import java.io.File;
import java.text.DecimalFormat;

class UpdateNotifier implements ImageDownloader.DownloadCallback{

	final BaseService service;
	
	UpdateNotifier(BaseService service) {
		super();
		this.service = service;
	}

	@Override
	public void onProgress(long count, long current, boolean wantToCancel) {
		// Both longs are narrowed to int because setProgress takes ints.
		int totalInt = Long.valueOf(count).intValue(),
				curInt = Long.valueOf(current).intValue();
		service.notificationBuilder.setProgress(totalInt, curInt, false);
		service.notificationBuilder.setContentInfo(formatPercent(totalInt, curInt));
		// The same id 65536 is used here and in onSuccess, so each call replaces the one
		// notification instead of adding another.
		service.notificationManager.notify(
				65536, 
				service.notificationBuilder.build());
	}

	@Override
	public void onError(String info) {
		
	}

	@Override
	public void onSuccess(String picPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.setDataAndType(Uri.fromFile(new File(picPath)), 
        		"application/vnd.android.package-archive");  
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context
        // rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent, 0);
        service.notificationBuilder.setContentText(service.getString(R.string.notimana_update_clickhint));
        service.notificationBuilder.setContentIntent(contentIntent);
        service.notificationManager.notify(
        		65536, 
				service.notificationBuilder.build());
        Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 1000 ms, then opens the installer directly while also leaving the
        // notification to tap.
        vibrator.vibrate(1000);
        service.startActivity(intent);
	}
	
	/**
	 * Formats the ratio as a percent with two decimals; 250 of 1000 gives 0.25, shown as 25.00%.
	 */
	private String formatPercent(int maxProgress, int progress){
		DecimalFormat format = new DecimalFormat("0.00%");
		double temp = 1.0 * progress / maxProgress;
		return format.format(temp);
	}

}
