/*
 * Tests the home-screen widget WidgetProvider_App with Robolectric's widget and alarm shadows:
 * what it draws from the app's saved state, how a tap reaches the main activity, the fast-update
 * alarm and the per-widget settings screen. Helpers let the main activity start an interval and
 * close so the state is saved to its file; widgets are then created and updated by broadcast, and
 * their rendered views are read back. Per-widget settings live in a SharedPreferences file named
 * "cbw" plus the widget id.
 */
package com.quabevan.cravenegotiator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widget: WidgetProvider_App with the main activity and the widget settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quabevan")
public class WidgetTest {

	/**
	 * Shared by every helper; the shadows wrap the same application's widget and alarm managers.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@Before
	public void battery() {
		// Sent before each test, so an activity built later sees an unplugged battery.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
	}

	/**
	 * Moves the main looper's clock forward and runs tasks due on the way; unlike the harness, it
	 * does not sleep for a timer thread.
	 */
	private static void idleFor(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The app asks for a snack (interval 1 of 3, 4 min) and is closed, so the file keeps "interval". */
	private void requestSnackAndClose() {
		ActivityController<MainActivity_App> c = Robolectric.buildActivity(MainActivity_App.class).setup();
		c.get().findViewById(R.id.button_trigger).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		c.pause().stop().destroy();
	}

	private int addWidget() {
		// Creating the widget makes the provider draw it; the idle runs the work it posts.
		int id = widgets.createWidget(WidgetProvider_App.class, R.layout.codybones_widget);
		shadowOf(Looper.getMainLooper()).idle();
		return id;
	}

	/**
	 * Goes through the system broadcast, as a launcher's update would, so onReceive dispatches the
	 * update for the given ids.
	 */
	private void update(int... ids) {
		app.sendBroadcast(new Intent(app, WidgetProvider_App.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String counter(int id) {
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.textview_modecounter)).getText().toString();
	}

	private int modeColor(int id) {
		return ((ColorDrawable) widgets.getViewFor(id).findViewById(R.id.layout_mode).getBackground()).getColor();
	}

	private AppHelper appState() {
		// A new activity is set up, so the state comes from the saved file.
		ActivityController<MainActivity_App> c = Robolectric.buildActivity(MainActivity_App.class).setup();
		return c.get().get_appHelper();
	}

	@Test
	public void widgetShowsTheSavedModeColourLiveCounterFontScaleAndOwnTitle() {
		requestSnackAndClose();
		int id = addWidget();
		// No toast must have appeared while the widget loaded a state in a mode other than normal.
		assertEquals(0, ShadowToast.shownToastCount()); // the load must not throw and toast in a mode other than normal
		assertEquals(new PreferenceHelper_App().calcModeColor("interval"), modeColor(id));
		idleFor(60);
		update(id);
		// 60 s into the 4 min interval, the counter shows the time left.
		assertEquals("02m:59s", counter(id));
		View title = widgets.getViewFor(id).findViewById(R.id.textView_Titlebar);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("Craving Negotiator ", ((TextView) title).getText().toString());

		// An empty title hides the title bar and shows the click-to-configure text instead; a font
		// scale of 150 makes the counter text size 48.
		app.getSharedPreferences("cbw" + id, 0).edit().putString("option_widget_title", "").putString("option_widget_fontscale", "150").commit();
		update(id);
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.textView_Titlebar).getVisibility());
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.textView_ClickToConfigure).getVisibility());
		assertEquals(48f, ((TextView) widgets.getViewFor(id).findViewById(R.id.textview_modecounter)).getTextSize(), 0.01f);
	}

	@Test
	public void tapOnAColdAppConfirmsTheIntervalThatRanOutWhileClosed() {
		requestSnackAndClose();
		int id = addWidget();
		idleFor(245); // interval 1 has run out: the widget shows the confirm window
		update(id);
		assertEquals(new PreferenceHelper_App().calcModeColor("confirm"), modeColor(id));

		// Tapping the mode panel starts the main activity; the launch intent is taken from the
		// application's started activities.
		widgets.getViewFor(id).findViewById(R.id.layout_mode).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MainActivity_App activity = Robolectric.buildActivity(MainActivity_App.class, launch).setup().get();
		// a stale "interval" would take the tap as a cancel
		assertEquals("interval", activity.get_appHelper().get_currentMode());
		// Index 2 shows the tap was taken as the confirm of the interval that ran out while the
		// app was closed.
		assertEquals(2, activity.get_appHelper().get_currentIntervalIndex());
		shadowOf(Looper.getMainLooper()).idle();
		// The activity's start redraws the widget in the new interval's colour once the looper
		// runs.
		assertEquals(new PreferenceHelper_App().calcModeColor("interval"), modeColor(id));
	}

	@Test
	public void tapOnARunningAppReachesItThroughOnNewIntent() {
		ActivityController<MainActivity_App> c = Robolectric.buildActivity(MainActivity_App.class).setup();
		c.get().findViewById(R.id.button_trigger).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		c.pause().stop(); // the user is on the home screen, the app's timer is stopped
		addWidget();
		idleFor(245);
		// The provider is called directly with the tap's action, which starts the main activity.
		new WidgetProvider_App().onReceive(app, new Intent(WidgetProvider_App.DEF_WidgetProviderAction_ModeAdvanceClick));
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity_App.class.getName(), launch.getComponent().getClassName());
		// The same activity instance gets the tap through onNewIntent after a restart, not a new
		// create.
		c.restart().start().newIntent(launch).resume();
		assertEquals("interval", c.get().get_appHelper().get_currentMode());
		assertEquals(2, c.get().get_appHelper().get_currentIntervalIndex());
		assertFalse(ShadowToast.showedToast("Snack canceled."));
	}

	@Test
	public void fastUpdateAlarmIsArmedTicksEveryWidgetAndGoesWithTheLast() {
		requestSnackAndClose();
		int first = addWidget();
		int second = addWidget();
		List<ShadowAlarmManager.ScheduledAlarm> armed = alarms.getScheduledAlarms();
		// Two widgets share a single repeating alarm every 15000 ms.
		assertEquals(1, armed.size());
		assertEquals(15000, armed.get(0).interval);
		idleFor(15);
		alarms.fireAlarm(armed.get(0));
		shadowOf(Looper.getMainLooper()).idle();
		// Firing the alarm once updates both widgets to the same counter.
		assertEquals("03m:44s", counter(first));
		assertEquals("03m:44s", counter(second));

		// Disabling, when the last widget goes, cancels the alarm.
		new WidgetProvider_App().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void settingsScreenStoresPerWidgetRedrawsOnLeavingAndGoesWithTheWidget() {
		int id = addWidget();
		ActivityController<WidgetPreferenceActivity_App> c = Robolectric.buildActivity(WidgetPreferenceActivity_App.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
		// The settings screen sets its result to the widget id at once, so the widget is kept even
		// if the user leaves without changes.
		assertEquals(id, shadowOf(c.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		PreferenceFragment f = (PreferenceFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content);
		((EditTextPreference) f.findPreference("option_widget_title")).setText("Snacks");
		assertEquals("Snacks", app.getSharedPreferences("cbw" + id, 0).getString("option_widget_title", null));
		// The title is stored only in the widget's own file and never in the default preferences.
		assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(app).contains("option_widget_title"));
		// Leaving the screen redraws the widget with the new title, drawn with the same trailing
		// space as the default title.
		c.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Snacks ", ((TextView) widgets.getViewFor(id).findViewById(R.id.textView_Titlebar)).getText().toString());

		android.app.QueuedWork.waitToFinish(); // the preference was applied: its file is written in the background
		File file = new File(app.getFilesDir().getParent(), "shared_prefs/cbw" + id + ".xml");
		assertTrue(file.exists());
		// Deleting the widget removes its settings file from disk.
		new WidgetProvider_App().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertFalse(file.exists());
	}

	@Test
	public void withTheAppsFlagsTheWidgetBindsNoListAndShowsNoAddButton() {
		int id = addWidget();
		// Under the app's flags the widget hides the add button and leaves its entry list without
		// an adapter.
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.button_addFromWidget).getVisibility());
		assertNull(((ListView) widgets.getViewFor(id).findViewById(R.id.widgetEntryListView)).getAdapter());
	}
}
