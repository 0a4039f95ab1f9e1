/*
 * Receives the downloaded banner image and sizes the banner to the dialog width while keeping the
 * image's aspect ratio. The image's width and height are parsed from the size string taken from
 * the image key.
 */
package com.obvetro.socialgram.widget;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;

class AdImageCallback implements ImageDownloader.ImageLoadCallback {
	final AdImageLoadTask loadTask;
	private final int imageW;
	
	AdImageCallback(AdImageLoadTask loadTask, int maxWidth) {
		this.loadTask = loadTask;
		this.imageW = maxWidth;
	}
	
    @Override
    public void onSuccess(Bitmap data, String key, String localPath) {
        String imageSize = ImageUtils.getImageSizeString(key);
        int w = ImageUtils.parseImageWidth(imageSize);
        int h = ImageUtils.parseImageHeight(imageSize);
        ViewGroup.LayoutParams layoutP = loadTask.fetchTask.dialog.bannerView.getLayoutParams();
        final int imageW = this.imageW;
        // 按图片宽高比缩放横幅高度
        float scale = imageW * 1.0f / w;
        layoutP.width = imageW;
        // Example: a width of 600 and a 300x100 image give a scale of 2.0 and a height of 200. The
        // values are written straight into the view's existing params object.
        layoutP.height = (int) (h * scale);
    }

    @Override
    public void onError(String key) {

    }
}
