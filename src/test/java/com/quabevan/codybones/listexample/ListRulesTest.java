/*
 * Checks that a reminder helper's last reminder time survives a save and load: it builds the list
 * example activity to get its entry manager, writes a helper's fields into a JsonObject, reads
 * them into a second helper, and compares the two times.
 */
package com.quabevan.codybones.listexample;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;
import com.google.gson.JsonObject;
import com.quabevan.codybones.EntryManagerL;
import com.quabevan.codybones.ObjectReminderTimerHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the list jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

	@Test
	public void aSentReminderIsRememberedAcrossASaveAndLoad() {
		// A sticky battery broadcast with EXTRA_PLUGGED 0 is sent before the activity is built, so
		// any receiver it registers for battery changes at startup gets an unplugged state at
		// once.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		EntryManagerL em = Robolectric.buildActivity(MainActivity_ListExample.class).setup().get().get_emanagerl();
		ObjectReminderTimerHelper saved = new ObjectReminderTimerHelper(em, null, "reminder");
		saved.set_lastReminderTime(1234L);
		JsonObject json = new JsonObject();
		saved.serializeToJsonObjectForEntryObject(json);
		ObjectReminderTimerHelper loaded = new ObjectReminderTimerHelper(em, null, "reminder");
		loaded.deserializeFromJsonObjectForEntryObject(json);
		assertEquals(1234L, loaded.get_lastReminderTime());
	}
}
