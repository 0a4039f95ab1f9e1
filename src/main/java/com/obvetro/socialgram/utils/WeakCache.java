/*
 * A process-wide map from string keys to weakly held objects. get returns null once an object has
 * been collected or if it was never stored. remove clears the reference, deletes the entry and
 * requests a GC.
 */
package com.obvetro.socialgram.utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WeakCache {
	private static WeakCache instance;
	private Map<String,WeakReference<Object>> cache = new HashMap<String,WeakReference<Object>>();
	public static WeakCache getInstance(){
		if(instance==null){
			synchronized(WeakCache.class){
				if(instance==null){
					instance=new WeakCache();
				}
			}
		}
		return instance;
	}
	public void put(String key,Object obj){
		WeakReference<Object> r=new WeakReference<Object>(obj);
		cache.put(key, r);
	}
	/**
	 * Entries whose objects were collected stay in the map until they are removed or overwritten.
	 */
	public Object get(String key){
		Object rs=null;
		WeakReference<Object> r=cache.get(key);
		if(r!=null){
			rs=r.get();
		}
		return rs;
	}
	public void remove(String key){
		WeakReference<Object> r=cache.get(key);
		if(r!=null){
			r.clear();
			cache.remove(key);
		}
		System.gc();
	}
}
