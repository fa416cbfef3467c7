/*
 * Shared base for the main-activity tests: it builds MainActivity_App with chosen default
 * preferences, taps its trigger button, runs the main looper's clock forward and reads back the
 * mode length, texts and colour. A battery broadcast is sent before each test, so the activity
 * sees an unplugged battery when start builds it. The fields are reassigned on every start, so
 * after a restart they point at the new activity.
 */
package com.quabevan.cravenegotiator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts MainActivity_App as the launcher does and plays the user and the clock. */
public abstract class MainActivityHarness {

	ActivityController<MainActivity_App> controller;
	MainActivity_App activity;

	@Before
	public void battery() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, 0));
	}

	/**
	 * The arguments are key and value pairs written as strings with a synchronous commit before
	 * the activity is built, so it reads them at creation; an odd count throws when the last key
	 * has no value.
	 */
	void start(String... prefs) {
		for (int i = 0; i < prefs.length; i += 2) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(prefs[i], prefs[i + 1]).commit();
		}
		controller = Robolectric.buildActivity(MainActivity_App.class).setup();
		activity = controller.get();
	}

	void click() {
		activity.findViewById(R.id.button_trigger).performClick();
		// Idling runs the work the click posts, so callers can check mode and texts right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The clock runs on, then the activity's timer thread gets to post its check. */
	static void waitSeconds(long seconds) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// idleFor moves the looper's clock forward and runs tasks due on the way; the real-time
		// sleep that follows gives the timer thread time to post, and the last idle runs what it
		// posted.
		looper.idleFor(Duration.ofSeconds(seconds));
		Thread.sleep(1100);
		looper.idle();
	}

	/** Length of the current mode in ms. */
	long modeLength() {
		// For example, a 10 min interval gives 600000.
		return activity.get_appHelper().modeEndTime - activity.get_appHelper().get_modeStartTime();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	int color() {
		// Reads the default colour of the mode panel's GradientDrawable background as ARGB, such
		// as 0xAA00FF00 in normal mode.
		return ((GradientDrawable) activity.findViewById(R.id.layout_mode).getBackground()).getColor().getDefaultColor();
	}
}
