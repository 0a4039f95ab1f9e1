/*
 * Fallback values for PrefManager.getFloat; all three keys default to -1f.
 */
package com.obvetro.socialgram.utils;

import java.util.HashMap;

class DefaultFloatMap extends HashMap<String, Float> {
	DefaultFloatMap() {
		put("lat", -1f);
		put("lon", -1f);
		put("KEY_FLO_HINT_INFO", -1f);
	}
}
