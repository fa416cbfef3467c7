/*
 * Receives fired Android alarms, builds an entry manager through the subclass's makeEntryManager,
 * and passes it the alarm's extras together with the main activity class and this receiver's
 * class.
 */
package com.quabevan.codybones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract  class EmAlarmReceiver  extends BroadcastReceiver {
	
	public abstract EntryManager makeEntryManager();
	public Class get_MainActivityClass() {
		return CodyBonesMainActivity.class;
	}
	
	/**
	 * Returns the runtime subclass, not EmAlarmReceiver itself.
	 */
	public Class get_ReceiverClass() {
		return this.getClass();
	}

	@Override
	public void onReceive(Context context, Intent intent) { 
		EntryManager emanager = makeEntryManager(); 
		EntryManager.logTimerMsg("GENERIC codybones Android alarm doTriggerTimer");
		emanager.processReceiveAlarmNotification(get_MainActivityClass(), get_ReceiverClass(), context, intent.getExtras()); 
	}
}
