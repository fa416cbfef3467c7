/*
 * Binds the shared alarm receiver to this app through its main activity class and a new app entry
 * manager.
 */
package com.quabevan.cravenegotiator;

import com.quabevan.codybones.EmAlarmReceiver;
import com.quabevan.codybones.EntryManager;

public class EmAlarmReceiver_App extends EmAlarmReceiver {
	
	@Override
	public Class get_MainActivityClass() {
		return MainActivity_App.class;
	}
	@Override
	public EntryManager makeEntryManager() {
		return new EntryManager_App();
	}
	

}
