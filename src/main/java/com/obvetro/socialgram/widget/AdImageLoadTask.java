/*
 * Runs on the main thread for one ad. It resolves the ad image URL against the stored
 * "usResdomain" value and starts the download into the dialog's bannerView using the dialog's
 * imageLoader options.
 */
package com.obvetro.socialgram.widget;

import com.obvetro.socialgram.model.DatAd;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;

class AdImageLoadTask implements Runnable {
	final AdFetchTask fetchTask;
	private final DatAd adData;
	private final int imageSize;
	
	AdImageLoadTask(AdFetchTask fetchTask, DatAd adData, int imageSize) {
		this.fetchTask = fetchTask;
		this.adData = adData;
		this.imageSize = imageSize;
	}
	
    @Override
    public void run() {
        String resDomain = PrefManager.getInstance().getString("usResdomain");
        String adImgUrl = adData.getAdImgUrl();
        adImgUrl = StringUtil.resolveUrl(adImgUrl, resDomain);
        ImageDownloader.getInstance().display(fetchTask.dialog.imageLoader, 
                fetchTask.dialog.bannerView, adImgUrl,
                new AdImageCallback(this, imageSize));
        // The click listener is attached at once rather than on download success, so the banner
        // opens the ad link even while the image is still loading.
        fetchTask.dialog.bannerView.setOnClickListener(new AdClickListener(this, adData));
    }
}
