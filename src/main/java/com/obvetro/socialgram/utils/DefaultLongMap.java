/*
 * Fallback values for PrefManager.getLong: userId and cache_clear start at -1, and the other three
 * keys start at 0.
 */
package com.obvetro.socialgram.utils;

import java.util.HashMap;

class DefaultLongMap extends HashMap<String, Long> {
	DefaultLongMap() {
		put("userId", -1l);
		put("cache_clear", -1l);
		put("system", 0l);
		put("birthday", 0l);
		put("KEY_LON_COMM_LAST_SHOWTIME", 0l);
	}
}
