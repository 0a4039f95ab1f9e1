/*
 * Puts a local media file in a cache location chosen by type, then uploads it in the background
 * through one shared Qiniu UploadManager. The constructor builds that manager once, with a
 * FileRecorder in the "qntmp" cache directory and an optional fixed upload host from preferences.
 * upload moves or finds the file, reports its path to the callback, recompresses images for types
 * 1 and 4, and then starts an UploadTask thread, which reads the static uploadManager.
 */
package com.obvetro.socialgram.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.obvetro.socialgram.ui.MyApplication;

import java.io.File;

import net.bither.util.NativeUtil;

public class MediaUploader {
	private static MediaUploader instance = null;
	/**
	 * Set only by the constructor, so it is non-null once getInstance has run; UploadTask calls
	 * put on it directly.
	 */
	static com.qiniu.android.storage.UploadManager uploadManager = null;

	private MediaUploader() {
		String dir = FileUtil.getCacheDir("qntmp").getAbsolutePath();
		com.qiniu.android.storage.persistent.FileRecorder recorder = null;
		// If the recorder cannot be created it stays null and is still passed to the builder.
		try {
			recorder = new com.qiniu.android.storage.persistent.FileRecorder(dir);
		} catch (Exception e) {
		}
		com.qiniu.android.storage.KeyGenerator keyGen = new UploadKeyGenerator();
		// 256 << 10 is 262144 and 512 << 10 is 524288. The recorder is passed again with keyGen,
		// so its record keys come from UploadKeyGenerator.
		// The upload host is the setting "uploaddomain" (host:port, plain http) when set.
		String upHost = PrefManager.getInstance().getString("uploaddomain");
		com.qiniu.android.storage.Configuration config = new com.qiniu.android.storage.Configuration.Builder().chunkSize(256 << 10).putThreshhold(512 << 10)
				.connectTimeout(10)
				.responseTimeout(60)
				.recorder(recorder).recorder(recorder, keyGen)
				.zone(upHost.isEmpty() ? com.qiniu.android.common.FixedZone.zone0
						: new com.qiniu.android.common.FixedZone(new String[] { upHost })).build();
		uploadManager = new com.qiniu.android.storage.UploadManager(config);
	}

	public static MediaUploader getInstance() {
		if (instance == null) {
			instance = new MediaUploader();
		}
		return instance;
	}

	public void upload(final int type, final String url, final String path, final UploadCallback callback,
			final com.qiniu.android.storage.UpCompletionHandler l, final com.qiniu.android.storage.UploadOptions x) {
		// 目标文件
		File temp = new File(path);
		File target = temp;
		// Types 1, 2 and 4 are keyed by the slim URL. The file is first moved to the "0.tmp" cache
		// file. The target is then the disk-cache file if getCachedFile returns one, else the "0"
		// file if it is non-empty, else the ".tmp" file if it is non-empty; otherwise it stays the
		// original path.
		if (type == 1 || type == 2 || type == 4) {
			String cacheName = StringUtil.buildSlimUrl(url);
			File tmpCache = FileUtil.getCacheFile("media", cacheName, "0.tmp", true);
			if (!temp.getAbsolutePath().equals(tmpCache.getAbsolutePath())) {
				temp.renameTo(tmpCache);
			}
			com.imageloader.cache.DiskCache cache = AppUtil.createDiskCache();
			cache.refresh(cacheName);
			File cacheFile = cache.getCachedFile(cacheName);
			if (cacheFile != null) {
				target = cacheFile;
			} else {
				File file = FileUtil.getCacheFile("media", cacheName, String.valueOf(0), true);
				if (file != null && file.length() > 0) {
					target = file;
				} else if (tmpCache != null && tmpCache.length() > 0) {
					target = tmpCache;
				}
			}
		} else if (type == 3) {
			// Type 3 uploads the file from its given path.
			target = temp;
		} else if (type == 5 || type == 6) {
			// Types 5 and 6 move the file into the CacheDirProvider directory, under the name
			// FileNameEncoder generates for the resolved URL.
			String filename = new com.obvetro.socialgram.utils.danikula.FileNameEncoder().generate(StringUtil.resolveUrl(url, PrefManager.getInstance().getString("userResdomain")));
			target = new File(com.obvetro.socialgram.utils.danikula.CacheDirProvider.getCacheDirectory(MyApplication.getAppContext()), filename);
			if (!temp.getAbsolutePath().equals(target.getAbsolutePath())) {
				temp.renameTo(target);
			}
		} else {
			// Any other type moves the file into the "media" cache, named after the resolved URL.
			File cacheFile = FileUtil.getCacheFile("media", StringUtil.resolveUrl(url, PrefManager.getInstance().getString("userResdomain")),
					String.valueOf(0), true);
			if (!temp.getAbsolutePath().equals(cacheFile.getAbsolutePath())) {
				temp.renameTo(cacheFile);
			}
			target = cacheFile;
		}
		// onSuccess reports only the prepared local path, before compression and upload; upload
		// results arrive later through UploadTask or the handler l.
		if (callback != null) {
			callback.onSuccess(target.getAbsolutePath());
		}
		// 压缩目标文件
		if (type == 1 || type == 4) {
			Bitmap bitmap;
			// Type 1 is decoded within 1080x1080 bounds; type 4 is decoded at full size.
			if (type == 1) {
				bitmap = ImageUtils.decodeFileWithinBounds(target.getAbsolutePath(), 1080, 1080);
			} else {
				bitmap = BitmapFactory.decodeFile(target.getAbsolutePath());
			}
			int rotate = ImageUtils.readExifAttribute(target.getAbsolutePath(), ExifInterface.TAG_ORIENTATION);
			if (rotate != 0 && bitmap != null) {
				bitmap = ImageUtils.rotateBitmap(bitmap, rotate);
			}
			if (bitmap != null) {
				// The bitmap is written to a sibling ".tmp" file, which replaces the target only
				// when NativeUtil.compressBitmap returns true. If the encode fails, the original file stays.
				File fileTo = new File(target.getParentFile(), target.getName() + ".tmp");
				if (NativeUtil.compressBitmap(bitmap, fileTo.getAbsolutePath())) {
					target.delete();
					fileTo.renameTo(target);
				}
				bitmap.recycle();
				System.gc();
			}
		}
		// The file that is uploaded, possibly recompressed, goes up under the key url.
		final File file = target;
		new UploadTask(this, type,file, url, l, x, callback).start();
	}

	public interface UploadCallback {
		public void onSuccess(String path);

		public void onFailure(String error);
	}

}
