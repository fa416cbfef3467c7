/*
 * Robolectric tests drive folder sync through the app's main activity. Each test first fakes a
 * sticky battery broadcast and writes the sync mode and autosync options to default preferences,
 * then builds the activity. The first test drops a sync file from a second device into the private
 * sync folder and triggers manual sync from the menu. It checks that the newer state is imported
 * and our own file is exported, and that a second run skips the file already processed. The second
 * test plugs in a charger, checks that autosync switches on and that a save exports to the public
 * Downloads folder. The third test checks sync file names and the processed-file store directly.
 */
package com.quabevan.codybones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.quabevan.cravenegotiator.MainActivity_App;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Folder sync of the app's data file: manual sync, autosync switched by the power receiver, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity_App start(int plugged, String syncmode, boolean autosync) {
		// EXTRA_PLUGGED 0 means running on battery. The broadcast is sticky, so a receiver
		// registered later still gets this last battery state.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
		// commit writes synchronously, so both options are stored before the activity is built.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("option_syncmode", syncmode)
				.putBoolean("option_enable_autosync", autosync).commit();
		return Robolectric.buildActivity(MainActivity_App.class).setup().get();
	}

	/** Another device's sync file, put into the folder by the user's sync tool. */
	private static File otherDevice(String folder, String mode, long lastInteraction) throws Exception {
		File f = new File(folder, "cravenegotiator_otherdevice.cbsyncdata");
		f.getParentFile().mkdirs();
		// The same time is used for both modeStartTime and lastInteractionTime of the other
		// device's state.
		Files.write(f.toPath(), ("{\"codyBonesFileVersion\":6,\"currentMode\":\"" + mode + "\",\"modeStartTime\":"
				+ lastInteraction + ",\"lastInteractionTime\":" + lastInteraction + "}").getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void manualSyncImportsANewerFileOnceAndExportsOurs() throws Exception {
		MainActivity_App activity = start(0, "privatefolder", false);
		EntryManager emanager = activity.get_emanager();
		String folder = app.getFilesDir() + "/sync/";
		// A time one hour in the future makes the other device's state the newer one, so syncing
		// should switch our mode to feast.
		otherDevice(folder, "feast", System.currentTimeMillis() + 3600_000L);

		shadowOf(activity).clickMenuItem(R.id.action_syncrefresh_manual);
		// Idling the main looper runs the queued sync work before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("feast", activity.get_appHelper().get_currentMode());
		String own = emanager.synchelper.autoSyncExportGenerateExportFilename();
		// Our export is matched as pretty-printed JSON, with a space after the colon.
		assertTrue(new String(Files.readAllBytes(new File(folder, own).toPath()), StandardCharsets.UTF_8)
				.contains("\"currentMode\": \"feast\""));
		assertTrue(ShadowToast.showedToast("Performing manual synchronization..."));

		// a processed file is skipped, even where its state would win
		activity.get_appHelper().setCurrentMode("normal");
		// With our interaction time set to 0, the other file would win again if it were read, so
		// staying normal proves it was skipped.
		activity.get_appHelper().set_lastInteractionTime(0);
		shadowOf(activity).clickMenuItem(R.id.action_syncrefresh_manual);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("normal", activity.get_appHelper().get_currentMode());
		// After both runs, filesighash holds exactly one entry.
		assertEquals(1, emanager.filesighash.size());
	}

	@Test
	public void powerReceiverSwitchesAutosyncAndASaveThenExports() throws Exception {
		MainActivity_App activity = start(0, "publicfolder", true);
		EntryManager emanager = activity.get_emanager();
		assertFalse(emanager.calc_enable_autosync()); // on battery, paused by the default option

		// The sticky battery state is updated to AC first, and then ACTION_POWER_CONNECTED is
		// sent, so the power receiver sees the charger when it reevaluates autosync.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED,
				BatteryManager.BATTERY_PLUGGED_AC));
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(emanager.calc_enable_autosync());
		assertEquals("Autosync enabled: powered by usb or charger, no wi-fi connection.", ShadowToast.getTextOfLatestToast());

		// The trigger tap changes the mode and saves. With autosync on, that save exports into the
		// Downloads sync folder with the mode now interval.
		activity.findViewById(R.id.button_trigger).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"cravenegotiator/sync/" + emanager.synchelper.autoSyncExportGenerateExportFilename());
		assertTrue(new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8).contains("\"currentMode\": \"interval\""));
	}

	@Test
	public void syncFileNamesAndTheProcessedFileHash() {
		EmSyncHelper helper = start(0, "privatefolder", false).get_emanager().synchelper;
		String own = helper.autoSyncExportGenerateExportFilename();
		// Our own name is the app prefix, a 36-character id of lowercase hex digits and dashes
		// (UUID shape), and the .cbsyncdata extension.
		assertTrue(own, own.matches("cravenegotiator_[-0-9a-f]{36}\\.cbsyncdata"));
		// The pattern accepts any name with the app prefix and the sync extension. It rejects the
		// app's json data file and names with another prefix.
		String pattern = helper.getSyncFilenameRegexPattern();
		assertTrue("cravenegotiator_otherdevice.cbsyncdata".matches(pattern));
		assertFalse("cravenegotiator_data.json".matches(pattern));
		assertFalse("othernotes_x.cbsyncdata".matches(pattern));

		// A lookup hits only when both the signature and the second string equal what was saved.
		// Here 2000 instead of 1000 misses, and so does a signature built with 43 instead of 42.
		String sig = helper.makeProcessedHashFileSignature("a.cbsyncdata", 1000, 42);
		assertFalse(helper.isFileInProcessedHash(sig, "1000"));
		helper.saveFileInProcessedHash(sig, "1000");
		assertTrue(helper.isFileInProcessedHash(sig, "1000"));
		assertFalse(helper.isFileInProcessedHash(sig, "2000"));
		assertFalse(helper.isFileInProcessedHash(helper.makeProcessedHashFileSignature("a.cbsyncdata", 1000, 43), "1000"));
	}
}
