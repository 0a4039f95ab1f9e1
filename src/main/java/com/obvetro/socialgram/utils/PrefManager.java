/*
 * Process-wide wrapper over the app's default SharedPreferences, with typed getters and setters
 * keyed by string. Each getter checks the matching Default*Map. A key listed there returns the
 * stored value or that map's default. A key not listed returns a fixed fallback ("", 0, 0L, false
 * or 0f) without reading storage, even if a value was saved under it. Every setter and remove
 * commits synchronously before returning.
 */
package com.obvetro.socialgram.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obvetro.socialgram.ui.MyApplication;

import java.util.HashMap;

public class PrefManager {
	private static PrefManager instance = null;
	final private static HashMap<String, String> stringDefaults = new DefaultStringMap();
	final private static HashMap<String, Integer> intDefaults = new DefaultIntMap();
	final private static HashMap<String, Long> longDefaults = new DefaultLongMap();
	final private static HashMap<String, Boolean> booleanDefaults = new DefaultBooleanMap();
	final private static HashMap<String, Float> floatDefaults = new DefaultFloatMap();

	private SharedPreferences prefs;

	/**
	 * Creates the single instance lazily on the first call; the constructor reads
	 * MyApplication.getAppContext at that moment.
	 */
	public static PrefManager getInstance() {
		if (instance == null) {
			instance = new PrefManager();
		}
		return instance;
	}

	private PrefManager() {
		prefs = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.getAppContext());
	}

	public void setString(String indentifier, String data) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(indentifier, data);
		// commit writes before returning, so a following get sees the new value.
		editor.commit();
	}

	public String getString(String indentifier) {
		if (stringDefaults.containsKey(indentifier)) {
			return prefs.getString(indentifier, stringDefaults.get(indentifier));
		} else {
			return "";
		}
	}

	public void setInt(String indentifier, int data) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(indentifier, data);
		editor.commit();
	}

	public int getInt(String indentifier) {
		if (intDefaults.containsKey(indentifier)) {
			// For example, getInt("maxAge") with nothing stored gives 50, and after
			// setInt("maxAge", 40) it gives 40.
			return prefs.getInt(indentifier, intDefaults.get(indentifier));
		} else {
			// A key missing from DefaultIntMap always gives 0: after setInt("foo", 5),
			// getInt("foo") still returns 0.
			return 0;
		}
	}

	public void setLong(String indentifier, long data) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(indentifier, data);
		editor.commit();
	}

	public long getLong(String indentifier) {
		if (longDefaults.containsKey(indentifier)) {
			return prefs.getLong(indentifier, longDefaults.get(indentifier));
		} else {
			return 0;
		}
	}

	public void setBoolean(String indentifier, Boolean data) {
		SharedPreferences.Editor editor = prefs.edit();
		// data must not be null, because it is unboxed for putBoolean's primitive parameter.
		editor.putBoolean(indentifier, data);
		editor.commit();
	}

	public Boolean getBoolean(String indentifier) {
		if (booleanDefaults.containsKey(indentifier)) {
			return prefs.getBoolean(indentifier,
					booleanDefaults.get(indentifier));
		} else {
			return false;
		}
	}

	public void setFloat(String indentifier, Float data) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(indentifier, data);
		editor.commit();
	}

	public Float getFloat(String indentifier) {
		if (floatDefaults.containsKey(indentifier)) {
			return prefs.getFloat(indentifier, floatDefaults.get(indentifier));
		} else {
			return 0f;
		}
	}

	public void remove(String indentifier) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(indentifier);
		editor.commit();
	}

}
