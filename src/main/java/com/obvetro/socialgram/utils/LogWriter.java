package com.obvetro.socialgram.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;

/**
 * Collects the Logger2 lines into a daily file under the "log" folder while the user allows error
 * reports (pref KEY_BOL_SEND_ERROR): enabled is set by MyApplication, start and stop open and close
 * the file.
 */
public class LogWriter {
	public static boolean enabled = false;

	private static LogWriter instance;
	private final Context context;
	private PrintWriter writer;

	private LogWriter(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized LogWriter getInstance(Context context) {
		if (instance == null) {
			instance = new LogWriter(context);
		}
		return instance;
	}

	public synchronized void start() {
		if (writer != null) {
			return;
		}
		File dir = new File(context.getFilesDir(), "log");
		dir.mkdirs();
		String name = "log-" + DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd") + ".txt";
		try {
			writer = new PrintWriter(new FileWriter(new File(dir, name), true), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void stop() {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}

	static void write(String tag, String msg, Throwable t) {
		LogWriter w = instance;
		if (!enabled || w == null) {
			return;
		}
		synchronized (w) {
			if (w.writer != null) {
				w.writer.println(DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + " " + tag + " " + msg);
				if (t != null) {
					w.writer.println(Log.getStackTraceString(t));
				}
			}
		}
	}

	/**
	 * Calendar days from start to end in the device zone, so two times on different days count at
	 * least one.
	 */
	public static int daysBetween(Date start, Date end) {
		return (int) Math.round((startOfDay(end) - startOfDay(start)) / (24 * 60 * 60 * 1000d));
	}

	private static long startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
