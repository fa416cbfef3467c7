package com.quabevan.cravenegotiator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mode cycle of MainActivity_App, driven through its trigger button. */
@RunWith(RobolectricTestRunner.class)
public class ModeCycleTest {

	@Before
	public void battery() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, 0));
	}

	@Test
	public void triggerStartsTheFirstWaitingInterval() {
		MainActivity_App activity = Robolectric.buildActivity(MainActivity_App.class).setup().get();
		assertEquals("normal", activity.get_appHelper().get_currentMode());
		activity.findViewById(R.id.button_trigger).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("interval", activity.get_appHelper().get_currentMode());
	}
}
