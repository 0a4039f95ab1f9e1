package com.imageloader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the image loader library the app was built with (named com.b.a.a_2 and, by other
 * files, under four other "DiskCache" names): loads an image URL into an ImageView over
 * HttpURLConnection, with a disk cache under the directory given (the app's cache dir) and a
 * memory cache. An entry of key K is the file "name(K).0"; a file placed at "name(K).0.tmp" becomes
 * the entry on refresh(K).
 */
public class DiskCache {

	/** Names the cache file of a URL. */
	public interface FileNameGenerator {
		String generate(String url);
	}

	/** Result of display(): the bitmap, its cache file and the URL; or an error text. */
	public interface Callback {
		void onSuccess(Bitmap bitmap, String path, String url);

		void onError(String error);
	}

	/** Progress of download(): bytes so far of total (-1 when unknown). */
	public interface Progress {
		void onProgress(long total, long current);
	}

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "image-loader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 << 20)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The URL each view waits for, so a recycled view only shows its latest request. */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private final Context context;
	private final File cacheDir;
	private int timeout = 15000;
	private boolean showOriginal = true;
	private boolean diskCacheEnabled = true;
	private boolean cacheEnabled = true;
	private boolean circular;
	private FileNameGenerator nameGenerator;
	private Drawable loadingDrawable;
	private Drawable failedDrawable;
	private volatile boolean released;

	public DiskCache(Context context, String cacheDir) {
		this.context = context;
		this.cacheDir = new File(cacheDir);
		this.cacheDir.mkdirs();
	}

	/** Connect and read timeout of a fetch, in ms. */
	public void setTimeout(int millis) {
		timeout = millis;
	}

	/** false: images are decoded down to the view's (else the screen's) size. */
	public void setShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}

	public void setFileNameGenerator(FileNameGenerator generator) {
		nameGenerator = generator;
	}

	/** false: the cached file is not used; each display fetches the image anew. */
	public void setDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	/** false: nothing is kept in or taken from memory. */
	public void setCacheEnabled(boolean enabled) {
		cacheEnabled = enabled;
	}

	/** true: images are cut to a circle (avatars). */
	public void setCircular(boolean circular) {
		this.circular = circular;
	}

	public void setLoadingDrawable(Drawable drawable) {
		loadingDrawable = drawable;
	}

	public void setLoadingBitmap(Bitmap bitmap) {
		loadingDrawable = new BitmapDrawable(context.getResources(), bitmap);
	}

	public void setFailedDrawable(Drawable drawable) {
		failedDrawable = drawable;
	}

	public void setFailedBitmap(Bitmap bitmap) {
		failedDrawable = new BitmapDrawable(context.getResources(), bitmap);
	}

	/** Loads still running for this instance show nothing and call back nothing. */
	public void release() {
		released = true;
	}

	/** A file placed at the entry's ".0.tmp" path becomes the entry; the memory copy is dropped. */
	public void refresh(String key) {
		File tmp = new File(cacheDir, fileName(key) + ".0.tmp");
		File entry = new File(cacheDir, fileName(key) + ".0");
		if (tmp.length() > 0) {
			entry.delete();
			tmp.renameTo(entry);
		}
		clearMemory(key);
	}

	/** Drops the memory copy of a URL (its view was recycled). */
	public void clearMemory(String url) {
		MEMORY.remove(url);
		MEMORY.remove(url + "#circle");
	}

	/** The cache file of a URL, or null when it is not cached. */
	public File getCachedFile(String url) {
		File entry = new File(cacheDir, fileName(url) + ".0");
		return entry.length() > 0 ? entry : null;
	}

	/** The factor that w×h is divided by to fit in maxW×maxH, keeping its aspect. */
	public static float scaleRatio(int w, int h, int maxW, int maxH) {
		return Math.max(w / (float) maxW, h / (float) maxH);
	}

	public void display(final ImageView view, final String url, final Callback callback) {
		final String memoryKey = circular ? url + "#circle" : url;
		Bitmap bitmap = cacheEnabled && url != null ? MEMORY.get(memoryKey) : null;
		synchronized (PENDING) {
			PENDING.put(view, url);
		}
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			if (callback != null) {
				File file = getCachedFile(url);
				callback.onSuccess(bitmap, file == null ? null : file.getAbsolutePath(), url);
			}
			return;
		}
		if (loadingDrawable != null) {
			view.setImageDrawable(loadingDrawable);
		}
		final int maxW = showOriginal ? 0 : Math.max(view.getWidth(), context.getResources().getDisplayMetrics().widthPixels);
		final int maxH = showOriginal ? 0 : Math.max(view.getHeight(), context.getResources().getDisplayMetrics().heightPixels);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap result = null;
				String error = null;
				File file = null;
				try {
					if (url == null || url.isEmpty()) {
						throw new IOException("no url");
					}
					file = new File(cacheDir, fileName(url) + ".0");
					if (!diskCacheEnabled || file.length() == 0) {
						File tmp = new File(cacheDir, fileName(url) + ".0.tmp");
						download(url, tmp, false, timeout, null);
						file.delete();
						tmp.renameTo(file);
					}
					result = decode(file.getAbsolutePath(), maxW, maxH);
					if (result == null) {
						throw new IOException("not an image: " + url);
					}
					if (circular) {
						result = toCircle(result);
					}
					if (cacheEnabled) {
						MEMORY.put(memoryKey, result);
					}
				} catch (IOException e) {
					error = e.getMessage();
				}
				final Bitmap bitmap = result;
				final String message = error;
				final String path = file == null ? null : file.getAbsolutePath();
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						synchronized (PENDING) {
							if (released || url != PENDING.get(view)) {
								return;
							}
							PENDING.remove(view);
						}
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
							if (callback != null) {
								callback.onSuccess(bitmap, path, url);
							}
						} else {
							if (failedDrawable != null) {
								view.setImageDrawable(failedDrawable);
							}
							if (callback != null) {
								callback.onError(message);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Fetches url into target. With resume, a partly written target is continued by a Range
	 * request. Throws on a failed fetch; the file is then left as far as it came.
	 */
	public static void download(String url, File target, boolean resume, int timeout, Progress progress)
			throws IOException {
		long start = resume && target.exists() ? target.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		if (start > 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-");
		}
		try {
			int code = conn.getResponseCode();
			if (code == 416 && start > 0) {
				return; // the file is complete
			}
			if (code != 200 && code != 206) {
				throw new IOException("HTTP " + code + ": " + url);
			}
			if (code == 200) {
				start = 0;
			}
			long total = conn.getContentLengthLong();
			total = total < 0 ? -1 : total + start;
			target.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target, start > 0);
			try {
				byte[] buffer = new byte[8192];
				long current = start;
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					current += n;
					if (progress != null) {
						progress.onProgress(total, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private String fileName(String url) {
		if (nameGenerator != null) {
			return nameGenerator.generate(url);
		}
		try {
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b));
			}
			return name.toString();
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	private static Bitmap decode(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		if (maxW > 0 && maxH > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			while (opts.outWidth / (opts.inSampleSize * 2) >= maxW && opts.outHeight / (opts.inSampleSize * 2) >= maxH) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	private static Bitmap toCircle(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}
}
