/*
 * Passes each connectivity broadcast on to the entry manager, which decides again whether autosync
 * may run; the manager must be set before the receiver is registered.
 */
package com.quabevan.codybones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Registered while autosync depends on wi-fi; a connectivity change makes the entry manager re-evaluate autosync.
 */
public class EmReceiverWifiConnection extends BroadcastReceiver {

	EntryManager emanager = null;

	public static IntentFilter buildIntentFilter() {
		// Matches any change of network connectivity; onReceive does not inspect the intent.
		return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	public void setCodyBonesEntryManager(EntryManager arg) {
		emanager = arg;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		EntryManager.logMessage("EmReceiverWifiConnection receives.");
		emanager.autoSyncEnableMayDynamicallyChanges(false);
	}

}
