/*
 * Robolectric tests drive the list example's main activity the way a user would: menus, dialogs,
 * taps, drags, scrolls, the back key, restarts, recreates, alarms and the home-screen widget.
 * Setup fakes an unplugged battery and builds a fresh activity into a, with its controller c;
 * tests that build or recreate an activity reassign a. The helpers at the end find views by their
 * visible text and reach lists, rows and dialog buttons. Every action ends in idle, which advances
 * the main looper in small steps and draws the window, so views that depend on layout settle.
 * Assertions read the screen back through shown and texts.
 */
package com.quabevan.codybones.listexample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.quabevan.codybones.ETimerManager;
import com.quabevan.codybones.R;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The list variant's jobs, through the example's main screen as a user takes them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", instrumentedPackages = "com.quabevan")
public class ListJobsTest {

	/**
	 * The activity under test. Helpers read the current screen through it, so it is reassigned
	 * whenever a test builds a new activity.
	 */
	MainActivity_ListExample a;
	/**
	 * Controller of the activity built in setup. Tests use it to pause, stop, restart, recreate,
	 * destroy and deliver new intents.
	 */
	org.robolectric.android.controller.ActivityController<MainActivity_ListExample> c;

	@Before
	public void start() {
		// The unplugged battery state is sent sticky, so it is already present when the activity
		// starts.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		c = Robolectric.buildActivity(MainActivity_ListExample.class).setup();
		a = c.get();
	}

	@Test
	public void everyEntryTypeIsAddedAndShown() {
		List<String> types = new ArrayList<>();
		// items flattens submenus, so this collects every entry type under the add submenu, 19 of
		// them.
		for (MenuItem item : items(menu().findItem(R.id.action_add_submenu).getSubMenu())) {
			types.add(item.getTitle().toString());
		}
		assertEquals(19, types.size());
		for (String t : types) {
			// Each add item opens its editor dialog, and confirming with the defaults saves one
			// entry of that type.
			menu(t);
			button(DialogInterface.BUTTON_POSITIVE);
		}
		// Entries saved without tags all land in Untagged, so its count equals the number of
		// types.
		tap("Untagged");
		assertEquals(19, shownList().getCount());
	}

	@Test
	public void addViewEditDeleteAndEmptyTrash() {
		// The tag shopping shows up as the section tab Shopping.
		add("Add Memo", R.id.editText_memo, "Buy milk", "shopping");
		tap("Shopping");
		assertTrue(shown().toString(), shown().contains("Buy milk"));
		tap("Buy milk"); // the memo opens in its view dialog
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Buy milk"));
		button(DialogInterface.BUTTON_POSITIVE);

		// buttonRevise opens the row's editor, where the memo text is changed in place.
		rowButton("Buy milk", R.id.buttonRevise);
		((TextView) dialog().findViewById(R.id.editText_memo)).setText("Buy oat milk");
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shown().contains("Buy oat milk"));

		rowButton("Buy oat milk", R.id.buttonRevise);
		// Neutral is the editor's delete button, and it asks for confirmation before removing.
		button(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Delete this item?"));
		button(DialogInterface.BUTTON_POSITIVE);
		assertFalse(shown().contains("Buy oat milk"));

		// The deleted memo stays stored until the trash is emptied, and the toast then reports it
		// as one removed item.
		menu("Empty trash");
		assertEquals("Compacting complete. Removed 1 previously deleted items.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tagsMakeSectionsAndCategoryModeListsThem() {
		add("Add Checkbox", R.id.edit_label, "Cherry", "fruit");
		add("Add Checkbox", R.id.edit_label, "Carrot", "veg");
		// Each tag becomes a section tab beside the built-in All and Reminders. texts reads every
		// visible text on the window.
		List<String> screen = texts(screen());
		assertTrue(screen.toString(), screen.containsAll(List.of("All", "Reminders", "Fruit", "Veg")));
		assertFalse(screen.contains("Untagged")); // an empty Untagged section is hidden
		tap("All");
		// All lists each section's separator followed by its entries. Reminders comes first, with
		// nothing under it here.
		assertEquals(List.of("Reminders", "Fruit", "Cherry", "Veg", "Carrot"), shown());

		// Category editing hides the Edit buttons item and lists the sections with their entry
		// counts, such as Fruit with (1).
		menu("Edit sections");
		assertFalse(items(menu()).stream().anyMatch(i -> i.getTitle().equals("Edit buttons") && i.isVisible()));
		assertTrue(shown().toString(), shown().containsAll(List.of("All", "(2)", "Fruit", "(1)")));
		a.onBackPressed(); // Back leaves category editing, not the app
		idle();
		assertFalse(a.isFinishing());
		// The entry list is back, so Back only closed the category view.
		assertTrue(shown().contains("Carrot"));
	}

	@Test
	public void sortModesReorderTheSection() {
		// The labels are added in an order that differs from alphabetical, with mixed case.
		for (String label : new String[] {"Cherry", "apple", "Banana"}) add("Add Checkbox", R.id.edit_label, label, "fruit");
		tap("Fruit");
		assertEquals(List.of("Cherry", "apple", "Banana"), shown());
		menu("Alphabetical");
		// Alphabetical order ignores case, so apple comes before Banana and Cherry.
		assertEquals(List.of("apple", "Banana", "Cherry"), shown());
		menu("User");
		// User mode returns to the order in which the entries were added.
		assertEquals(List.of("Cherry", "apple", "Banana"), shown());
	}

	@Test
	public void searchKeepsMatchingLabelsAndViewTogglesSurviveARestart() {
		for (String label : new String[] {"Cherry", "Banana"}) add("Add Checkbox", R.id.edit_label, label, "fruit");
		tap("Fruit");
		// Search matches without regard to case, so AN finds Banana but not Cherry.
		menu("Search");
		((TextView) a.findViewById(R.id.edit_search)).setText("AN");
		idle();
		assertEquals(List.of("Banana"), shown());
		a.findViewById(R.id.button_searchClose).performClick();
		idle();
		// Closing the search shows both fruits again.
		assertEquals(2, shownList().getCount());

		// Edit buttons hides the row buttons. A newly built activity must keep that choice, so
		// buttonRevise is not shown there.
		menu("Edit buttons");
		a = Robolectric.buildActivity(MainActivity_ListExample.class).setup().get();
		idle();
		assertFalse(row("Banana").findViewById(R.id.buttonRevise).isShown());
	}

	@Test
	public void importMergesByGuidAndUndeletesAndTextLinesBecomeCards() throws Exception {
		add("Add Checkbox", R.id.edit_label, "Cherry", "fruit");
		// A fresh temporary directory makes the export its only file.
		File dir = java.nio.file.Files.createTempDirectory("export").toFile();
		menu("Export to file");
		button(DialogInterface.BUTTON_POSITIVE);
		// The directory browser answers under directoryPathRet.
		browse("directoryPathRet", dir.getPath());
		// listFiles()[0] relies on the export being the only file in the new directory.
		File exported = dir.listFiles()[0];

		rowButton("Cherry", R.id.buttonRevise);
		button(DialogInterface.BUTTON_NEUTRAL);
		// Revise, delete and confirm leave Cherry deleted while the exported copy still holds it
		// as live.
		button(DialogInterface.BUTTON_POSITIVE);
		assertFalse(texts(screen()).contains("Cherry"));
		importFile(exported.getPath()); // the older live copy undeletes the newer delete
		// The guid already exists, so the import only undeletes the entry and adds nothing.
		assertEquals("Success! 0 items added, 0 items modified, 0 items deleted, 1 item undeleted.", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(screen()).contains("Cherry"));

		File cards = new File(dir, "cards.txt");
		// The lines starting with @ set the file format and the tag. Each other line becomes an
		// entry, so the repeated First card is counted as one ignored duplicate.
		java.nio.file.Files.write(cards.toPath(), "@FILEFORMAT:1\n@TAG:cards\nFirst card\nSecond card\nFirst card\n".getBytes());
		importFile(cards.getPath());
		assertEquals("Success! 2 items added, 0 items modified, 0 items deleted, 0 items undeleted, 1 item ignored (duplicates).",
				ShadowToast.getTextOfLatestToast());
		tap("Cards");
		// The tag cards shows as the section Cards, with the two distinct lines in file order.
		assertEquals(List.of("First card", "Second card"), shown());
	}

	@Test
	public void dragReordersRetagsAcrossASeparatorAndIsRefusedWhenSorted() {
		for (String label : new String[] {"Cherry", "Banana"}) add("Add Checkbox", R.id.edit_label, label, "fruit");
		add("Add Checkbox", R.id.edit_label, "Carrot", "veg");
		tap("Fruit");
		// Dropping Banana on Cherry's upper part puts it before Cherry.
		drag("Banana", "Cherry");
		assertEquals(List.of("Banana", "Cherry"), shown());
		tap("All");
		drag("Carrot", "Banana"); // dropped under the Fruit separator: it joins that section
		tap("Fruit");
		// Carrot now sits first in Fruit, above the order set by the earlier drag.
		assertEquals(List.of("Carrot", "Banana", "Cherry"), shown());

		menu("Alphabetical");
		// In a sorted mode the drag is refused with a dialog, and the alphabetical order stays.
		drag("Cherry", "Banana");
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Can't move items in current sort mode"));
		assertEquals(List.of("Banana", "Carrot", "Cherry"), shown());
	}

	/** a long press on the row starts the drag; the system sends the list the drag events, dropped on the target's upper part */
	void drag(String fromText, String toText) {
		// Both rows must be visible in the same list, which is the parent of the dragged row.
		View from = row(fromText), to = row(toText);
		AdapterView<?> list = (AdapterView<?>) from.getParent();
		int pos = list.getPositionForView(from);
		// The long-press listener is called directly with the row's position and id to start the
		// drag.
		list.getOnItemLongClickListener().onItemLongClick(list, from, pos, list.getItemIdAtPosition(pos));
		// The clip carries the source position as plain text.
		android.content.ClipData clip = android.content.ClipData.newPlainText("drag", Integer.toString(pos));
		int[] actions = {android.view.DragEvent.ACTION_DRAG_STARTED, android.view.DragEvent.ACTION_DRAG_ENTERED,
				android.view.DragEvent.ACTION_DRAG_LOCATION, android.view.DragEvent.ACTION_DROP, android.view.DragEvent.ACTION_DRAG_ENDED};
		for (int action : actions) {
			boolean start = action == android.view.DragEvent.ACTION_DRAG_STARTED || action == android.view.DragEvent.ACTION_DRAG_ENTERED;
			// Started and entered are reported at the middle of the dragged row. Location, drop
			// and ended are reported at a quarter of the target's height, inside its upper half.
			float y = start ? from.getTop() + from.getHeight() / 2f : to.getTop() + to.getHeight() / 4f;
			// Only the drop carries the clip data, and only the drop reports a true result.
			list.dispatchDragEvent(android.view.DragEvent.obtain(action, from.getWidth() / 2f, y, 0, 0, 0, null, clip.getDescription(),
					action == android.view.DragEvent.ACTION_DROP ? clip : null, null, null, action == android.view.DragEvent.ACTION_DROP));
		}
		idle();
	}

	@Test
	public void widgetListShowsTheEntriesFromTheSavedFile() {
		add("Add Checkbox", R.id.edit_label, "Cherry", "fruit");
		// The widget reads the saved file, so the data is written out first.
		a.get_emanagerl().saveDataToDefaultFile_ifDirty();
		// the widget host binds the list service and asks its factory for the rows
		android.widget.RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(RemoteViewsService_ListExample.class)
				.onGetViewFactory(new Intent().putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
		// The host calls onCreate and then onDataSetChanged before it asks for the count and the
		// rows.
		factory.onCreate();
		factory.onDataSetChanged();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < factory.getCount(); i++) {
			// Each RemoteViews row is inflated against the window, and every TextView in it is
			// collected.
			for (View v : all(factory.getViewAt(i).apply(a, (ViewGroup) screen()))) {
				if (v instanceof TextView) rows.add(((TextView) v).getText().toString());
			}
		}
		// The failure message lists the count and the texts found.
		assertTrue(factory.getCount() + " " + rows, rows.contains("Cherry"));
	}

	@Test
	public void theShownSectionIsKeptAcrossARestart() {
		add("Add Checkbox", R.id.edit_label, "Carrot", "veg");
		add("Add Checkbox", R.id.edit_label, "Cherry", "fruit");
		tap("Veg");
		// The activity is fully destroyed, so the new one must take the shown section from stored
		// state.
		c.pause().stop().destroy();
		a = Robolectric.buildActivity(MainActivity_ListExample.class).setup().get();
		idle();
		// Only Carrot shows, so the section on return is Veg, the last one tapped, even though
		// Cherry was added later.
		assertEquals(List.of("Carrot"), shown());
	}

	@Test
	public void aDueReminderPostsANotificationAndTheAppShowsItInReminders() throws Exception {
		menu("Add LastTime");
		((TextView) dialog().findViewById(R.id.edit_label)).setText("Water plants");
		((TextView) dialog().findViewById(R.id.edit_tags)).setText("home");
		((android.widget.CheckBox) dialog().findViewById(R.id.checkBox_reminder_engaged)).setChecked(true);
		((TextView) dialog().findViewById(R.id.edit_reminder_length)).setText("1"); // day
		// This saves an entry whose reminder length is one day.
		button(DialogInterface.BUTTON_POSITIVE);
		// After a day away, the first posted notification is checked.
		android.app.Notification n = leaveForADay();
		// appalerts is the channel the reminder is posted on.
		assertEquals("appalerts", n.getChannelId());
		assertEquals("Water plants: Not yet performed", n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

		c.restart().start().newIntent(shadowOf(n.contentIntent).getSavedIntent()).resume(); // the user taps it
		Thread.sleep(500); // the app's own timer checks its reminders on real time
		idle();
		// Tapping the notification line inside the app switches to the Reminders section.
		tap("Water plants: Not yet performed...");
		// A row's first text is its label.
		assertEquals(List.of("Water plants"), texts(row("Water plants")).subList(0, 1));
		assertTrue(a.get_emanagerl().get_currentSectionGuidstring().equals(a.get_emanagerl().get_specialsectionguid_reminders()));
		assertFalse(texts(screen()).contains("Untagged")); // a tagged reminder is not untagged
	}

	@Test
	public void anOverdueLengthAloneRemindsWhenItIsDue() {
		menu("Add LastTime");
		((TextView) dialog().findViewById(R.id.edit_label)).setText("Water plants");
		((android.widget.CheckBox) dialog().findViewById(R.id.checkBox_reminder_engaged)).setChecked(true);
		((TextView) dialog().findViewById(R.id.edit_overdue_length)).setText("1"); // day, and no reminder length
		button(DialogInterface.BUTTON_POSITIVE);
		String text = leaveForADay().extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString();
		// The text starts with overdue by, followed by an amount that depends on the elapsed time.
		assertTrue(text, text.startsWith("Water plants: overdue by"));
	}

	/** the user leaves (the app saves) and a day passes: the next alarm fires and its notification shows */
	android.app.Notification leaveForADay() {
		// Pausing and stopping is the user leaving.
		c.pause().stop();
		android.app.Application app = RuntimeEnvironment.getApplication();
		org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
		// The next alarm is taken before the clock moves, so the one set when the user left is the
		// one fired.
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// A day and one minute pass, so the one-day reminder is due when the alarm fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1).plusMinutes(1));
		alarms.fireAlarm(alarm);
		idle();
		return shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
	}

	@Test
	public void aPointValueThatIsNoNumberCountsAsZero() {
		add("Add PointScorer", R.id.editText_pointValue, "-", ""); // the sign alone
		tap("Untagged");
		rowButton("New Item", R.id.buttonRevise);
		// A lone minus sign is no number, so the point value reopens as an empty field.
		assertEquals("", ((TextView) dialog().findViewById(R.id.editText_pointValue)).getText().toString());
	}

	@Test
	public void weekAndMonthBarsStartTheirPeriodAtZeroAndASeventyYearTargetFits() {
		// Robolectric's clock is advanced to the host's wall-clock time, so ETimerManager's now
		// and Calendar's now agree.
		org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(java.util.Calendar.getInstance().getTimeInMillis() - ETimerManager.get_nowtime()));
		for (int interval : new int[] {3, 4}) { // Week, Month
			menu("Add ProgressBarOfLife");
			((TextView) dialog().findViewById(R.id.edit_label)).setText("Bar " + interval);
			((android.widget.Spinner) dialog().findViewById(R.id.spinner_bartype)).setSelection(1); // repeating interval
			((android.widget.Spinner) dialog().findViewById(R.id.spinner_predefinedInterval)).setSelection(interval);
			// Each pass saves one repeating bar, one for week and one for month.
			button(DialogInterface.BUTTON_POSITIVE);
		}
		java.util.Calendar now = java.util.Calendar.getInstance(); // the bars read the host's clock, in hours
		// A week bar spans 7 × 24 hours, so its max is 167.
		assertEquals(7 * 24 - 1, bar("Bar 3").getMax());
		// The position divided by 24 is the whole days since the week began. With DAY_OF_WEEK - 1,
		// a Sunday gives day 0 and a Tuesday gives day 2.
		assertEquals(now.get(java.util.Calendar.DAY_OF_WEEK) - 1, Integer.parseInt(texts(row("Bar 3")).get(1)) / 24);
		// A month bar spans the month's days × 24 - 1 hours; a 30-day month gives 719.
		assertEquals(now.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) * 24 - 1, bar("Bar 4").getMax());
		assertEquals(now.get(java.util.Calendar.DAY_OF_MONTH) - 1, Integer.parseInt(texts(row("Bar 4")).get(1)) / 24);

		// A target 70 years away must still give a positive max and a position inside 0..max.
		addTargetDateBar("Mortgage", 70);
		int position = Integer.parseInt(texts(row("Mortgage")).get(1));
		assertTrue(bar("Mortgage").getMax() > 0 && position >= 0 && position <= bar("Mortgage").getMax());
	}

	/** a life bar that ends this many years from today, the end picked in the editor's date picker */
	void addTargetDateBar(String label, int years) {
		menu("Add ProgressBarOfLife");
		AlertDialog edit = dialog();
		((TextView) edit.findViewById(R.id.edit_label)).setText(label);
		((android.widget.Spinner) edit.findViewById(R.id.spinner_bartype)).setSelection(2); // target date
		edit.findViewById(R.id.buttonEndDate).performClick();
		// The end-date button opens a DatePickerDialog, which is the latest dialog shown.
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		java.util.Calendar end = java.util.Calendar.getInstance();
		// The chosen end is today's month and day, the given number of years later.
		picker.updateDate(end.get(java.util.Calendar.YEAR) + years, end.get(java.util.Calendar.MONTH), end.get(java.util.Calendar.DAY_OF_MONTH));
		// The picker confirms first, and then the editor saves the bar.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	android.widget.ProgressBar bar(String label) {
		// seekBar is the row's progress view.
		return (android.widget.ProgressBar) row(label).findViewById(R.id.seekBar);
	}

	@Test
	public void theClockRepaintsOnTheNewMinute() {
		add("Add Clock", R.id.edit_label, "Kitchen", "");
		// A clock row's second text is the time shown.
		String shown = texts(row("Kitchen")).get(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		a.get_emanagerl().get_timermanager().checkTriggers(); // the app's timer thread ticks at the new time
		idle();
		assertFalse(shown.equals(texts(row("Kitchen")).get(1)));
		// The new text must equal the hours-only format of the current time.
		assertEquals(ETimerManager.convertTimeToStringOnlyHours(ETimerManager.get_nowtime()), texts(row("Kitchen")).get(1));
	}

	@Test
	public void aTargetDateBarFillsAsTimePassesAndTellsItsEndInTheBar() {
		// the device's clock shows the date (the editor's calendars read the host's clock)
		org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(java.util.Calendar.getInstance().getTimeInMillis() - ETimerManager.get_nowtime()));
		// This bar ends one year from today.
		addTargetDateBar("Lease", 1);
		int start = Integer.parseInt(texts(row("Lease")).get(1));
		// Two 200-day steps, each followed by a trigger check, go past the one-year end.
		for (int half = 0; half < 2; half++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(200));
			a.get_emanagerl().get_timermanager().checkTriggers();
			idle();
		}
		// The position rose by more than 1000 hours from its start.
		assertTrue(Integer.parseInt(texts(row("Lease")).get(1)) > start + 1000);
		// Once past the end, the notification bar names the bar with occurs.
		assertTrue(((TextView) a.findViewById(R.id.textView_notification)).getText().toString().startsWith("Lease occurs: "));
	}

	@Test
	public void aStreakGrowsWithinTheOverdueLengthAndStartsAgainAfterIt() {
		add("Add LastStreak", R.id.edit_overdue_length, "2", ""); // days
		// The first done starts the streak at 1.
		rowButton("New Item", R.id.buttonDoneNow);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
		rowButton("New Item", R.id.buttonDoneNow);
		// A second done one day later, inside the two-day overdue length, makes the streak 2,
		// spanning 1 day.
		assertTrue(texts(row("New Item")).contains("Streak: 2 (1 day)"));
		// Three days exceed the two-day length, so the next done starts the streak over at 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(3));
		rowButton("New Item", R.id.buttonDoneNow);
		assertTrue(texts(row("New Item")).contains("Streak: 1 (less than 1 min)"));
	}

	@Test
	public void aWidgetRowTapOpensTheRowsSectionAndTheAddButtonAddsToTheWidget() throws Exception {
		add("Add Checkbox", R.id.edit_label, "Carrot", "veg");
		add("Add Checkbox", R.id.edit_label, "Cherry", "fruit");
		tap("Veg");
		// The app is left in the Veg section before the widget is created.
		c.pause().stop();
		android.app.Application app = RuntimeEnvironment.getApplication();
		org.robolectric.shadows.ShadowAppWidgetManager host = shadowOf(android.appwidget.AppWidgetManager.getInstance(app));
		int id = host.createWidget(WidgetProvider_ListExample.class, R.layout.codybones_widget); // it shows the app's section
		// The widget id also goes into the data uri, giving each widget's service intent its own
		// identity.
		Intent adapter = new Intent(app, RemoteViewsService_ListExample.class).putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, id)
				.setData(android.content.ContentUris.withAppendedId(android.net.Uri.EMPTY, id));
		// Binding returns the factory as a binder, which is wrapped back into its interface.
		com.android.internal.widget.IRemoteViewsFactory factory = com.android.internal.widget.IRemoteViewsFactory.Stub.asInterface(
				Robolectric.setupService(RemoteViewsService_ListExample.class).onBind(adapter));
		factory.onDataSetChanged();
		// The widget lists Veg's single entry.
		assertEquals(1, factory.getCount());
		c.restart().start().resume();
		// The app moves to Fruit, while the widget keeps its own section.
		tap("Fruit");
		c.pause().stop();

		// the host sends the list's template with the tapped row's fill-in intent
		View list = host.getViewFor(id).findViewById(R.id.widgetEntryListView);
		View row = factory.getViewAt(0).apply(app, (ViewGroup) list.getParent());
		// The row's fill-in intent is read from its tag by reflection. Sending the list's
		// pending-intent template with it does what a host does on a row tap.
		Intent fill = org.robolectric.util.ReflectionHelpers.getField(row.getTag(com.android.internal.R.id.fillInIntent), "mFillIntent");
		((android.app.PendingIntent) list.getTag()).send(app, 0, fill);
		idle();
		// The activity started by the tap is delivered as a new intent to the restarted activity.
		c.restart().start().newIntent(shadowOf(app).getNextStartedActivity()).resume();
		idle();
		// The tap opened Veg, the widget row's section, not Fruit where the app was left.
		assertEquals(List.of("Carrot"), shown());

		c.pause().stop();
		// The widget's add button starts the app, which opens the add dialog.
		host.getViewFor(id).findViewById(R.id.button_addFromWidget).performClick();
		idle();
		c.restart().start().newIntent(shadowOf(app).getNextStartedActivity()).resume();
		((TextView) dialog().findViewById(R.id.edit_label)).setText("Potato");
		button(DialogInterface.BUTTON_POSITIVE);
		a.get_emanagerl().saveDataToDefaultFile_ifDirty();
		factory.onDataSetChanged(); // the factory sees the changed file
		// Potato was given no tag yet appears in the widget's Veg list beside Carrot, so it was
		// added to the widget's section.
		assertEquals(2, factory.getCount());
	}

	@Test
	public void eachSectionKeepsItsScrollPositionAcrossTabsAndARecreate() {
		// Fourteen fruits make the list longer than the screen, so it can scroll.
		for (int i = 1; i <= 14; i++) add("Add Checkbox", R.id.edit_label, "Fruit " + i, "fruit");
		add("Add Checkbox", R.id.edit_label, "Carrot", "veg");
		tap("Fruit");
		scrollTo("Fruit 12");
		// The first visible row marks the scroll position to keep.
		String top = shown().get(0);
		tap("Veg");
		tap("Fruit");
		assertEquals(top, shown().get(0));
		// recreate replaces the activity, so a is read again from the controller.
		c.recreate();
		a = c.get();
		idle();
		assertEquals(top, shown().get(0));
	}

	@Test
	public void theSectionIsKeptThroughTheSidebarAndBackToTheTabs() {
		add("Add Checkbox", R.id.edit_label, "Cherry", "fruit");
		add("Add Checkbox", R.id.edit_label, "Carrot", "veg");
		tap("Fruit");
		// Turning to landscape and back recreates the activity each time, passing through the
		// sidebar layout.
		for (String turn : new String[] {"+land", "+port"}) {
			// A qualifier string starting with + is added to the current qualifiers instead of
			// replacing them.
			RuntimeEnvironment.setQualifiers(turn);
			c.recreate();
			a = c.get();
			idle();
		}
		assertEquals(List.of("Cherry"), shown());
	}

	@Test
	public void theTagPopupOffersUserAndBuiltinTagsAndPutsThePickInTheTags() {
		add("Add Checkbox", R.id.edit_label, "Cherry", "fruit");
		menu("Add Checkbox");
		TextView tags = (TextView) dialog().findViewById(R.id.edit_tags);
		dialog().findViewById(R.id.button_ChooseTags).performClick();
		List<String> titles = new ArrayList<>();
		for (MenuItem item : items(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu())) titles.add(item.getTitle().toString());
		// The existing user tag comes first, then the built-in tags, then the entry for adding a
		// new section.
		assertEquals(List.of("fruit", "home", "work", "shopping", "ideas", "Add your own section"), titles);
		popup("shopping"); // replaces
		dialog().findViewById(R.id.button_ChooseTagsAdd).performClick();
		popup("fruit"); // adds
		// The add button appends after a comma, giving shopping,fruit.
		assertEquals("shopping,fruit", tags.getText().toString());
		dialog().findViewById(R.id.button_ChooseTags).performClick();
		// The add-your-own entry clears the field and prompts with a toast.
		popup("Add your own section");
		assertEquals("", tags.getText().toString());
		assertEquals("Type the name of the section.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSectionWhoseItemsAreAllDeletedStaysUnlessEmptySectionsAreHidden() {
		add("Add Checkbox", R.id.edit_label, "Cherry", "fruit");
		add("Add Checkbox", R.id.edit_label, "Carrot", "veg");
		// Veg stays as a tab by default after its only entry is deleted.
		deleteRow("Veg", "Carrot");
		assertTrue(texts(screen()).contains("Veg"));

		menu("Settings"); // the user ticks "Hide empty sections" and comes back
		// The option is written directly, and the settings screen then returns a cancelled result,
		// as when the user backs out.
		android.preference.PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean(a.getString(R.string.option_hide_empty_sections), true).commit();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		idle();
		// A new Veg entry is deleted again with empty sections hidden, so this time the tab goes
		// away.
		add("Add Checkbox", R.id.edit_label, "Potato", "veg");
		deleteRow("Veg", "Potato");
		assertFalse(texts(screen()).contains("Veg"));
	}

	@Test
	public void deleteAllDataAskedFromOneSectionSaysAndEmptiesEverySection() {
		add("Add Checkbox", R.id.edit_label, "Cherry", "fruit");
		add("Add Checkbox", R.id.edit_label, "Carrot", "veg");
		tap("Fruit");
		a.onOptionsItemSelected(menu().findItem(R.id.action_deletealldata)); // the item the menu holds hidden
		idle();
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(a.getString(R.string.dialogTextConfirmDeleteAll)));
		// The confirmation text itself says that every section is affected.
		assertTrue(a.getString(R.string.dialogTextConfirmDeleteAll).contains("every section"));
		button(DialogInterface.BUTTON_POSITIVE);
		// No entry of any section remains, not only Fruit's.
		assertFalse(shown().toString(), shown().contains("Cherry") || shown().contains("Carrot"));
	}

	void deleteRow(String section, String text) {
		// Opens the section, revises the row, deletes it and confirms.
		tap(section);
		rowButton(text, R.id.buttonRevise);
		button(DialogInterface.BUTTON_NEUTRAL);
		button(DialogInterface.BUTTON_POSITIVE);
	}

	/** the finger taps the item of the popup menu showing: the menu performs it and closes */
	void popup(String title) {
		MenuBuilder m = (MenuBuilder) org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu();
		for (MenuItem item : items(m)) {
			if (title.equals(item.getTitle().toString())) {
				m.performItemAction(item, 0);
				idle();
				return;
			}
		}
		// No visible popup item had this title.
		throw new AssertionError("no popup item " + title);
	}

	/** the user's finger moves the list until the row shows, and lets go */
	void scrollTo(String text) {
		// This only works on a ListView, since scrollListBy belongs to ListView.
		android.widget.ListView list = (android.widget.ListView) shownList();
		// TOUCH_SCROLL before the moves and IDLE after them give scroll listeners the start and
		// end of a user's scroll.
		scrollState(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		while (!texts(list).contains(text)) list.scrollListBy(100);
		scrollState(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}

	static void scrollState(android.widget.AbsListView list, int state) {
		// reportScrollStateChange is not public, so it is called through ReflectionHelpers.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.widget.AbsListView.class, list, "reportScrollStateChange",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, state));
	}

	void importFile(String path) {
		// Import asks for confirmation first, and the file browser then answers under filePathRet.
		menu("Import from file");
		button(DialogInterface.BUTTON_POSITIVE);
		browse("filePathRet", path);
	}

	/** the file browser the app started answers with the chosen path */
	void browse(String extra, String path) {
		// The result extra's key is the browser's package name followed by filePathRet or
		// directoryPathRet.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("ua.com.vassiliev.androidfilebrowser." + extra, path));
		idle();
	}

	// ---- the user's hands

	void add(String menuTitle, int field, String text, String tags) {
		// Fills one field and the tags in the new entry's dialog, then confirms.
		menu(menuTitle);
		((TextView) dialog().findViewById(field)).setText(text);
		((TextView) dialog().findViewById(R.id.edit_tags)).setText(tags);
		button(DialogInterface.BUTTON_POSITIVE);
	}

	Menu menu() {
		// A fresh options menu is built and prepared on each call, so item visibility follows the
		// current state. Selections go to the activity's onMenuItemSelected.
		final MenuBuilder m = new MenuBuilder(a);
		m.setCallback(new MenuBuilder.Callback() {
			public boolean onMenuItemSelected(MenuBuilder mb, MenuItem item) {
				return a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			}

			public void onMenuModeChange(MenuBuilder mb) {
			}
		});
		// Create comes before prepare, the order the framework uses, so changes made in prepare
		// apply to the items.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		return m;
	}

	static List<MenuItem> items(Menu m) {
		// Depth-first: each item comes before its submenu's items.
		List<MenuItem> l = new ArrayList<>();
		for (int i = 0; i < m.size(); i++) {
			l.add(m.getItem(i));
			if (m.getItem(i).hasSubMenu()) l.addAll(items(m.getItem(i).getSubMenu()));
		}
		return l;
	}

	void menu(String title) {
		// Only visible items match, so a hidden item with the same title is skipped. invoke
		// selects through the callback set in menu().
		for (MenuItem item : items(menu())) {
			if (title.equals(String.valueOf(item.getTitle())) && item.isVisible()) {
				((MenuItemImpl) item).invoke();
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	static AlertDialog dialog() {
		// The latest dialog must still be showing, so a dismissed one fails here.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		return d;
	}

	void button(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/** the clock runs on between two taps, as it does for a user, and the screen is drawn (a pager scrolls as it draws) */
	void idle() {
		// A 480 × 800 canvas is drawn on twenty times, 50 ms apart, so each idle advances one
		// second.
		android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			screen().draw(c);
		}
	}

	View screen() {
		return a.getWindow().getDecorView();
	}

	List<String> shown() {
		return texts(shownList());
	}

	AdapterView<?> shownList() {
		for (View v : all(screen())) {
			android.graphics.Rect r = new android.graphics.Rect();
			// The list must be shown and have more than half its width on screen, which skips list
			// pages scrolled away.
			if (v instanceof AdapterView && v.isShown() && v.getGlobalVisibleRect(r) && r.width() > v.getWidth() / 2) return (AdapterView<?>) v;
		}
		throw new AssertionError("no list on the screen");
	}

	static List<String> texts(View root) {
		List<String> l = new ArrayList<>();
		for (View v : all(root)) {
			// Only shown, non-empty texts count, so hidden views and blank labels are left out.
			if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) l.add(((TextView) v).getText().toString());
		}
		return l;
	}

	static List<View> all(View v) {
		List<View> l = new ArrayList<>();
		// Depth-first, a parent comes before its children.
		l.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(all(((ViewGroup) v).getChildAt(i)));
		}
		return l;
	}

	View shownText(String text) {
		// The first shown match in depth-first order is used, and it must have a visible area on
		// screen.
		for (View v : all(screen())) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()
					&& v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
		}
		throw new AssertionError("no '" + text + "' on the screen");
	}

	View row(String text) {
		// Climbs to the direct child of the nearest AdapterView, which is the row.
		View v = shownText(text);
		while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		return v;
	}

	void tap(String text) {
		View v = shownText(text);
		// Walks up from the text. Inside a list it performs an item click at the row's position,
		// and otherwise it clicks the first clickable view, starting with the text itself.
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				break;
			}
			if (c.isClickable()) {
				c.performClick();
				break;
			}
		}
		idle();
	}

	void rowButton(String text, int id) {
		// The row must be on screen, and the button is found within that row only.
		row(text).findViewById(id).performClick();
		idle();
	}
}
