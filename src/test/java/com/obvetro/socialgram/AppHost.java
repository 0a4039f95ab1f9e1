package com.obvetro.socialgram;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetro.socialgram.service.HandleService;
import com.obvetro.socialgram.service.IMService;
import com.obvetro.socialgram.service.MSGService;
import com.obvetro.socialgram.service.PositionService;
import com.obvetro.socialgram.service.ShareService;
import com.obvetro.socialgram.standin.StandInServers;
import com.obvetro.socialgram.ui.LaunchActivity;
import com.obvetro.socialgram.model.IFRegister;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.CryptoUtil;
import com.obvetro.socialgram.utils.PrefManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would under Robolectric: the stand-in servers on 127.0.0.1 and the
 * settings that point the app at them, the launcher intent, the services the code starts or binds,
 * the activities it starts, and the main looper with the clock moving on while the app's own
 * threads talk to the servers.
 */
public final class AppHost {

	/** The services the code binds: created as a bound service is, their binders handed on. */
	private static final Class<?>[] BOUND = { PositionService.class, HandleService.class, IMService.class,
			MSGService.class, ShareService.class };

	public final Application app;
	public final Map<String, String> settings;
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private boolean bound;
	/** An exception no thread of the app caught: on a device the process dies with it. */
	private static volatile Throwable crash;

	private AppHost() {
		app = RuntimeEnvironment.getApplication();
		// A thread left from the test before may have built PrefManager again over its application.
		reset();
		// The device plays any sound or video it is given: a second long, prepared at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Its storage is mounted, as on a phone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settings = StandInServers.start();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
		for (Map.Entry<String, String> entry : settings.entrySet()) {
			if (entry.getKey().equals("import")) {
				editor.putInt(entry.getKey(), Integer.parseInt(entry.getValue()));
			} else {
				editor.putString(entry.getKey(), entry.getValue());
			}
		}
		editor.commit();
		// The app's crash handler ends the process; here the crash fails the test instead.
		crash = null;
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crash = error);
	}

	/**
	 * Creates the services the code binds, as the first bind does on a device (so after any
	 * sign-up: the IM service logs in as the user of that moment), and hands their binders on.
	 */
	private void bindServices() {
		if (bound) {
			return;
		}
		bound = true;
		ShadowApplication shadowApp = shadowOf(app);
		for (Class<?> type : BOUND) {
			ServiceController<? extends Service> controller = service(type);
			IBinder binder = controller.get().onBind(new Intent(app, type));
			shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
					new ComponentName(app, type), binder);
		}
	}

	/** Points a new app at the stand-in servers. Call it first in each test. */
	public static AppHost start() {
		return new AppHost();
	}

	/**
	 * The app keeps PrefManager as a process-wide singleton over the application it first saw; each
	 * test has a new application, so the next one must build its own.
	 */
	public static void reset() {
		try {
			Field instance = PrefManager.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A user who signed up earlier on this install: the number gets its code from the stand-in
	 * server, and the app's own sign-up call stores the login as it does after registering.
	 */
	public long register(String number, String password, String nick, int sex) {
		ConnectUtil connect = ConnectUtil.getInstance();
		connect.getVerifyCode(number, "86");
		connect.verifySmsCode(number, StandInServers.backend().smsCode(number, "86"), "86");
		String result = connect.register(new IFRegister(number, "86", sex, 631152000L,
				CryptoUtil.encrypt(password).replaceAll("\r|\n", ""), nick, 39.9, 116.4, "", "", "", ""));
		if (!result.contains("\"code\":\"0\"")) {
			throw new IllegalStateException(result);
		}
		PrefManager.getInstance().setInt("lastest_show_welcome_version", 5);
		return PrefManager.getInstance().getLong("userId");
	}

	/** A new install's or returning user's tap on the launcher icon. */
	public LaunchActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(app, LaunchActivity.class.getName());
		bindServices();
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, intent);
		activities.add(controller);
		controller.setup();
		return controller.get();
	}

	/**
	 * Opens the activity the app asked for last, as Android does; null when it asked for none. The
	 * system's own screens it asks for, with no component (permission requests), pass by.
	 */
	public Activity next() {
		Intent intent = nextStarted();
		return intent == null ? null : open(intent);
	}

	private Intent nextStarted() {
		Intent intent;
		do {
			intent = shadowOf(app).getNextStartedActivity();
		} while (intent != null && intent.getComponent() == null);
		return intent;
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			bindServices();
			ActivityController<T> controller = Robolectric.buildActivity(type, intent);
			activities.add(controller);
			controller.setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lets the app run until the condition holds or the time is up: starts the services it asked
	 * for, runs the main looper with the clock moving, and gives its threads real time.
	 */
	public boolean runUntil(BooleanSupplier condition, long millis) {
		long end = System.nanoTime() / 1000000 + millis;
		while (true) {
			startServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (crash != null) {
				throw new AssertionError("the app crashed", crash);
			}
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.nanoTime() / 1000000 > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Runs until the app asks for another activity, then opens it. */
	public Activity follow(long millis) {
		Intent[] next = new Intent[1];
		runUntil(() -> (next[0] = nextStarted()) != null, millis);
		return next[0] == null ? null : open(next[0]);
	}

	/** The user has allowed the location the main tabs ask for: called by the tests that want it. */
	public static void allowLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** A tap on the main screen's tab (0 nearby ... 4 me), on its view in the TabWidget. */
	public static void tapTab(Activity main, int index) {
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
	}

	/**
	 * Hands the result of an activity that finished (or finishes within five seconds) back to the
	 * activity that started it, as Android does.
	 */
	public void returnResult(Activity child, Activity caller) {
		if (!child.isFinishing() && !runUntil(child::isFinishing, 5000)) {
			throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
		}
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** A photo of one colour in the device's storage, as the camera left it: PNG or JPEG by its name. */
	public File photo(String name, int width, int height) throws IOException {
		File file = new File(app.getExternalFilesDir(null), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 80));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The text of the app's last toast (its R.id.tv_message); null when none was shown. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_message)).getText().toString();
	}

	private void startServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<?> type = Class.forName(intent.getComponent().getClassName());
				service(type).withIntent(intent).startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private ServiceController<? extends Service> service(Class<?> type) {
		ServiceController<? extends Service> controller = services.get(type);
		if (controller == null) {
			controller = Robolectric.buildService((Class<? extends Service>) type, new Intent(app, type));
			controller.create();
			services.put(type, controller);
		}
		return controller;
	}

	/** The texts a user sees on the activity's window, in order. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts a user sees under a view (a dialog's window, a list row), in order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Prints the screen's visible texts and saves its picture as target/start/NAME.png. */
	public static void show(Activity activity, String name) {
		try {
			File file = snapshot(activity, new File(System.getProperty("start.dir", "target/start"), name + ".png"));
			System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		for (String text : texts(activity)) {
			System.out.println("   " + text);
		}
	}

	/** A file on the media host, by the key the app stored. */
	public byte[] download(String key) throws Exception {
		String url = key.startsWith("http") ? key : settings.get("userResdomain") + key;
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static File snapshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = Math.max(root.getWidth(), 1);
		int height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
