/*
 * Pairs a code with a name and a sort key computed once from StringUtil.getInitial(name), and
 * orders instances by that key with "#" pushed last.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.StringUtil;

public class CountryInfo implements Comparable<CountryInfo> {

	private String code = "";
	private String name = "";
	private String sortKey = "";
	
	public CountryInfo(String code, String name) {
		this.code = code;
		this.name = name;
		sortKey = StringUtil.getInitial(name);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getSortKey() {
		return sortKey;
	}

	@Override
	public int compareTo(CountryInfo another) {
		String itemKey1 = another.sortKey;
		String itemKey2 = this.sortKey;
		
		// Either "#" key becomes "ZZ" before comparing, so it sorts after keys like "A" or "Z";
		// e.g. "#" against "B" compares "ZZ" to "B" and returns 1.
		if(this.sortKey.equals("#") ) {
			itemKey2 = "ZZ";
		}
		
		if(itemKey1.equals("#")) {
			itemKey1 = "ZZ";
		}
		
		return itemKey2.compareTo(itemKey1) > 0 ? 1 : (itemKey2.compareTo(itemKey1) < 0 ? -1 : 0);  
	}
}
