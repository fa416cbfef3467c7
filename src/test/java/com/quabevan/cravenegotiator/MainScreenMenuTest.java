/*
 * Tests the options menu, the help, about and log dialogs, the preferences screen and saving on
 * exit and restart, all on the harness's activity. Menu items are chosen by calling the activity's
 * menu callbacks directly, not by clicking views. Preference changes are made on a real
 * PreferenceActivity_App screen and take effect when the main activity receives its result.
 */
package com.quabevan.cravenegotiator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.SeekBarPreference;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.android.internal.view.menu.MenuBuilder;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu, the preferences screen and the saved state of MainActivity_App. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quabevan")
public class MainScreenMenuTest extends MainActivityHarness {

	/**
	 * A new MenuBuilder on each call; onCreatePanelMenu fills it and onPreparePanel applies
	 * visibility, so the items reflect the activity's current flags.
	 */
	Menu menu() {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	void pick(int id) {
		// Idling lets the dialogs, toasts and activity starts the item posts take place before the
		// caller checks them.
		activity.onOptionsItemSelected(menu().findItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuShowsTheItemsTheFlagsAllowAndSuperchargeToasts() {
		start();
		Menu menu = menu();
		assertTrue(menu.findItem(R.id.action_help).isVisible());
		assertTrue(menu.findItem(R.id.importexport_submenu).isVisible());
		// Both sync items, both file-statistics and empty-deletes items and the admin submenu must
		// be hidden under this app's flags.
		assertFalse(menu.findItem(R.id.action_syncrefresh_manual).isVisible() || menu.findItem(R.id.action_syncrefresh_auto).isVisible());
		assertFalse(menu.findItem(R.id.action_filestatistics).isVisible() || menu.findItem(R.id.action_emptydeletes).isVisible());
		assertFalse(menu.findItem(R.id.action_secretadmin_submenu).isVisible());
		pick(R.id.action_supercharge);
		assertEquals("SUPERCHARGE!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpAboutUserLogAndExit() throws Exception {
		start();
		pick(R.id.action_help);
		// The help dialog's custom frame holds a WebView as its first child; its loaded data must
		// have the version filled in and no placeholder left.
		WebView web = (WebView) ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
		String page = shadowOf(web).getLastLoadData().data;
		assertTrue(page.contains("Craving Negotiator - v") && !page.contains("@program_info_html") && !page.contains("@codybones"));
		pick(R.id.action_about);
		assertNotNull(activity.getFragmentManager().findFragmentByTag("about-dialog-tag"));
		pick(R.id.action_viewuserlog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The click moves the mode to interval before exit, so the file written on exit must
		// contain "interval".
		click();
		pick(R.id.action_exit);
		assertTrue(activity.isFinishing());
		File data = new File(activity.getFilesDir(), "cravenegotiator_data.json");
		assertTrue(new String(Files.readAllBytes(data.toPath()), "UTF-8").contains("\"interval\""));
	}

	@Test
	public void preferencesTakeEffectOnReturn() throws Exception {
		start();
		// The click starts an interval, so the new default duration applies to the running
		// interval once preferences come back.
		click();
		pick(R.id.action_preferences);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PreferenceActivity_App.class.getName(), intent.getComponent().getClassName());
		Activity prefs = Robolectric.buildActivity(PreferenceActivity_App.class, intent).setup().get();
		PreferenceFragment screen = (PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content);
		((EditTextPreference) screen.findPreference("option_interval_defaultduration_min")).setText("2");
		((EditTextPreference) screen.findPreference("option_mode_normal_label")).setText("Hold on");
		((CheckBoxPreference) screen.findPreference("option_mode_normal_custom_background")).setChecked(true);
		((SeekBarPreference) screen.findPreference("option_mode_normal_custom_background_colorval")).setProgress(0x7F123456);
		((CheckBoxPreference) screen.findPreference("option_keepScreenAwake")).setChecked(true);
		prefs.finish();
		// The result comes back with no data intent; only the result code and the preferences
		// stored by the other screen matter.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// 2 min, the new default duration: 2 * 60 * 1000 = 120000.
		assertEquals(120000, modeLength());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The click cancels the interval and returns to normal, which shows the new label and the
		// custom colour.
		click();
		assertEquals("Hold on", text(R.id.textview_topinfo));
		assertEquals(0x7F123456, color());
	}

	@Test
	public void stateIsSavedOnAdvanceAndRestoredOnTheNextStart() throws Exception {
		start();
		// 120 s of normal mode pass first, so the saved lastNormalModeStartTime and the later
		// times can all differ.
		waitSeconds(120);
		click();
		waitSeconds(30);
		AppHelper before = activity.get_appHelper();
		// Closing the controller saves the state; the next start builds a new activity, which must
		// load it from the saved file.
		controller.pause().stop().destroy();
		start();
		AppHelper after = activity.get_appHelper();
		assertEquals("interval", after.get_currentMode());
		assertEquals(1, after.get_currentIntervalIndex());
		assertEquals(before.get_modeStartTime(), after.get_modeStartTime());
		assertEquals(before.get_lastNormalModeStartTime(), after.get_lastNormalModeStartTime());
		assertEquals(before.get_lastInteractionTime(), after.get_lastInteractionTime());
		assertEquals(before.modeEndTime, after.modeEndTime);
	}
}
