package com.pelneren.tytraffic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelneren.tytraffic.activity.FlowTipActivity;
import com.pelneren.tytraffic.activity.mainActivity;

import com.ixvelor.helper.DataBaseHelper;
import com.pelneren.tytraffic.util.Constant;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * The host's part, shared by AppStart and the tests: the stand-in server behind the proxy setting,
 * the phone's state (a GPS fix, a mounted SD card, the SIM's ids), and starting activities as
 * Android would.
 */
public class AppHost {
	/**
	 * The SIM's subscriber id. Records must carry it, and the tests check that log lines leave it
	 * out.
	 */
	public static final String IMSI = "460030571000001";
	/**
	 * The GPS fix every new process starts with, unless a test moves it.
	 */
	public static final double LATITUDE = 30.2741;
	public static final double LONGITUDE = 120.1551;

	/**
	 * A new process for the app: the stand-in server started behind the proxy setting, the app's
	 * singletons of an earlier test dropped, and the phone's state set.
	 */
	public static StandInServer server() throws Exception {
		StandInServer server = StandInServer.start();
		// Statics outlive a test in Robolectric's sandbox. Cleared so the next use builds a helper
		// for this test's application and does not reuse the last one's.
		Field db = DataBaseHelper.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
		// launch waits for this flag to turn true, so a value left from an earlier test would end
		// its wait at once.
		Constant.cityCamLoadState = false;
		Application app = RuntimeEnvironment.getApplication();
		// The app reads the SIM's ids and the location, so these permissions are granted up front.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, "android.permission.READ_PRIVILEGED_PHONE_STATE");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(IMSI);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setLine1Number("13305710001");
		setLocation(LATITUDE, LONGITUDE);
		return server;
	}

	public static void setLocation(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Timed now, as a fresh fix would be.
		fix.setTime(System.currentTimeMillis());
		// The provider is enabled too, so that a client asking it for a location gets this fix.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Runs the main looper, letting worker threads go on, until the condition holds or the time is up. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Only the main looper is run here. Worker threads go on by themselves during the
			// sleep below.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The condition is checked before the clock, so a condition that holds at the deadline
			// still returns true.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The pause gives worker threads time to post their results to the main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt is reported as a timeout.
				return false;
			}
		}
	}

	public static void idleFor(long millis) {
		// The condition never holds, so this always idles the whole time.
		idleUntil(() -> false, millis);
	}

	/** Starts the activity an intent names, as Android would: created, started and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		// The intent must name its component. Without one, getComponent is null and this throws.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, as Android would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The texts a person sees on the screen. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE hides its whole subtree, so its children are not visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views with empty text are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/**
	 * The launcher intent in, each screen the app starts followed (the user taps Yes on the
	 * traffic tip), until the main screen shows with the camera list loaded; prints each screen's
	 * texts when asked. Returns the main screen, or null.
	 */
	public static mainActivity launch(boolean print) throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// An explicit class, so that start can load the activity by name.
		launcher.setClassName(RuntimeEnvironment.getApplication(), FlowTipActivity.class.getName());
		Activity screen = start(launcher);
		show(screen, print);
		if (print) {
			System.out.println("(the user taps " + ((Button) screen.findViewById(R.id.button_yes)).getText() + ")");
		}
		screen.findViewById(R.id.button_yes).performClick();
		mainActivity main = null;
		// A 60 s cap over the whole chain of screens, not each one.
		long end = System.currentTimeMillis() + 60000;
		// The wait stops only when both the main screen has started and the camera list is loaded.
		// The main screen alone keeps it waiting.
		while (System.currentTimeMillis() < end && !(main != null && Constant.cityCamLoadState)) {
			Intent next = nextStarted();
			if (next == null) {
				// No screen is waiting to start yet, so the app's work runs before the next look.
				idleFor(100);
				continue;
			}
			// Every started intent is followed, so a screen that hands on to another leads to it.
			screen = start(next);
			show(screen, print);
			if (screen instanceof mainActivity) {
				main = (mainActivity) screen;
			}
		}
		if (main != null && print) {
			System.out.println("== camera list loaded: " + Constant.cityCamLoadState);
			show(main, print);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				List<String> texts = new ArrayList<String>();
				collect(dialog.getWindow().getDecorView(), texts);
				System.out.println("== dialog over it: " + texts);
			}
		}
		// This is null if the main screen never started in time. It can be non-null with the
		// camera list still unloaded.
		return main;
	}

	private static void show(Activity screen, boolean print) {
		// The screen's first posted work runs before its texts are read.
		idleFor(300);
		if (print) {
			System.out.println("== " + screen.getClass().getSimpleName() + ": " + visibleTexts(screen));
		}
	}
}
