package com.obvetro.socialgram;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow puts the tab indicators beside the TabWidget instead of in it,
 * and keeps the specs' indicators to itself, so tabs bound through TabWidget (NeonActivity's TabManager) get no clicks. This shadow, with no
 * methods of its own, takes its place: the framework's TabHost runs as on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The same for its tab specs, which keep their indicators. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
