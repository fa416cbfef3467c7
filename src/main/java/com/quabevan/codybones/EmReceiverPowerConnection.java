package com.quabevan.codybones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registered while autosync depends on battery state; plugging or unplugging makes the entry manager re-evaluate autosync.
 */
public class EmReceiverPowerConnection extends BroadcastReceiver {

	EntryManager emanager = null;

	/**
	 * Both plugging and unplugging are listened for, since either can change whether autosync may
	 * run.
	 */
	public static IntentFilter buildIntentFilter() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		return filter;
	}

	/**
	 * Must be set before the receiver is registered, because onReceive uses it directly.
	 */
	public void setCodyBonesEntryManager(EntryManager arg) {
		emanager = arg;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		EntryManager.logMessage("EmReceiverPowerConnection receives.");
		emanager.autoSyncEnableMayDynamicallyChanges(false);
	}

}
