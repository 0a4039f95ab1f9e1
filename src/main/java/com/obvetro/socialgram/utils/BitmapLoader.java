/*
 * Loads bitmaps for a path and target size through a singleton. It checks an in-memory LRU cache
 * first and, on a miss, queues a LoadTask on its pool; the task later fills the cache and reports
 * through LoadCallback. Both sides build the key as path_width_height. A task only decodes paths
 * registered with addValidPath, so removing a path drops queued work for it. release() empties the
 * cache and clears the singleton.
 */
package com.obvetro.socialgram.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapLoader {
	private static volatile BitmapLoader instance = null;
	/**
	 * With an unbounded queue the pool never grows past its 2 core threads, so at most two loads
	 * run at once and the rest wait in order.
	 */
	ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 5, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	LruCache<String, Bitmap> memoryCache;
	ArrayList<String> validPaths;
	
	public interface LoadCallback {
		void onLoaded(Bitmap bitmap, String path, Object... args);
	}
	
	private BitmapLoader() {
		// a tenth of the heap, measured in KB
		int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024); 
		// Example: a 256 MB heap gives 262144 KB and a 26214 KB cache; BitmapLruCache weighs
		// entries in KB to match.
		int cacheSize = maxMemory / 10;
		 
		memoryCache = new BitmapLruCache(this, cacheSize);
		validPaths = new ArrayList<String>();
	}
	
	public void trimCache() {
		memoryCache.evictAll();
		// Until something resizes it again, the limit stays at 1 KB, so most later puts are
		// evicted at once.
		memoryCache.resize(1);
	}
	
	public void release() {
		memoryCache.evictAll();
		memoryCache = null;
		instance = null;
	}
	
	public static BitmapLoader getInstance() {
		if (instance == null) {
			synchronized (BitmapLoader.class) {
				if (instance == null) {
					instance = new BitmapLoader();
				}
			}
		}
		
		return instance;
	}

	/**
	 * Returns the cached bitmap at once, or null after queuing a load, in which case the callback
	 * fires later on a pool thread.
	 */
	public Bitmap load(boolean isVideo, String path, int width, int height, LoadCallback myCallback, Object...args) {
		Bitmap bitmap = getFromCache(path, width, height);
		if (bitmap == null) {
			submit(isVideo, path, width, height, myCallback, args);
		}
		return bitmap;
	}

	private void submit(boolean isVideo, String path, int width, int height, LoadCallback myCallback, Object...args) throws OutOfMemoryError {
		executor.execute(new LoadTask(this, path, isVideo, width, height, myCallback, args));
	}

	/**
	 * Example: a 400x300 bitmap with size 300 gives x=50, y=0 and a 300x300 copy from the middle,
	 * and the input is recycled; on out-of-memory the input comes back uncropped.
	 */
	public static Bitmap cropCenter(Bitmap bitmap, int size) {
		if (bitmap == null || size <= 0) {
			return null;
		}
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int x = (width - size) / 2;
		int y = (height - size) / 2;
		if (x != 0 || y != 0 || width > size || height > size) {
			Bitmap bitmap2 = null;
			try {
				bitmap2 = Bitmap.createBitmap(bitmap, x, y, size, size);
			} catch (OutOfMemoryError e) {
				return bitmap;
			}
			try {
				bitmap.recycle();
			} catch (OutOfMemoryError e) {
				return bitmap2;
			}
			bitmap = bitmap2;
		}
		return bitmap;
	}
	
	int calcSampleSize(BitmapFactory.Options options, int width, int height) {
		int inSampleSize = 1;
		if (options != null) {
			// Example: a 4000x3000 source for 200x200 gives ratios 20 and 15, so 20 is used; a
			// source smaller than the target floors to 1.
			int widthRatio = (int)((float)options.outWidth / width);
			int heightRatio = (int)((float)options.outHeight / height);
			if (widthRatio > heightRatio) {
				inSampleSize = widthRatio;
			} else {
				inSampleSize = heightRatio;
			}
			if (inSampleSize < 1) inSampleSize = 1;
		}
		return inSampleSize;
	}
	
	private Bitmap getFromCache(String path, int width, int height) {
		return memoryCache.get(path + "_" + width + "_" + height);
	}
	
	public void addValidPath(String path) {
		validPaths.add(path);
	}
	
	public void removeValidPath(String path) {
		validPaths.remove(path);
	}
	
}
