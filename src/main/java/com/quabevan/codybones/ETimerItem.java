/*
 * Holds one scheduled timer: its manager, its callback object, its flags and messages, and the
 * wall-clock time at which it should fire. set_vals configures the item, and set_timerManager must
 * be called before any scheduling. set_timeScheduled rounds the requested time to the granularity
 * and then calls reschedule, which passes the item to the manager's updateTimer. When the timer
 * fires, doTriggerTimer hands the item back to its callback object, which can also add extras for
 * an offline Android alarm.
 */
package com.quabevan.codybones;

import android.os.Bundle;

public class ETimerItem {
	
	// INPUTS from constructor
	ETimerManager timerManager;
	TimerItemInterface timerobject;
	boolean flag_offline;
	boolean flag_postponetillforeground;
	long granularityms;
	long granularityminms;
	String messageType;
	String timerTag;
	String alarmNotificationMesssage = "";		// if onscreen notification not visible - what to show in notifs bar
	String message = "";						// what to show if onscreen notification visible
	
	// OTHER values
	long timeScheduled = 0;						// as in time, ala System.currentTimeMillis
	String internalGuidstr = "";				// otherwise it uses object's guidstr
	
	public TimerItemInterface get_timerObject() {
		return timerobject;
	}

	public String get_timerDisplayLabel() {
		if (timerobject != null) {
			return timerobject.get_timerDisplayLabel();
		} else {
			return "null";
		}
	}
	
	/**
	 * A non-empty internal guid takes priority over the object's guid, and the string "null" is
	 * returned when neither is available.
	 */
	public String get_timerGuidstr() {
		// we either have the timerobject and use that guid
		// or we have zero timerobject, but user specified an internal guid
		if (! internalGuidstr.equals("")) {
			return internalGuidstr;
		} else if (timerobject != null) {
			return timerobject.get_timerGuidstr();
		} else {
			return "null";
		}
	}
	public void set_internalGuidstr(String arg_internalGuidstr) {
		internalGuidstr = arg_internalGuidstr; 
	}
	
	// sets up this object.
	public void set_vals(String arg_timerTag, TimerItemInterface arg_timerobject, boolean arg_flag_offline, boolean arg_flag_postponetillforeground, long arg_granularityms, long arg_granularityminms, String arg_messageType, String arg_internalGuidstr) {
		if (arg_timerobject != null) {
			EntryManager.logTimerMsg("DEBUG: In ETimerItem with set_vals for " + arg_timerobject.get_timerDisplayLabel());
		} else {
			EntryManager.logTimerMsg("DEBUG: In ETimerItem with set_vals for null timerobject.");
		}
		
		timerTag = arg_timerTag;
		timerobject = arg_timerobject;
		flag_offline = arg_flag_offline;
		flag_postponetillforeground = arg_flag_postponetillforeground;
		granularityms = arg_granularityms;
		granularityminms = arg_granularityminms;
		messageType = arg_messageType;
		internalGuidstr = arg_internalGuidstr;
	}
		
	public void set_timerManager(ETimerManager arg_timerManager) {
		timerManager = arg_timerManager;
	}
	public ETimerManager get_timerManager() {
		return timerManager;
	}
	
	public String get_timerTag() {
		return timerTag;
	}
	
	public boolean get_flag_offline() {
		return flag_offline;
	}
	
	public boolean get_flag_postponetillforeground() {
		return flag_postponetillforeground;
	}

	public void set_messsage(String arg_message) {
		message = arg_message;
	}
	/**
	 * Sets the on-screen message and the notification-bar message to the same text.
	 */
	public void set_messages(String arg_message) {
		set_messsage(arg_message);
		set_alarmNotificationMesssage(arg_message);
	}
	public String get_message() {
		return message;
	}
    public void set_alarmNotificationMesssage(String arg_alarmNotificationMesssage) {
		alarmNotificationMesssage = arg_alarmNotificationMesssage;
	}
	public String get_alarmNotificationMesssage() {
		return alarmNotificationMesssage;
	}

    long get_timeScheduled() {
		return timeScheduled;
	}
    
    String get_messageType() {
		return messageType; 
	}

	public void doTriggerTimer() {
		if (timerobject != null) timerobject.triggerTimer(this);
	}
	
    public void set_timeScheduled(long arg_timeScheduled) {
		String displaylabel = get_timerDisplayLabel();
		EntryManager.logTimerMsg("ETimerItem set_timeScheduled to " + ETimerManager.convertTimeToStringForLog(arg_timeScheduled) + " objname = " + displaylabel);

		long new_timeScheduled = arg_timeScheduled;
		
		// A time of 0 is never rounded, so a cancel stays 0, and a granularity of 0 or less turns
		// rounding off.
		if ((new_timeScheduled != 0) && (granularityms > 0)) {
			//  round to nearest granularity interval
			long remainder = new_timeScheduled % granularityms;
			if (remainder > 0) {
				long mults = new_timeScheduled / granularityms;
				// With granularity 60000 and minimum 30000, 155000 has remainder 35000 and rounds
				// up to 180000, while 125000 has remainder 5000 and rounds down to 120000; a
				// minimum of 0 always rounds up.
				if ((granularityminms == 0) || (remainder >= granularityminms)) {
					new_timeScheduled = (mults + 1) * granularityms;
				} else {
					new_timeScheduled = mults * granularityms;
					// check if we've rounded down into trouble zone
					if (new_timeScheduled <= (ETimerManager.get_nowtime()  + ETimerManager.DEF_MinCheckIntervalMs)) {
						new_timeScheduled = (mults + 1) * granularityms;
					}
				}
			}
		}
		
		EntryManager.logTimerMsg("ETimerItem FINAL set_timeScheduled to " + ETimerManager.convertTimeToStringForLog(new_timeScheduled) + " objname = " + displaylabel);

		// Stored before reschedule, so the item passed to the manager already carries the rounded
		// time.
		timeScheduled = new_timeScheduled;
	    reschedule();
	}
    
    public void set_timeScheduledCancel() {
    	set_timeScheduled(0);
    }
    
    public void set_timeScheduledAfterMs(long timeDeltaMs) {
    	set_timeScheduled(ETimerManager.get_nowtime() + timeDeltaMs);
    }

    public void reschedule() {
		ETimerManager tm = get_timerManager();
		// Throws if set_timerManager was never called, so the manager must be set before any
		// scheduling call.
		tm.updateTimer(this);
	}
    
    public void scheduleAndroidOfflineAlarm_AddExtras(Bundle extras) {
		TimerItemInterface tii = get_timerObject();
		// Without a callback object no extras are added.
		if (tii != null) {
			tii.scheduleAndroidOfflineAlarm_AddExtras(this, extras);
		}
	}
	
}
