/*
 * Background job queued by BitmapLoader. It decodes one image or video thumbnail for a path and
 * target size, rotates it by EXIF orientation, stores it in the loader's memory cache and hands it
 * to the callback. A non-zero size squares the result and may also keep it on disk as PNG. A zero
 * width or height means fit to the screen instead.
 */
package com.obvetro.socialgram.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;

import java.io.File;

class LoadTask implements Runnable {
	final BitmapLoader owner;
	private final Object[] args;
	private final String path;
	private final int width;
	private final int height;
	private final BitmapLoader.LoadCallback callback;
	private final boolean isVideo;
	
	LoadTask(BitmapLoader owner, String path, boolean isVideo, int width, int height, BitmapLoader.LoadCallback myCallback, Object...args) {
		this.owner = owner;
		this.path = path;
		this.isVideo = isVideo;
		this.width = width;
		this.height = height;
		this.callback = myCallback;
		this.args = args;	
	}
	
	@Override
	public void run() {
		Bitmap bitmap = null;
		// A path removed after queuing, or a released cache, ends the task without calling the
		// callback.
		if (owner.validPaths.contains(path)) {
			if(owner.memoryCache != null) {
				if (isVideo) {
					boolean outOfMemory = false;
					try {
						if (width != 0 && height != 0) {
							// sized thumbnails are kept on disk under a hash of path and size
							String cachePath = FileUtil.getCacheFile("media", CryptoUtil.hash(path + "_" + width + "_" + height), "temp", false).getAbsolutePath();
							File srcFile = new File(path);
							File tmpFile = new File(cachePath);
							// The disk copy is used only if it is at least as new as the source,
							// so an edited file is decoded again.
							if (tmpFile.exists() && srcFile.lastModified() <= tmpFile.lastModified()) {
								bitmap = BitmapFactory.decodeFile(cachePath);
							}
							
							if (bitmap == null) {
								// extractThumbnail scales and crops to width x height and recycles
								// the frame; cropCenter then squares it on the shorter side, which
								// changes nothing when width equals height.
								bitmap = ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MINI_KIND);
								if (bitmap != null) {
									bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								}
								if (bitmap != null && owner.memoryCache != null) {
									int size = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
									bitmap = BitmapLoader.cropCenter(bitmap, size);
								}
								if (bitmap != null) {
									FileUtil.saveBitmap(CompressFormat.PNG, bitmap, cachePath);
								}
							}
						} else {
							bitmap = ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MINI_KIND);
							if (bitmap != null) {
								bitmap = ThumbnailUtils.extractThumbnail(bitmap, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							}
						}
					} catch (OutOfMemoryError e) {
						outOfMemory = true;
					}
					
					// On out-of-memory the memory cache is emptied and the thumbnail is made once
					// more, this time without the disk copy or the square crop.
					if (outOfMemory) {
						owner.trimCache();
						bitmap = ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MINI_KIND);
						if (bitmap != null) {
							boolean sized = width != 0 && height != 0;
							bitmap = ThumbnailUtils.extractThumbnail(bitmap, sized ? width : DisplayUtils.getScreenWidth(), sized ? height : DisplayUtils.getScreenHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						}
					}
					
				} else {
					if (width != 0 && height != 0) {
						String cachePath = FileUtil.getCacheFile("media", CryptoUtil.hash(path + "_" + width + "_" + height), "temp", false).getAbsolutePath();
						File srcFile = new File(path);
						File tmpFile = new File(cachePath);
						if (tmpFile.exists() && srcFile.lastModified() <= tmpFile.lastModified()) {
							bitmap = BitmapFactory.decodeFile(cachePath);
						}
						
						if (bitmap == null) {
							Options options = new Options();
							options.inJustDecodeBounds = true;
							// The bounds-only decode fills outWidth and outHeight without pixels,
							// so calcSampleSize can choose a divisor before the real decode.
							BitmapFactory.decodeFile(path, options);
							options.inSampleSize = owner.calcSampleSize(options, width, height);
							options.inJustDecodeBounds = false;
							try {
								// An out-of-memory here leaves bitmap null, with no retry and no
								// disk copy written.
								bitmap = BitmapFactory.decodeFile(path, options);
							} catch (OutOfMemoryError e) {
							}
							if (bitmap != null && owner.memoryCache != null) {
								int size = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
								bitmap = BitmapLoader.cropCenter(bitmap, size);
							}
							// Only well-shrunk images are saved: a 4000x3000 photo for 200x200
							// samples at 20 and is saved, while a 600x600 one samples at 3 and is
							// decoded again on each load.
							if (options.inSampleSize >= 4 && bitmap != null) {
								FileUtil.saveBitmap(CompressFormat.PNG, bitmap, cachePath);
							}
						} else {
							// A saved copy was squared before saving, so cropCenter returns it as
							// is.
							if (bitmap != null && owner.memoryCache != null) {
								int size = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
								bitmap = BitmapLoader.cropCenter(bitmap, size);
							}
						}
					} else {
						Options options = new Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, options);
						options.inSampleSize = owner.calcSampleSize(options, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
						options.inJustDecodeBounds = false;
						
						boolean oom = false;
						try {
							bitmap = BitmapFactory.decodeFile(path, options);
						} catch (OutOfMemoryError e) {
							oom = true;
						}
						// There is one retry after emptying the memory cache; a second failure is
						// not caught here.
						if (oom) {
							owner.trimCache();
							bitmap = BitmapFactory.decodeFile(path, options);
						}
					}
				}
				// Rotation runs after the disk saves, so saved files hold unrotated pixels and
				// each load rotates once here.
				int orientation = ImageUtils.readExifAttribute(path, ExifInterface.TAG_ORIENTATION);
				if (orientation % 360 != 0) {
					bitmap = ImageUtils.rotateBitmap(bitmap, orientation);
				}
				if (bitmap != null && owner.memoryCache != null) {
					// This is the same path_width_height key that BitmapLoader.getFromCache looks
					// up.
					owner.memoryCache.put(path + "_" + width + "_" + height, bitmap);
				}
				
				// Runs on the pool thread, and passes null when decoding failed.
				callback.onLoaded(bitmap, path, args);
			}
		}
	}
	
}
