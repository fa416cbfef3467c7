/*
 * Runs MainActivity_App through its mode cycle: normal, then interval and confirm for each waiting
 * period, then feast and back to normal. Moves come from trigger button clicks and from the
 * once-a-second check that fires as the harness runs the clock forward. Each step checks the mode,
 * the button and info texts, the mode length and the panel colour. Further tests cover cancelling,
 * a preference change mid-cycle and loading a saved state that replaces the current one only when
 * it is newer.
 */
package com.quabevan.cravenegotiator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import com.google.gson.JsonParser;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The mode cycle of MainActivity_App, driven through its trigger button and its once-a-second check. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quabevan")
public class ModeCycleTest extends MainActivityHarness {

	@Test
	public void cycleGoesThroughIntervalsConfirmAndFeastBackToNormal() throws Exception {
		// Two waiting periods of 10 min growing by 50% each, and a 5 min feast.
		start("option_interval_count", "2", "option_interval_defaultduration_min", "10", "option_interval_growth_percent", "50",
				"option_feastduration_min", "5");
		assertEquals("REQUEST A SNACK", text(R.id.button_trigger));
		assertEquals(0xAA00FF00, color());
		click();
		assertEquals("interval", activity.get_appHelper().get_currentMode());
		assertEquals("Waiting period 1 of 2", text(R.id.textview_topinfo));
		assertEquals("CANCEL SNACK REQUEST", text(R.id.button_trigger));
		// 10 min * 60 * 1000 = 600000.
		assertEquals(600000, modeLength());
		assertEquals(0xAAFF0000, color());
		// One second past the 600 s interval, so the check has run after the end time.
		waitSeconds(601);
		assertEquals("confirm", activity.get_appHelper().get_currentMode());
		assertEquals("YES I CONFIRM", text(R.id.button_trigger));
		assertEquals(0xAA0000FF, color());
		click();
		// the second interval is longer by the growth: 10 min * 1.5
		assertEquals("Final waiting period", text(R.id.textview_topinfo));
		assertEquals(900000, modeLength());
		waitSeconds(901);
		// This confirm follows the last of the two waiting periods, so the click starts the feast.
		click();
		assertEquals("feast", activity.get_appHelper().get_currentMode());
		assertEquals("DONE SNACKING", text(R.id.button_trigger));
		// 5 min, from option_feastduration_min.
		assertEquals(300000, modeLength());
		assertEquals(0xAAFFFF00, color());
		waitSeconds(301);
		assertEquals("normal", activity.get_appHelper().get_currentMode());
		assertEquals("Elapsed Time Since Last Snack", text(R.id.textview_counterinfo));
	}

	@Test
	public void cancelByClickOrByConfirmExpiryRestoresTheEarlierCount() throws Exception {
		start();
		// Ten minutes of normal mode pass before the first click.
		waitSeconds(600);
		assertEquals("10 min", text(R.id.textview_modecounter));
		click();
		waitSeconds(60);
		click();
		assertEquals("normal", activity.get_appHelper().get_currentMode());
		assertEquals("Snack canceled.", ShadowToast.getTextOfLatestToast());
		// Cancelling resumes the earlier normal count: 10 min before the request plus the 1 min of
		// interval gives 11 min.
		assertEquals("11 min", text(R.id.textview_modecounter));
		// paused through the whole interval and the confirm window: both expiries are replayed on resume
		click();
		ShadowToast.reset();
		controller.pause();
		// While paused, only the looper clock moves; the activity catches up on resume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		controller.resume();
		// waitSeconds(0) still sleeps and idles, so the timer thread's first check after resume
		// gets to run.
		waitSeconds(0);
		assertEquals("normal", activity.get_appHelper().get_currentMode());
		assertEquals("Snack canceled.", ShadowToast.getTextOfLatestToast());
		// 11 min plus the 5 paused minutes gives 16 min.
		assertEquals("16 min", text(R.id.textview_modecounter));
	}

	@Test
	public void loweringTheIntervalCountMidCycleStillLeadsToFeast() throws Exception {
		start();
		click();
		// 241 s is past the first interval of the default settings, so the check has moved the
		// mode to confirm, and the click starts interval 2.
		waitSeconds(241);
		click();
		waitSeconds(301);
		assertEquals("confirm", activity.get_appHelper().get_currentMode());
		// The count is lowered to 1 while interval 2 is already done and waiting for confirm.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("option_interval_count", "1").commit();
		activity.refreshAfterPreferenceChange();
		// The next step is chosen against the new count, so the click starts the feast instead of
		// another interval.
		click();
		assertEquals("feast", activity.get_appHelper().get_currentMode());
	}

	@Test
	public void loadTakesTheStateWithTheLaterInteraction() throws Exception {
		start("option_interval_defaultduration_min", "10", "option_interval_growth_percent", "50");
		// Ten minutes of normal mode pass, then the click starts interval 1 and stamps the last
		// interaction time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		click();
		long now = activity.get_appHelper().get_lastInteractionTime();
		EntryManager_App em = activity.get_appHelper().get_emanager();
		em.loadDataFromStream_syncd_AppGetFromJson(JsonParser.parseString("{currentMode:'feast',modeStartTime:" + now
				+ ",lastInteractionTime:" + (now - 1) + "}").getAsJsonObject(), true);
		assertEquals("interval", activity.get_appHelper().get_currentMode());
		// a newer state in interval 3: 10 min * 1.5 * 1.5
		em.loadDataFromStream_syncd_AppGetFromJson(JsonParser.parseString("{currentMode:'interval',modeStartTime:" + now
				+ ",lastInteractionTime:" + (now + 1) + ",currentIntervalIndex:3}").getAsJsonObject(), true);
		assertEquals(1350000, modeLength());
		// Newest of the three, so it is taken; its normal mode began 300000 ms, that is 5 min,
		// before the last click.
		em.loadDataFromStream_syncd_AppGetFromJson(JsonParser.parseString("{currentMode:'normal',modeStartTime:" + (now - 300000)
				+ ",lastInteractionTime:" + (now + 2) + "}").getAsJsonObject(), true);
		assertEquals("05 min", activity.get_appHelper().calcTimerString());
	}
}
