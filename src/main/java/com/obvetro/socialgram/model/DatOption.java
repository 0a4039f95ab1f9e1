package com.obvetro.socialgram.model;

import java.io.Serializable;

/**
 * One choice of a nature-test question: its index ("A", "B", ...) and its text.
 */
public class DatOption implements Serializable {
	private String index;
	private String content;

	public DatOption(String index, String content) {
		this.index = index;
		this.content = content;
	}

	public String getIndex() {
		return index;
	}

	public String getContent() {
		return content;
	}
}
