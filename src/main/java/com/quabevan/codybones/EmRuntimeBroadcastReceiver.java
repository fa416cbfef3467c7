/*
 * Broadcast receiver that holds an entry manager set through setCodyBonesEntryManager; when it
 * receives a broadcast it only writes a log message.
 */
package com.quabevan.codybones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmRuntimeBroadcastReceiver extends BroadcastReceiver {
	
	EntryManager emanager = null;
	 
	void setCodyBonesEntryManager(EntryManager arg) {
		emanager = arg;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		EntryManager.logMessage("EmRuntimeBroadcastReceiver receives.");
	}

}
