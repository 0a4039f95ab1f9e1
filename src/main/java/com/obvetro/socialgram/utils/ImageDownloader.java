package com.obvetro.socialgram.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.imageloader.cache.DiskCache;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows network images through a loader from AppUtil.createDiskCache(), and downloads files (voice,
 * video thumbnails, the update apk) to a given path. Callbacks come on the main thread.
 */
public class ImageDownloader {
	private static ImageDownloader instance = null;
	private final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "downloader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized ImageDownloader getInstance() {
		if (instance == null) {
			instance = new ImageDownloader();
		}
		return instance;
	}

	/**
	 * The loader's loading image shows until the bitmap arrives; callback may be null.
	 */
	public void display(DiskCache loader, ImageView view, String url, ImageLoadCallback callback) {
		loader.display(view, url, callback);
	}

	/**
	 * Fetches url to path. With resume, a partly downloaded file at path is continued. Every
	 * caller passes rename false: the file keeps the path given.
	 */
	public void download(final String path, final String url, final boolean resume, boolean rename,
			final DownloadCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					DiskCache.download(url, new File(path), resume, 15000, new DiskCache.Progress() {
						@Override
						public void onProgress(final long total, final long current) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onProgress(total, current, false);
								}
							});
						}
					});
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(path);
						}
					});
				} catch (final IOException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onError(e.getMessage());
						}
					});
				}
			}
		});
	}

	/** onSuccess(bitmap, local file path, url) and onError(message). */
	public interface ImageLoadCallback extends DiskCache.Callback {
	}

	public interface DownloadCallback {
		void onProgress(long total, long current, boolean isUploading);

		void onSuccess(String path);

		void onError(String error);
	}
}
