package com.obvetro.socialgram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.obvetro.socialgram.AppHost;
import com.obvetro.socialgram.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: from the launcher to the screen a new install and a returning user see. It
 * prints each screen's texts and saves its picture under target/start (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	@Test
	public void newInstallGoesThroughWelcomeToPhoneNumber() {
		AppHost host = AppHost.start();
		AppHost.show(host.launch(), "1-launch");
		Activity welcome = host.follow(10000);
		assertNotNull(welcome);
		assertEquals(WelcomeActivity.class, welcome.getClass());
		AppHost.show(welcome, "2-welcome");
		welcome.findViewById(R.id.tv_open).performClick();
		Activity next = host.follow(5000);
		assertNotNull(next);
		assertEquals(IPNumActivity.class, next.getClass());
		AppHost.show(next, "3-phone-number");
	}

	@Test
	public void loggedInUserGoesToMainTabs() {
		AppHost host = AppHost.start();
		host.register("13800000001", "secret1", "Lina", 2);
		host.launch();
		Activity main = host.follow(10000);
		assertNotNull(main);
		assertEquals(NeonActivity.class, main.getClass());
		host.runUntil(() -> false, 3000);
		// the centre slot of the five tabs is the publish button's room: laid out but not shown
		assertEquals(View.INVISIBLE, ((NeonActivity) main).tabHost.getTabWidget().getChildTabViewAt(2).getVisibility());
		AppHost.show(main, "4-main-tabs");
	}
}
