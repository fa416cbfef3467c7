package com.quabevan.codybones.listexample;

import com.quabevan.codybones.EmAlarmReceiver;
import com.quabevan.codybones.EntryManager;

/**
 * Alarm receiver of the list example: reminders open its main screen.
 */
public class EmAlarmReceiver_ListExample extends EmAlarmReceiver {

	@Override
	public Class get_MainActivityClass() {
		return MainActivity_ListExample.class;
	}

	@Override
	public EntryManager makeEntryManager() {
		// The same manager class as the main screen, widget and preference screens, so all of them
		// build entries alike.
		return new EntryManager_ListExample();
	}
}
