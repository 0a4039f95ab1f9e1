package com.obvetro.socialgram.utils.media;

/**
 * Stand-in for the CGE engine's shared filter context: the stand-in filters keep no state in it,
 * so reset() has nothing to clear.
 */
public class FilterContext {
	private static final FilterContext instance = new FilterContext();

	public static FilterContext getInstance() {
		return instance;
	}

	public void reset() {
	}
}
