/*
 * Drives the main menu's import and export through Robolectric shadows, standing in for the user
 * and the system. The user picks a menu item and confirms its dialog; the file browser's result or
 * the download manager's completion broadcast then feeds a chosen path or a downloaded file back
 * to the activity. The checks cover the files written, the toasts shown and the activity's mode
 * afterwards. A file replaces the current state only when its last interaction time is later than
 * the state's own.
 */
package com.quabevan.cravenegotiator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import ua.com.vassiliev.androidfilebrowser.FileBrowserActivity;

/** Import and export from the main menu: the file browser's answer, the download's completion, newer state wins. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

	/**
	 * Each test gets its own folder, which JUnit deletes afterwards, so files made by one test
	 * never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MainActivity_App activity;

	@Before
	public void start() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		// Rebuilt before every test, so each test starts from a freshly set up activity in its
		// default normal mode.
		activity = Robolectric.buildActivity(MainActivity_App.class).setup().get();
	}

	/** A data file from another device whose last interaction was at the given time (ms). */
	private File dataFile(String name, String mode, long lastInteraction) throws Exception {
		File f = tmp.newFile(name);
		// Writes the same time into modeStartTime, apparentStartTime and lastInteractionTime, so a
		// single argument decides whether the file is newer than the activity's state.
		Files.write(f.toPath(), ("{\"codyBonesFileVersion\":6,\"devicename\":\"other\",\"currentMode\":\"" + mode
				+ "\",\"modeStartTime\":" + lastInteraction + ",\"apparentStartTime\":" + lastInteraction
				+ ",\"lastInteractionTime\":" + lastInteraction + ",\"currentIntervalIndex\":1}")
				.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Menu item, "Yes" on its confirm dialog, then the file browser it starts answers with the chosen path. */
	private Intent menuThroughBrowser(int item, String extra, String path) {
		// The first idle lets the confirm click's posted work start the browser for a result; the
		// second lets the activity handle that result before the caller checks toasts or state.
		shadowOf(activity).clickMenuItem(item);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browse = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FileBrowserActivity.class.getName(), browse.getComponent().getClassName());
		// The extra key tells the browser reply apart: export reads a directory path, import reads
		// a file path.
		shadowOf(activity).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra(extra, path));
		shadowOf(Looper.getMainLooper()).idle();
		return browse;
	}

	@Test
	public void exportWritesTheDatedDataFileIntoTheChosenFolder() throws Exception {
		File dir = tmp.newFolder();
		// Returns the browser intent so the test can check that it was asked for a directory
		// rather than a file.
		Intent browse = menuThroughBrowser(R.id.action_export, "ua.com.vassiliev.androidfilebrowser.directoryPathRet",
				dir.getAbsolutePath());
		assertEquals("ua.com.vassiliev.androidfilebrowser.SELECT_DIRECTORY_ACTION", browse.getAction());
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		// The name must be the fixed prefix, eight digits, an underscore, six digits and .json,
		// and nothing else, because matches covers the whole string.
		assertTrue(files[0].getName(), files[0].getName().matches("cravenegotiator_data_\\d{8}_\\d{6}\\.json"));
		// The space after the colon shows the exported JSON is pretty-printed; the fresh
		// activity's state is exported, so its mode is normal.
		assertTrue(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).contains("\"currentMode\": \"normal\""));
		assertEquals("Success! Exported data to " + files[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importReplacesTheStateOnlyWithANewerFile() throws Exception {
		// One hour ahead, so the file's last interaction is surely later than the state the fresh
		// activity has just created.
		long later = System.currentTimeMillis() + 3600_000L;
		String key = "ua.com.vassiliev.androidfilebrowser.filePathRet";
		menuThroughBrowser(R.id.action_import, key, dataFile("newer.json", "interval", later).getAbsolutePath());
		assertEquals("interval", activity.get_appHelper().get_currentMode());
		// Every count is zero because the data file carries only mode fields and no items.
		assertEquals("Success! 0 items added, 0 items modified, 0 items deleted, 0 items undeleted.",
				ShadowToast.getTextOfLatestToast());
		// This file is one ms older than the state taken from the first import, whose
		// lastInteractionTime is now later, so it must be ignored: the mode stays interval and the
		// time stays at later.
		menuThroughBrowser(R.id.action_import, key, dataFile("older.json", "feast", later - 1).getAbsolutePath());
		assertEquals("interval", activity.get_appHelper().get_currentMode());
		assertEquals(later, activity.get_appHelper().get_lastInteractionTime());
	}

	@Test
	public void importOfAFileThatIsNotADataFileReportsTheError() throws Exception {
		File notes = tmp.newFile("notes.txt");
		Files.write(notes.toPath(), "just notes".getBytes(StandardCharsets.UTF_8));
		menuThroughBrowser(R.id.action_import, "ua.com.vassiliev.androidfilebrowser.filePathRet", notes.getAbsolutePath());
		// The whole nested exception text is part of the toast, so any change to the wrapping or
		// the message breaks this check.
		assertTrue(ShadowToast.showedToast("Error importing file '" + notes.getAbsolutePath()
				+ "': java.lang.RuntimeException: java.lang.Exception: Simple data import not supported for this CB application."));
		// A failed import leaves the state untouched.
		assertEquals("normal", activity.get_appHelper().get_currentMode());
	}

	/** The system's downloads provider, serving a completed download's file. */
	public static class Downloads extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself from the class; the test
		 * sets the file before the completion broadcast is sent.
		 */
		static File file;

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void importFromUrlImportsTheDownloadOnItsCompletion() throws Exception {
		// The shadow's request counter is static and can carry over from an earlier test, so it is
		// reset: the first enqueue then gets id 1, matching getRequest(1) and the broadcast's
		// EXTRA_DOWNLOAD_ID of 1.
		org.robolectric.util.ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L); // ids from 1
		shadowOf(activity).clickMenuItem(R.id.action_importurl);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the menu dialog opens a second dialog that asks for the URL in its inputText
		// field.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.inputText)).setText("http://127.0.0.1:8765/newer.json");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// the system downloads it, then broadcasts the completion
		DownloadManager dm = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(1));
		// The URL is never fetched; the test only checks that the download manager got a request
		// for it.
		assertEquals("http://127.0.0.1:8765/newer.json", request.getUri().toString());
		Downloads.file = dataFile("url_import.json", "interval", System.currentTimeMillis() + 3600_000L);
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The provider is registered under the "downloads" authority only after the status is set
		// to successful, just before the completion broadcast whose handling opens the downloaded
		// file.
		Robolectric.setupContentProvider(Downloads.class, "downloads");
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("interval", activity.get_appHelper().get_currentMode());
		// Only the end of the toast is checked, so its opening words may vary.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(
				"0 items added, 0 items modified, 0 items deleted, 0 items undeleted."));
	}

	@Test
	public void importWebPageWithoutAPredefinedPageSaysSo() {
		shadowOf(activity).clickMenuItem(R.id.action_importweb);
		// With no predefined page the item only shows a toast and opens no dialog, so no idle is
		// needed first.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, there are no predefined import files"));
	}
}
