package com.obvetro.socialgram.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obvetro.socialgram.ui.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Files of the app. Cache files live in the (external, else internal) cache folder, internal
 * files in the files folder, external files in the app's external files folder. A file is
 * dir/name[.ext]; with hashName the name (a url) is replaced by CryptoUtil.hash of it, which is
 * how the image loader names its "media" entries (url.0, url.0.tmp).
 */
public class FileUtil {
	/** Recorded video pieces waiting to be joined. */
	public static final String VIDEO_COMBINE_DIR = "combine";

	private static final Random RANDOM = new Random();

	public static File getCacheDir(String dir) {
		File base = MyApplication.getAppContext().getExternalCacheDir();
		if (base == null) {
			base = MyApplication.getAppContext().getCacheDir();
		}
		return makeDir(new File(base, dir));
	}

	public static File getCacheFile(String dir, String name, String ext, boolean hashName) {
		return new File(getCacheDir(dir), fileName(name, ext, hashName));
	}

	public static File getInternalFile(String dir, String name, String ext, boolean hashName) {
		File folder = makeDir(new File(MyApplication.getAppContext().getFilesDir(), dir));
		return new File(folder, fileName(name, ext, hashName));
	}

	public static File getExternalDir(String dir) {
		File folder = MyApplication.getAppContext().getExternalFilesDir(dir);
		if (folder == null) {
			folder = new File(MyApplication.getAppContext().getFilesDir(), dir);
		}
		return makeDir(folder);
	}

	public static File getExternalFile(String dir, String name, String ext, boolean hashName) {
		return new File(getExternalDir(dir), fileName(name, ext, hashName));
	}

	private static File makeDir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private static String fileName(String name, String ext, boolean hashName) {
		String result = hashName ? CryptoUtil.hash(name) : name;
		return TextUtils.isEmpty(ext) ? result : result + "." + ext;
	}

	/**
	 * The upload key of a chat (1), moment (2), profile (3) or video-intro (4) file:
	 * category/userId/time_index_random[.ext].
	 */
	public static String generateFileName(int category, int index, String ext) {
		long userId = PrefManager.getInstance().getLong("userId");
		String name = category + "/" + userId + "/" + System.currentTimeMillis() + "_" + index + "_"
				+ (1000 + RANDOM.nextInt(9000));
		return TextUtils.isEmpty(ext) ? name : name + "." + ext;
	}

	/**
	 * Cached server answers (account, system params, feeds...) stored by name.
	 */
	public static boolean saveString(String content, String name) {
		try {
			writeBytes(content.getBytes(StandardCharsets.UTF_8), getInternalFile("json", name, "", false));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * "" when nothing was saved under the name.
	 */
	public static String readString(String name) {
		File file = getInternalFile("json", name, "", false);
		if (!file.exists()) {
			return "";
		}
		try {
			return new String(readBytes(file), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean writeObject(Object object, File file) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(object);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * null when the file is missing or unreadable.
	 */
	public static Object readObject(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns "" when saved, else the error text.
	 */
	public static String saveBitmap(Bitmap.CompressFormat format, Bitmap bitmap, String path) {
		if (bitmap == null) {
			return "bitmap is null";
		}
		File file = new File(path);
		makeDir(file.getParentFile());
		try (OutputStream out = new FileOutputStream(file)) {
			if (!bitmap.compress(format, 100, out)) {
				return "compress failed";
			}
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return String.valueOf(e.getMessage());
		}
	}

	public static boolean copyFile(String from, String to) {
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	private static void writeBytes(byte[] data, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	private static byte[] readBytes(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return data;
		}
	}
}
