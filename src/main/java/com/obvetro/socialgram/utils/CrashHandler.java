/*
 * Installs a process-wide uncaught exception handler that writes a plain-text crash report into a
 * crash folder under the package name on external storage, then exits the process. init must run
 * first. It records the context and the previous default handler, which runs only when the report
 * is not handled. saveCrashLog prunes files through deleteOldLogs before writing
 * crash-<millis>.txt. buildCrashReport is static, so it works without the handler.
 */
package com.obvetro.socialgram.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.ui.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static String crashDir;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;

		crashDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + context.getPackageName() + File.separator
				+ "crash";

		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The previous handler runs only when handleException returns false; either way the
		// process then exits with status 0.
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
			
		}
		System.exit(0);
	}

	public boolean handleException(Throwable e) {
		// Without init the context is null, so nothing is saved and the previous handler takes
		// over.
		if (e == null || context == null) {
			return false;
		}

		String report = buildCrashReport(e);
		saveCrashLog(report);

		return true;
	}

	/**
	 * Uses the application context, not the one given to init. Returns the written file, or null
	 * when storage is not mounted or the write fails.
	 */
	public static File saveCrashLog(String crashReport) {
		Context context = MyApplication.getAppContext();
		deleteOldLogs(context);

		String fileName = "crash" + "-" + System.currentTimeMillis() + ".txt";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				// The directory is rebuilt here, so a save does not depend on init having set
				// crashDir.
				crashDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ context.getPackageName()
						+ File.separator
						+ "crash";
				File dir = new File(crashDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(dir, fileName);
				FileOutputStream fos = new FileOutputStream(file);
				// finally closes the stream even when the write throws; the outer catch then
				// prints the error and the method returns null.
				try {
					fos.write(crashReport.toString().getBytes());
				} finally {
					fos.close();
				}

				return file;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 删除今天之前的错误日志
	 * 
	 * @param context
	 */
	public static void deleteOldLogs(Context context) {
		String dir = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + context.getPackageName() + File.separator
					+ "crash";
		} else {
			dir = "";
		}
		// Unmounted storage leaves dir empty and skips the cleanup.
		if (!TextUtils.isEmpty(dir)) {
			File f = new File(dir);
			if (f.exists()) {
				File[] list = f.listFiles();
				List<Integer> l = new ArrayList<Integer>();
				int tempId;
				// Files not named crash-<digits>.txt are deleted as well; matching ones go when
				// LogWriter.daysBetween of their timestamp and now is at least 1. Indices are
				// collected first and deleted in a second pass.
				for (int i = 0; i < list.length; i++) {
					String fn = list[i].getName();
					if (StringUtil.matches2(
							"crash" + "-" + "\\d+" + ".txt", fn)) {
						int ii = fn.indexOf("-") + 1;
						String timeString = fn.substring(ii, fn.indexOf("."));
						long timeFormd = Long.parseLong(timeString);
						int daysBetween = LogWriter.daysBetween(
								new Date(timeFormd), new Date(System
										.currentTimeMillis()));
						if (daysBetween >= 1) {
							l.add(i);
						}
					} else {
						l.add(i);
					}
				}

				for (int i = 0; i < l.size(); i++) {
					tempId = l.get(i);
					list[tempId].delete();
				}
			}
		}
	}

	public static String buildCrashReport(Throwable ex) {
		PackageInfo pi = getPackageInfo2(MyApplication.getAppContext());
		StringBuffer sb = new StringBuffer();
		sb.append("程序名称: " + MyApplication.getAppContext().getText(R.string.app_name)
				+ "\n");
		// getPackageInfo2 never returns null, so when the lookup fails this prints a null name and
		// code 0.
		sb.append("程序版本: " + pi.versionName + "(" + pi.versionCode + ")\n");
		sb.append("安卓版本: " + Build.VERSION.RELEASE + "(" + Build.MODEL + ")\n");
		sb.append("错误信息: " + ex.getMessage() + "\n");
		// The frames are listed first; the printed trace below adds the exception class and any
		// cause chain.
		StackTraceElement[] stackTrace = ex.getStackTrace();
		for (int i = 0; i < stackTrace.length; i++) {
			sb.append(stackTrace[i].toString() + "\n");
		}
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer, true);
		ex.printStackTrace(printWriter);
        sb.append(writer.toString());
		
		return sb.toString();
	}

	private static PackageInfo getPackageInfo2(Context context) {
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (pi == null) {
			pi = new PackageInfo();
		}
		return pi;
	}
}
