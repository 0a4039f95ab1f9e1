/*
 * Inflates every layout listed in R.layout under the app theme and collects the root cause of each
 * failure, so one run reports all broken layouts together.
 */
package com.obvetro.socialgram;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A screen that can't inflate its layout for want of a view class or resource can't open. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setTheme(R.style.AppTheme);
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> failed = new ArrayList<>();
		for (Field field : R.layout.class.getFields()) {
			try {
				// The static field holds the resource id; the throwaway parent gives root layout
				// params a parent to resolve against, and false leaves views unattached.
				inflater.inflate(field.getInt(null), new FrameLayout(activity), false);
			} catch (RuntimeException e) {
				Throwable cause = e;
				// Inflation errors are wrapped, so the innermost cause names the missing class or
				// resource.
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				failed.add(field.getName() + ": " + cause);
			}
		}
		assertTrue(String.join("\n", failed), failed.isEmpty());
	}
}
