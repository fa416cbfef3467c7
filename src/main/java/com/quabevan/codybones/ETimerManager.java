/*
 * Keeps timer items in two priority queues ordered by scheduled time: a live queue and a postponed
 * queue that takes items while the app is paused. Every add, remove or update ends in
 * scheduleForSoonestTimer, which points one java.util.Timer task at the head of the live queue.
 * When that task fires, it clears the recorded check time and posts checkTriggers to the UI
 * thread, which pops due items, triggers or postpones them, and reschedules. The same call also
 * sets an AlarmManager alarm for the earliest offline item in either queue. The alarm time,
 * receiver class name and serialized extras are stored in shared preferences so a reboot receiver
 * can set the alarm again. Static helpers turn millisecond differences into readable text.
 */
package com.quabevan.codybones;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Base64;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ETimerManager {

	//
	// Package protected constants.
	//
	static int DEF_AndroidAlarmTimeDelayMs = 5000;
	/**
	 * Lowest delay handed to Timer.schedule in scheduleNextcheck, so a check that is already
	 * overdue still waits 100 ms.
	 */
	static int DEF_MinCheckIntervalMs = 100;
	/**
	 * Used by scheduleNextcheck to keep an existing check instead of replacing it. This happens
	 * when the recorded check is earlier than the requested time, or later by at most this many
	 * ms.
	 */
	static int DEF_MinTimerChangeGapMs = 100;
	/**
	 * Only read by get_safeAdvanceMsToPreemptInternal, where it is added to the 5000 ms alarm
	 * delay.
	 */
	static int DEF_PreemptInternalTimer = 45000;
	//
	static final int DEF_TemporalGranularityLevel_Seconds 	= 0;
	/**
	 * Levels run from 0 for seconds up to 6 for years. They are what the two
	 * convertTemporalGranularity methods below accept and return.
	 */
	static final int DEF_TemporalGranularityLevel_Minutes  	= 1;
	static final int DEF_TemporalGranularityLevel_Hours   	= 2;
	static final int DEF_TemporalGranularityLevel_Days   	= 3;
	static final int DEF_TemporalGranularityLevel_Weeks   	= 4;
	static final int DEF_TemporalGranularityLevel_Months  	= 5;
	static final int DEF_TemporalGranularityLevel_Years  	= 6;
	//
	static final int DEF_TimerThreadRunMode_TaskLevel = 1;
	static final int DEF_TimerThreadRunMode_ObjectLevel = 2;
	static final int DEF_TimerThreadRunMode_CallLevel = 3;
	static final int DEF_TimerThreadRunMode = DEF_TimerThreadRunMode_TaskLevel;
	//
	int DEF_InitialItemCapacity = 100;
	//
	static String dateformat_log = "MMM d, yyyy 'at' h:mm:ss.SSS a"; // Jan 5, 2013 at 9:00:00.000 AM
	static String dateformat_nice = "MMM d, yyyy 'at' h:mm a"; // Jan 5, 2013 at 9:00 AM
	static String dateformat_onlyhours = "h:mm a"; // 9:00 AM
	//
	EntryManager emanager;
	/**
	 * One comparator instance orders both queues and the sorted offline list, so all three agree
	 * on which item comes first.
	 */
	ETimerItemComparator timercomparator;
	/**
	 * Live items, which checkTriggers inspects. Its head decides when the internal Timer check
	 * fires.
	 */
	PriorityQueueSem<ETimerItem> timerqueue;
	/**
	 * Holds items while the app is paused. It is emptied into timerqueue when the app resumes.
	 */
	PriorityQueueSem<ETimerItem> postponedqueue;
	// pretend the app is paused initially, so that the first
	// state change, upon resuming, starts doing things.
	boolean isapppaused = true;
	/**
	 * Created lazily by scheduleNextcheck as a daemon Timer, so its thread does not keep the
	 * process alive.
	 */
	Timer androidTimer;
	/**
	 * The single pending check task. Each reschedule cancels the previous one before scheduling a
	 * new one.
	 */
	EntryTimerTask timertask;
	//
	long scheduled_nextchecktime = 0;
	//
	long scheduled_nextofflinealarmtime = 0;
	/**
	 * Starts true so the first scheduleForSoonestTimer_OfflineAlarm always reaches AlarmManager.
	 * This holds even when the soonest time equals the initial recorded value of 0.
	 */
	boolean flag_firstandroidalarmset = true;

	/**
	 * This delay is added to every AlarmManager time in doSetAndroidAlarm.
	 */
	public long get_DEF_AndroidAlarmTimeDelayMs() {
		return DEF_AndroidAlarmTimeDelayMs; 
	}
	/**
	 * With the defaults this returns 5000 + 45000 = 50000 ms.
	 */
	public long get_safeAdvanceMsToPreemptInternal() {
		return DEF_AndroidAlarmTimeDelayMs +DEF_PreemptInternalTimer; 
	}
	//
	public EntryManager get_emanager() {
		return emanager; 
	}
	public CodyBonesPreferenceHelper get_prefhelper() {
		return emanager.get_prefhelper(); 
	}
	public Context get_context() {
		return emanager.get_context(); 
	}
	public Class getAlarmReceiverClass() { 
		return emanager.get_alarmReceiverClass(); 
	}
	public void logMessage(String ts) {
		EntryManager.logTimerMsg(ts); 
	}
	public void logDebug(String ts) {
		EntryManager.logDebug(ts); 
	}
	public void logTrace(String ts) {
		EntryManager.logTrace(ts); 
	}
	public void logTrace2(String ts) {
		EntryManager.logTrace2(ts); 
	}

	public static long get_nowtime() {
		return System.currentTimeMillis();
	}
	public static String get_nowtime_asString() {
		return convertTimeToString(get_nowtime()); 
	}
	/**
	 * A time of 0 means "nothing scheduled" throughout this class, so it prints as "n/a" instead
	 * of a date near the epoch.
	 */
	public static String convertTimeToString(long t) {
		if (t==0) {
			return "n/a";
		}
		return DateFormat.format(dateformat_nice, new Date(t)).toString();
	}
	public static String convertTimeToStringForLog(long t) {
		if (t==0) {
			return "n/a";
		}
		return DateFormat.format(dateformat_log, new Date(t)).toString();
	}
	public static String convertTimeToStringOnlyHours(long t) {
		if (t==0) {
			return "n/a";
		}
		// Lowercases the meridiem marker: "9:05 PM" becomes "9:05 pm".
		return DateFormat.format(dateformat_onlyhours, new Date(t)).toString().replace("AM", "am").replace("PM", "pm");
	}
	//
	ETimerManager(EntryManager e) {
		emanager = e;
		timercomparator = new ETimerItemComparator();
		// Both queues share the comparator and start at DEF_InitialItemCapacity, an instance field
		// holding 100.
		timerqueue = new PriorityQueueSem<ETimerItem>(DEF_InitialItemCapacity,timercomparator);
		postponedqueue = new PriorityQueueSem<ETimerItem>(DEF_InitialItemCapacity,timercomparator);
		// Left null until scheduleNextcheck first needs a Timer.
		androidTimer = null;
	}
	public boolean get_isapppaused() {
		return isapppaused;
	}
	//
	public void internal_removeTimer(ETimerItem t) {
		// Removes the item from whichever queue holds it, without rescheduling. This lets callers
		// such as updateTimer reschedule once after their own add.
		logMessage("in internal_removeTimer with " + t.get_timerDisplayLabel());
		timerqueue.remove(t);
		postponedqueue.remove(t);
	}
	public void removeTimer(ETimerItem t) {
		logMessage("in removeTimer with " + t.get_timerDisplayLabel());
		internal_removeTimer(t);
		// The removed item may have been the head, so the pending check and the offline alarm are
		// recomputed.
		scheduleForSoonestTimer(false,false);
	}
	//
	public void addTimer(ETimerItem t) {
		logMessage("in addTimer with " + t.toString());
		// The item gets a back-reference to this manager before it is queued.
		t.set_timerManager(this);

		if (get_isapppaused() == true) {
			// While paused, every new item goes to the postponed queue whatever its postpone flag.
			// appPauseStateChanges, by contrast, moves only flagged items.
			postponedqueue.add(t);
		}
		else {
			timerqueue.add(t);
		}

		// Rescheduling runs even for a postponed add, because the offline alarm looks at both
		// queues.
		scheduleForSoonestTimer(false,false);
	}
	//
	public void removeAllOwnedByEntryObject(EntryObject eobj) {
		if (eobj==null) {
			return;
		}
		logMessage("in removeAllOwnedByEntryObject with " + eobj.get_timerDisplayLabel());
		// Items match by reference to the owning object. Removal goes through the iterators, and
		// no reschedule follows.
		Iterator<ETimerItem> itr = timerqueue.iterator();
		ETimerItem t;
		while (itr.hasNext()) {
			t = itr.next();
			if (t.get_timerObject()==eobj) {
				itr.remove();
			}
		}

		itr = postponedqueue.iterator();
		while (itr.hasNext()) {
			t = itr.next();
			if (t.get_timerObject()==eobj) {
				itr.remove();
			}
		}

	}
	//
	public void clearData() {
		logMessage("in clearData of ETimerManager.");
		timerqueue.clear();

		postponedqueue.clear();

		// With both queues empty, the Timer check is cancelled (time 0). The offline path then
		// calls doSetAndroidAlarm with 0, which cancels the alarm and stores 0 so a reboot sets
		// nothing.
		scheduleForSoonestTimer(false,false);
	}
	//
	public void updateTimer(ETimerItem t) {
		logMessage("in updateTimer with " + t.toString());
		internal_removeTimer(t);
		// A time of 0 drops the item instead of re-queuing it. This path returns without
		// rescheduling, so any pending check still fires and simply finds the queue as it is now.
		if (t.timeScheduled==0) {
			return;
		} else {
			addTimer(t);
		}
	}
	//
	public ETimerItem makeTimerItem() {
		// The item is linked to this manager but is not queued until addTimer or updateTimer is
		// called.
		ETimerItem eti = new ETimerItem();
		eti.set_timerManager(this);
		//
		return eti;
	}

	void runCheckTriggers() {
		final ETimerManager emgrref = this;
		// Called from the Timer's background thread by EntryTimerTask. Posting to the activity's
		// UI thread makes checkTriggers run there instead. This needs emanager.get_activity() to
		// be non-null.
		emanager.get_activity().runOnUiThread(new Runnable() {
			@Override public void run() { 
				emgrref.checkTriggers(); 
			}  
		} );
	}

	public void checkTriggers() {
		// note: doTriggerTimer cannot immediately call anything
		// in here, because it is processed from within in here,
		// we need to put everything back consistent, then we can
		// finally invoke objects here.
		long nowtime = get_nowtime();
		emanager.ulogTimer("ETimerManager in checkTriggers at time: " 
		+ convertTimeToStringForLog(nowtime) + " and size is " + Integer.toString(timerqueue.size()) + ".");
		// After the loop, t holds the first item not yet due, or null if the queue ran empty.
		ETimerItem t = null;
		boolean didcheckloop = false;
		while (true) {
			t = timerqueue.peek();
			// The queue is ordered by timeScheduled, so the first item not yet due ends the scan;
			// an item scheduled exactly at nowtime waits for a later check.
			if ( t == null || t.timeScheduled >= nowtime) { break; }
			didcheckloop = true;
			//
			emanager.ulogTimer("Ok we found one at time " + convertTimeToStringForLog(t.timeScheduled));
			// Drops the head that peek just returned before the item is acted on.
			timerqueue.poll();
			// Items that come due while paused are parked, not triggered. This includes items
			// without the postpone flag that stayed in the live queue.
			if (get_isapppaused() == true) {
				postponedqueue.add(t);
			}
			else {
				emanager.ulogTimer("doTriggerTimer.");
				// The item is already out of the queue here. If the trigger re-adds it with a time
				// earlier than nowtime, the same loop pops it again.
				t.doTriggerTimer();
			}
		}
		if (t!=null) {
			emanager.ulogTimer("skipping timeritem scheduled for " + convertTimeToStringForLog(t.timeScheduled) 
			+ " vs nowtime = " + convertTimeToStringForLog(nowtime) + "");
		}
		//
		if (didcheckloop) {
			// At least one item was removed, so the head changed and a normal reschedule is
			// enough.
			scheduleForSoonestTimer(false,false);
		}
		else {
			logTrace("!!!---> Finished checkTriggers but since nothing removed, not rescheduling? Forcing anyway.");
			// Nothing was due, for example when the head is scheduled exactly at nowtime. force
			// bypasses the gap rule in scheduleNextcheck, so a new task is set anyway, after at
			// least 100 ms.
			scheduleForSoonestTimer(true,false);
		}
		emanager.ulogTimer("ETimerManager DONE checkTriggers at time: " + convertTimeToStringForLog(nowtime) + ".");
	}
	//
	public void scheduleForSoonestTimer(boolean force, boolean fromWidget) {

		emanager.ulogTimer("In scheduleForSoonestTimer: " + Boolean.toString(force));

		// Every call in this class passes fromWidget false. Outside the main app, those calls
		// return here and touch neither the Timer check nor the offline alarm.
		if (fromWidget==false) {
			if (emanager.get_isMainAppVsWidget()==false) {
				return;
			}
		}

		// Only the live queue drives the in-process check; postponed items wait until they are
		// moved back.
		ETimerItem t = timerqueue.peek();
		if (t==null) {
			emanager.ulogTimer("No soonest so calling scheduleNextcheck with 0.");
			// A time of 0 tells scheduleNextcheck to cancel any pending check.
			scheduleNextcheck(0,force);
		}
		else {
			scheduleNextcheck(t.get_timeScheduled(),force);
		}

		// also reschedule the offline android alarm:
		scheduleForSoonestTimer_OfflineAlarm();
	}
	//
	void record_nextScheduledCheckTime_Clear() {
		// 0 means no Timer check is pending.
		record_nextScheduledCheckTime(0);
	}
	//
	void record_nextScheduledCheckTime(long t) {
		// Records the item time the pending check targets, not the moment the task will run.
		scheduled_nextchecktime = t;
	}
	//
	void scheduleNextcheck(long timecheck,boolean force) {
		logTrace("ETimerManager in scheduleNextcheck with timecheck = " + convertTimeToStringForLog(timecheck));
		if (timecheck==0) {
			// Cancels only when a check is recorded. EntryTimerTask clears the record before
			// running, so a fired task is not cancelled twice.
			if (scheduled_nextchecktime!=0) {
				//
				if (timertask!=null) {
					timertask.cancel();
					timertask = null;
					// purge drops cancelled tasks from the Timer's internal queue. androidTimer is
					// non-null here because a task is only created after the Timer exists.
					androidTimer.purge();
				}
				get_emanager().ulogTimer("$$$$$$$$$$$$$$$$$$$$$$$$$ ETimerManager in scheduleNextcheck *CANCELING* timercheck.");
				record_nextScheduledCheckTime_Clear();

			}
			else {
				get_emanager().ulogTimer("$$$$$$$$$$$$$$$$$$$$$$$$$ schedulecheck is 0 but ETimerManager in scheduleNextcheck --- NO NEED TO *CANCELING* as requested, already canceled.");
			}
		}
		else {
			// Example with a check recorded at 10000. A request for 9950 differs by 50 ≤ 100 and
			// is ignored. A request for 9800 differs by 200 and replaces the check. A request for
			// 12000 gives −2000 and is ignored, so the earlier check fires, finds nothing due, and
			// forces a reschedule.
			if ( scheduled_nextchecktime!=0
					&& (scheduled_nextchecktime - timecheck <= DEF_MinTimerChangeGapMs 
					&& force==false) ) {
				get_emanager().ulogTimer("ETimerManager in scheduleNextcheck --- IGNORING RESCHEDULE -- ALREADY SCHEDULED at " + convertTimeToStringForLog(scheduled_nextchecktime));
			}
			else {
				// An item due 3 s ago gives ms = −3000, which the clamp below raises to 100.
				long ms = timecheck - get_nowtime();
				if (ms < DEF_MinCheckIntervalMs) {
					ms = DEF_MinCheckIntervalMs;
				}
				//
				if (timertask!=null) {
					timertask.cancel();
					timertask = null;
					androidTimer.purge();
				}
				else if (androidTimer == null) {
					androidTimer = new Timer(true);
				}
				timertask = new EntryTimerTask(this);
				androidTimer.schedule(timertask,ms);
				// Stores timecheck rather than now+ms, so a clamped delay still records the item's
				// own time for the gap comparison.
				record_nextScheduledCheckTime(timecheck);
				get_emanager().ulogTimer("ETimerManager in scheduleNextcheck next check in ms: " + Long.toString(ms) + " at " + convertTimeToStringForLog(scheduled_nextchecktime));
			}
		}
	}
	//
	//
	public void scheduleForSoonestTimer_OfflineAlarm() {
		//
		emanager.ulogTimer("scheduleForSoonestTimer_OfflineAlarm with disable all alarms = "+Boolean.toString(get_prefhelper().get_option_disable_all_alarms()));
		//
		long soonesttime = 0;
		// Stays null, with soonesttime 0, when alarms are disabled or no offline item exists. This
		// leads to the alarm being cancelled below.
		ETimerItem soonesttimer = null;
		if (get_prefhelper().get_option_disable_all_alarms()==false) {
			{
				// The list is already sorted by time, so the first offline entry is the earliest.
				ArrayList<ETimerItem> timers = buildSortedArrayFromAllOfflineTimers();
				emanager.ulogTimer("Timer counts = " + Integer.toString(timers.size()));
				for (ETimerItem timerentry : timers) {
					if (timerentry.get_flag_offline()==true) {
						//
						// this time is already sorted, so stop examination.
						soonesttime = timerentry.get_timeScheduled();
						soonesttimer = timerentry;
						break;
					}
				}
			}
		}
		//
		if (soonesttimer==null) {
			emanager.ulogTimer("No earliest item found to schedule..");
		}
		// Skips AlarmManager only when the soonest time equals the time last set and at least one
		// setup has happened.
		if (  (soonesttime == scheduled_nextofflinealarmtime) == true
				&& flag_firstandroidalarmset == false) {
			emanager.ulogTimer("Path 2 of scheduleForSoonestTimer_OfflineAlarm, doing nothing.");
			return;
		}
		else {
			emanager.ulogTimer("Path 1 of scheduleForSoonestTimer_OfflineAlarm, setting up new.");
			// Records the time before setting the alarm, so later calls with the same soonest time
			// take the skip path.
			flag_firstandroidalarmset = false;
			scheduled_nextofflinealarmtime = soonesttime;
			// Uses notify index 0, displayifpastdue false and offline mode true. An overdue item
			// still goes to AlarmManager, where doSetAndroidAlarm moves it to now plus 5 s.
			scheduleOrDisplayAndroidOfflineAlarm(
					get_context().getString(R.string.bundleVarval_cbTimerCreationMode_Base)
					,emanager.get_MainActivityClass()
					,scheduled_nextofflinealarmtime
					,soonesttimer
					,0
					,false
					,true
			);
		}
	}
	//
	public void appPauseStateChanges(boolean ispaused) {
		// Does nothing when the state is unchanged. isapppaused starts true, so the first resume
		// call moves all postponed items into the live queue.
		logMessage("TimerManager appPauseStateChanges INVOKED with: " + Boolean.toString(ispaused) 
				+ " prev = " + Boolean.toString(isapppaused) );
		//
		if (isapppaused != ispaused) {
			//
			isapppaused = ispaused;
			if (isapppaused == true) {
				//
				logMessage("TimerManager appPauseStateChanges moving timer to postponed.");
				//
				ETimerItem t;
				Iterator<ETimerItem> itr = timerqueue.iterator();
				while (itr.hasNext()) {
					t = itr.next();
					// Only items flagged to wait for the foreground move now. Others stay live,
					// and checkTriggers parks them if they come due while paused.
					if (t.get_flag_postponetillforeground()==true) {
						postponedqueue.add(t);
						logMessage("TimerManager appPauseStateChanges becomes paused"
								+ ", moving timer for item to postponed queue: " 
								+ t.get_timerDisplayLabel() + " with time " 
								+ convertTimeToStringForLog(t.get_timeScheduled()) + "");
						// Removed through the iterator after being copied, so the item sits in
						// exactly one queue.
						itr.remove();
					}
				}
				//
				scheduleForSoonestTimer(false,false);
			}
			else {
				//
				logMessage("TimerManager appPauseStateChanges moving postponed to timer.");
				//
				movePostponedQueueToTimerQueue();
				//
				scheduleForSoonestTimer(false,false);
			}
		}
	}
	//
	public void movePostponedQueueToTimerQueue() {
		// Adds every postponed item to the live queue, then clears the postponed queue once after
		// the loop instead of removing items one by one.
		ETimerItem t;
		Iterator<ETimerItem> itr = postponedqueue.iterator();
		while (itr.hasNext()) {
			t = itr.next();
			//
			timerqueue.add(t);
			logMessage("TimerManager appPauseStateChanges no longer paused"
					+ ", moving timer for item to LIVE queue: " 
					+ t.get_timerDisplayLabel() + " with time " 
					+ convertTimeToStringForLog(t.get_timeScheduled()) + "");
		}
		postponedqueue.clear();
	}
	//
	public static String calcNiceTimeStringLeft(long nowtimems, long compareTime
			,String lblFutureEnd, String lblPastEnd, int lblnumber
			, int granularityDy, boolean showlowers, int hideTopUnits
			,boolean limiteshorts,String lblEmptyFuture,String lblEmptyPast,boolean rounduphighest) {
		// Example: now 0, compareTime 90000, lblnumber 2, granularity 0, short labels off. The
		// difference of 90000 ms becomes "1 minute, 30 seconds", followed by a space and
		// lblFutureEnd.
		long diff = (compareTime - nowtimems);
		boolean inFuture = true;
		if (diff<0) {
			inFuture = false;
			diff = diff * -1;
		}
		String result = humanReadableTimeDif(diff,lblnumber, granularityDy, showlowers, hideTopUnits, limiteshorts,rounduphighest,true);
		String labelEnd = lblPastEnd;
		if (inFuture) {
			labelEnd = lblFutureEnd;
		} 
		String labelResult = "";
		if (result.equals("")) {
			if (inFuture) {
				labelResult = lblEmptyFuture;
			}
			else {
				labelResult = lblEmptyPast;
			}
		}
		else if (labelEnd.equals("")) {
			labelResult = result;
		}
		else {
			labelResult = result + " " + labelEnd;
		}
		return labelResult;
	}
	//
	public static String humanReadableTimeDif(long msdiff,int numlabels,int granularityDY,boolean showlowers
			,int hideTopUnits,boolean limiteshorts,boolean rounduphighest,boolean roundinsmaller) {
		//
		List<String> labels = Arrays.asList("year","month","week","day","hour","minute","second"
				,"yr","month","wk","day","hr","min","sec");
		List<String> plurallabels = Arrays.asList("years","months","weeks","days","hours","minutes","seconds"
				,"yrs","months","wks","days","hrs","mins","secs");
		//
		// hideTopUnits selects the short label set (offset by 7 entries)
		int numlabelsRequested = numlabels;
		// hideTopUnits must be 0 (long labels) or 1 (short labels). Any other value indexes past
		// the 14-entry lists.
		int offset = hideTopUnits*7;
		// A year counts as 365 days and a month as 30 days. The long literals matter because 365
		// days in ms (31,536,000,000) overflows int.
		long msyears = msdiff / (365L*24*60*60*1000);
		msdiff -= msyears * (365L*24*60*60*1000);
		long msmonths = msdiff / (30L*24*60*60*1000);
		msdiff -= msmonths * (30L*24*60*60*1000);
		long msweeks = msdiff / (long)(24*7*60*60*1000);
		msdiff -= msweeks * (long)(24*7*60*60*1000);
		long msdays = msdiff / (long)(24*60*60*1000);
		msdiff -= msdays * (24*60*60*1000);
		long mshours = msdiff / (long)(60*60*1000);
		msdiff -= mshours * (60*60*1000);
		long msmins = msdiff / (long)(60*1000);
		msdiff -= msmins * (60*1000);
		long mssecs = msdiff / (long)(1000);
		String sofar = "";
		// Each unit prints only when its count is positive, labels remain and granularityDY is
		// under that unit's threshold (8 for years down to 2 for seconds). numlabels counts down
		// as units are added.
		if (msyears > 0 && numlabels > 0 && granularityDY < 8) {
			long val = msyears;
			if ( (numlabels == 1 || granularityDY == 7) 
					&& msmonths > 30-22 && rounduphighest == true) { // more than 8 months left to round up
				val += 1;
			}
			sofar = addStringWithSep(sofar,singularPlural(val,labels.get(offset + 0),plurallabels.get(offset + 0)),", ", ", ", numlabels==1);
			numlabels -= 1;
		}
		if (msmonths > 0 && numlabels > 0 && granularityDY < 7) {
			// Months print only when roundinsmaller is set and the count is at least 2 or
			// limiteshorts is off. Otherwise they fold into weeks at 4 weeks per month.
			if (roundinsmaller == true && (msmonths >= 2 || limiteshorts == false) ) {
				long val = msmonths;
				if ( (numlabels == 1 || granularityDY == 6) 
						&& msweeks > 2 && rounduphighest == true) { // 3 or more weeks left to round up
					val += 1;
				}
				sofar = addStringWithSep(sofar,singularPlural(val,labels.get(offset + 1),plurallabels.get(offset + 1)),", ", ", ", numlabels==1);
				numlabels -= 1;
			}
			else {
				msweeks += 4*msmonths;
			}
		}
		if (msweeks > 0 && numlabels > 0 && granularityDY < 6) {
			// With limiteshorts, fewer than 8 weeks print as days instead. For example, 3 weeks 2
			// days gives 23 days.
			if (msweeks < 8 && limiteshorts == true) {
				msdays += 7*msweeks;
			} else {
				long val = msweeks;
				if ( (numlabels == 1 || granularityDY == 5) 
						&& msdays > 7-2.33 && rounduphighest == true) { // more than 4 2/3 days left to round up
					val += 1;
				}
				sofar = addStringWithSep(sofar,singularPlural(val,labels.get(offset + 2),plurallabels.get(offset + 2)),", ", ", ", numlabels==1);
				numlabels -= 1;
			}
		}
		if (msdays > 0 && numlabels > 0 && granularityDY < 5) {
			// When days is the last label, there are fewer than 4 and limiteshorts is set, days
			// fold into hours. For example, 2 days 5 hours prints "53 hours".
			if (numlabels == 1 && msdays < 4 && limiteshorts == true) {
				mshours += 24*msdays;
			}
			else { 
				long val = msdays;
				if ( (numlabels == 1 || granularityDY == 4) 
						&& mshours > 24-8 && rounduphighest == true) { // more than 16 hours left to round up
					val += 1;
				}
				sofar = addStringWithSep(sofar,singularPlural(val,labels.get(offset + 3),plurallabels.get(offset + 3)),", ", ", ", numlabels==1);
				numlabels -= 1;
			}
		}
		else if (msdays==0 && numlabels<numlabelsRequested && numlabels>0) {
			numlabels -= 1;
		}
		if (mshours > 0 && numlabels > 0 && granularityDY < 4) {
			// With limiteshorts, under 2 hours as the last label folds into minutes. For example,
			// 1 hour 25 minutes prints "85 minutes".
			if (numlabels == 1 && mshours < 2 && limiteshorts == true) {
				msmins += 60*mshours;
			}
			else {
				long val = mshours;
				if ( (numlabels == 1 || granularityDY == 3) 
						&& msmins > 60-20 && rounduphighest == true) { // more than 40 minutes left to round up
					val += 1;
				}
				sofar = addStringWithSep(sofar,singularPlural(val,labels.get(offset + 4),plurallabels.get(offset + 4)),", ", ", ", numlabels==1);
				numlabels -= 1;
			}
		}
		else if (mshours==0 && numlabels<numlabelsRequested && numlabels>0) {
			numlabels -= 1;
		}
		if (msmins> 0 && numlabels > 0 && granularityDY < 3) {
			long val = msmins;
			if ( (numlabels == 1 || granularityDY == 2) 
					&& mssecs > 60-20 && rounduphighest == true) { // more than 40 seconds left to round up
				val += 1;
			}
			sofar = addStringWithSep(sofar,singularPlural(val,labels.get(offset + 5),plurallabels.get(offset + 5)),", ", ", ", numlabels==1);
			numlabels -= 1;
		}
		else if (msmins==0 && numlabels<numlabelsRequested && numlabels>0) {
			numlabels -= 1;
		}
		// Seconds are never rounded, since nothing smaller is computed.
		if (mssecs> 0 && numlabels > 0 && granularityDY < 2) {
			sofar = addStringWithSep(sofar,singularPlural(mssecs,labels.get(offset + 6),plurallabels.get(offset + 6)),", ", ", ", numlabels==1);
		}
		else if (mssecs==0 && numlabels<5 && numlabels>0) {
			// ignore
		}
		//
		if (sofar.equals("")) {
			// When nothing printed, the short label for the finest shown unit is used:
			// granularityDY 0 gives index 13, "less than 1 sec"; granularityDY 1 gives index 12,
			// "less than 1 min".
			sofar = "less than 1 " + labels.get(6 - granularityDY + 7);
		}
		return sofar;
	}
	//
	static String singularPlural(long n, String sing, String plural) {
		// Only exactly 1 takes the singular, so 0 prints as "0 seconds".
		if (n==1) {
			return Long.toString(n) + " " + sing;
		}
		else {
			return Long.toString(n) + " " + plural;
		}
	}
	//
	static String addStringWithSep(String strbase, String thisstr, String mid, String last, boolean forceLast) {
		// The separator goes in only after existing text. Every caller here passes ", " for both
		// mid and last, so forceLast does not change the output.
		if (strbase!="") {
			if (forceLast) {
				strbase += last;
			}
			else {
				strbase += mid;
			}
		}
		strbase += thisstr;
		return strbase;
	}
	//
	//
	public static String calcNiceTimeLeftClockStyle(long numericms, boolean shortstyle, boolean insertstart) {
		// Examples: 3,725,000 ms gives "01h:02m", or "01h:02m:05s" in short style. 90,000 ms gives
		// "90 sec". 45,000 ms gives "45 sec". 90,000,000 ms gives "1 DAY\n01h:00m".
		String timestr = "";
		long timel = numericms;
		boolean inFuture = true;
		if (numericms < 0) {
			inFuture = false;
			timel = numericms * -1;
		}
		// 86,400,000 fits in an int, so this product does not overflow before widening.
		long timediv = 24*60*60*1000; 
		long d = (timel/timediv);
		timel = timel - (d*timediv);
		timediv = 60*60*1000;
		if (d>0) {
			if (d==1) {
				timestr = Long.toString(d) + " DAY\n";
			}
			else {
				timestr = Long.toString(d) + " DAYS\n";
			}
		}
		long h = (timel/timediv);
		timel = timel - (h*timediv);
		timediv = 60*1000;
		long m = (timel/timediv);
		timel = timel - (m*timediv);
		timediv = 1000;
		long s = (timel/timediv);
		if (h>0) {
			timestr += String.format("%02dh:%02dm", h, m);
		}
		else if (m>1) {
			if (shortstyle==false) {
				timestr += String.format("%02d min", m);
			}
			else {
				timestr += String.format("%02dm", m);
			}
		}
		else if (m==1) {
			// Exactly one whole minute is shown as seconds, so 1 min 30 s becomes "90 sec". Short
			// style is turned off so a second seconds field is not appended.
			s = m*60 + s;
			timestr += String.format("%02d sec", s);
			shortstyle = false;
		}
		if (shortstyle==true || (d==0 && h==0 && m==0)) {
			if (d==0 && h==0 && m==0) {
				// Under a minute, the whole string is replaced; days cannot be non-zero here.
				timestr = String.format("%02d sec", s);
			}
			else {
				timestr += String.format(":%02ds", s);
			}
		}
		//
		if (inFuture==false && insertstart==true) {
			// Past times get a leading "+" only when insertstart is set.
			timestr = "+" + timestr;
		}
		//
		return timestr;
	}
	//
	public void fillExtrasForAlarmNotification(
			Bundle output
			,String cbTimerCreationMode
			, ETimerItem timeritem
			,long scheduledeventtime
			,String theMessage
			,int notifyindex) {
		//
		output.putString(get_context().getString(R.string.bundleVarname_cbIntentCause)
				,get_context().getString(R.string.bundleVarval_cbIntentCause_ReminderNotification));
		// unserializeStringIntoBundle can rebuild only int, long and String values. Every extra
		// put here, including those from scheduleAndroidOfflineAlarm_AddExtras, must be one of
		// these types to survive the reboot path.
		output.putString(get_context().getString(R.string.bundleVarname_cbTimerTag),timeritem.get_timerTag());
		String guidstr = timeritem.get_timerGuidstr();
		output.putString(get_context().getString(R.string.bundleVarname_cbTimerCreationMode),cbTimerCreationMode);
		output.putString(get_context().getString(R.string.bundleVarname_cbTimerEntryGuid),guidstr);
		output.putString(get_context().getString(R.string.bundleVarname_cbTimerAlarmNotificationMessage)
				,theMessage);
		output.putString(get_context().getString(R.string.bundleVarname_cbTimerWidgetClassName)
				,emanager.get_WidgetProviderClass().getCanonicalName());
		output.putString(get_context().getString(R.string.bundleVarname_cbTimerEmanagerBasename)
				,emanager.get_manager_basename());
		output.putLong(get_context().getString(R.string.bundleVarname_cbTimerEntryTime)
				,scheduledeventtime);
		output.putInt(get_context().getString(R.string.bundleVarname_cbTimerNotifyIndex),notifyindex);
		//
		output.putString(get_context().getString(R.string.bundleVarname_cbTimerMessageType),timeritem.get_messageType());
		//
		// create extra bundle variables from timeritems and store here
		//   for later storage in persistent prefs
		//
		timeritem.scheduleAndroidOfflineAlarm_AddExtras(output);
	}
	//
	public boolean scheduleOrDisplayAndroidOfflineAlarm(
			String cbTimerCreationModeVal
			,Class mainActivityClassAlarmMessage
			,long scheduledeventtime
			,ETimerItem timeritem
			,int notifyindex
			,boolean displayifpastdue
			,boolean offlinemode) {
		// A time of 0 leaves the bundle empty and leads doSetAndroidAlarm to cancel. Because 0
		// also counts as past due, callers passing displayifpastdue true need a non-zero time.
		logMessage("**** ANDROID ALARM SCHEDULING for time: " + convertTimeToStringForLog(scheduledeventtime));
		Bundle bundledatatosaveforlaterprefs = new Bundle();
		if (scheduledeventtime != 0) {
			String theMessage = timeritem.get_alarmNotificationMesssage();
			//
			fillExtrasForAlarmNotification(
					bundledatatosaveforlaterprefs
					,cbTimerCreationModeVal
					, timeritem
					,scheduledeventtime
					,theMessage
					,notifyindex);
			logMessage("Telling android alarm with message '" + theMessage + "'");
		}
		//
		Class alarmReceiverClass = getAlarmReceiverClass();
		//
		if (displayifpastdue==true && scheduledeventtime <= get_nowtime()) {
			// Overdue items are shown at once when the caller asks for it.
			EntryManager.displayBundledAlarmNotificationNow(
					mainActivityClassAlarmMessage
					,alarmReceiverClass
					,get_context()
					,bundledatatosaveforlaterprefs
					,offlinemode);
			logMessage("HEY: Doing an immediatedisplay and not setting alarm");
			// Returning false tells the caller no alarm was set and nothing was stored in
			// preferences.
			return false;
		}
		//
		doSetAndroidAlarm(
				get_context()
				,scheduledeventtime
				,bundledatatosaveforlaterprefs
				,alarmReceiverClass
		);
		//
		storeAlarmInfoAndExtrasInApplicationsPreferencesForReboot(
				get_context()
				,scheduledeventtime
				,bundledatatosaveforlaterprefs
				,alarmReceiverClass
		);
		//
		return true;
	}
	//
	public static void doSetAndroidAlarm(
			Context context
			,long scheduledeventtime
			,Bundle bundledatatosaveforlaterprefs
			,Class alarmReceiverClass
	)
	{
		EntryManager.logTimerMsg("In doSetAndroidAlarm.");
		// The PendingIntent is built the same way for setting and cancelling. Intent matching
		// ignores extras, so a cancel reaches the alarm set earlier for this receiver class.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		//
		PendingIntent alarmIntent = create_pendingAlarmIntent(context,bundledatatosaveforlaterprefs,alarmReceiverClass);
		//
		if (scheduledeventtime==0) {
			//
			// Cancel alarms
			EntryManager.logTimerMsg("KILLING android alarm.");
			alarmManager.cancel(alarmIntent);
		} else {
			// A time already past is moved to now before the delay is added. An event 3 s ago
			// fires at now + 5 s; an event in 60 s fires at 65 s.
			long checktimemin = get_nowtime();
			if (scheduledeventtime < checktimemin) {
				scheduledeventtime = checktimemin;
			}
			long testadvance = ETimerManager.DEF_AndroidAlarmTimeDelayMs;
			long alarmTimeToUse = scheduledeventtime+testadvance;
			// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
			alarmManager.set(AlarmManager.RTC_WAKEUP,alarmTimeToUse, alarmIntent);
			EntryManager.logTimerMsg("Set offline android alarm for " + convertTimeToStringForLog(alarmTimeToUse));
		}
	}
	//
	public static PendingIntent create_pendingAlarmIntent(
			Context context
			,Bundle bundledatatosaveforlaterprefs
			,Class alarmReceiverClass
	)
	{
		//
		Intent alarmIntent = new Intent(context, alarmReceiverClass);
		//
		if (bundledatatosaveforlaterprefs!=null) {
			alarmIntent.putExtras(bundledatatosaveforlaterprefs);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT gives one shared PendingIntent per receiver
		// class. Each new alarm therefore replaces the previous one, and its extras overwrite the
		// old ones.
		return PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	//
	public static Class findClassByName(String classname) {
		try {
			// Any lookup failure returns null; createReceiveAlarmReboot turns that into an error
			// only when an alarm time is stored.
			return Class.forName(classname);
		} catch (Exception e) {
			return null;
		}
	}
	//
	// FROM reboot receiver... extract data from androidprefs
	//
	public static void createReceiveAlarmReboot(Class alarmReceiverClass, Context context, Intent intent) {
		//
		EntryManager.logTimerMsg("In createReceiveAlarmReboot.");
		Bundle extras = new Bundle();
		// Reads the three values written by
		// storeAlarmInfoAndExtrasInApplicationsPreferencesForReboot. A missing time reads as 0 and
		// missing strings read as "".
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		long scheduledalarmtime = 0;
		String alarmReceiverClassName;
		String bundlestring;
		try {
			scheduledalarmtime = settings.getLong(
					context.getResources().getString(R.string.appPreference_Persistent_AndroidAlarm_Time)
					, 0);

			//
			// figure out what the receiver class is.
			//
			alarmReceiverClassName = settings.getString(
					context.getResources().getString(R.string.appPreference_Persistent_AndroidAlarm_ReceiverClassName)
					, "");

			bundlestring = settings.getString(
					context.getResources().getString(R.string.appPreference_Persistent_AndroidAlarm_ExtrasBundle)
					, "");

			// re-extract static string bundle variables
			unserializeStringIntoBundle(bundlestring, extras);

		}
		catch (Exception e) {
			e.printStackTrace();
			// A preference or parse failure aborts the reboot restore instead of setting a partial
			// alarm.
			throw new RuntimeException(e);
		}

		if (alarmReceiverClassName.equals("")) {
			alarmReceiverClass = null; // redundant
		}
		else {
			// The alarmReceiverClass argument is always replaced by the stored name, so its passed
			// value never reaches the alarm.
			alarmReceiverClass = findClassByName(alarmReceiverClassName);
		}
		//
		if (scheduledalarmtime>0 && alarmReceiverClass == null) {
			// A stored alarm with no loadable receiver class stops here instead of setting an
			// alarm no receiver could handle.
			throw new AssertionError("codybones Fatal error: alarmReceiverClass is null, not found class: " + alarmReceiverClassName);
		}
		//
		if (scheduledalarmtime==0) {
			// A stored time of 0 is what a cancel or clear leaves behind, so there is nothing to
			// restore.
			return;
		}
		//
		// Set the next real alarm in the android alarm manager
		//
		doSetAndroidAlarm(context,scheduledalarmtime
				,extras
				,alarmReceiverClass
		);

	}
	//
	public static void storeAlarmInfoAndExtrasInApplicationsPreferencesForReboot(
			Context context
			,long scheduledeventtime
			,Bundle extras
			,Class alarmReceiverClass)
	{
		// store for reboot and store for quitting-reboot in applications prefs
		String classname = alarmReceiverClass.getCanonicalName();
		// alarmReceiverClass must be non-null, since its name is read before anything is stored.
		EntryManager.logTimerMsg("In storeAlarmInfoAndExtrasInApplicationsPreferencesForReboot 2 with canoncical recevier classname = " + classname);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor settingsEditor;
		try {
			// Time, class name and extras are written and committed together. A time of 0 is
			// stored too, and the reboot path treats it as "no alarm".
			settingsEditor = settings.edit();
			//
			settingsEditor.putLong(context.getResources().getString(R.string.appPreference_Persistent_AndroidAlarm_Time)
					, scheduledeventtime);
			settingsEditor.putString(context.getResources().getString(R.string.appPreference_Persistent_AndroidAlarm_ReceiverClassName)
					, classname);
			//
			String bundlestring = serializeBundleToString(extras);
			//
			settingsEditor.putString(context.getResources().getString(R.string.appPreference_Persistent_AndroidAlarm_ExtrasBundle)
					, bundlestring);
			//
			settingsEditor.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	//
	static String serializeBundleToString(Bundle b) {
		// Each entry becomes one line "codetype|key|typename|value". For example, String "abc"
		// under key "tag" gives "p|tag|java.lang.String|abc".
		String s = "";
		Set<String> keyset = b.keySet();
		String varencodedval = "";
		String varval = "";
		Object ob;
		String vartype = "";
		String codetype = "";
		for (String k : keyset) {
			ob = b.get(k);
			// Every value must be non-null, since its class name is read.
			vartype = ob.getClass().getName();
			varval = ob.toString();
			// Values containing a newline or "|" would break the line and field format, so they
			// are Base64 encoded without wrapping.
			if (varval.contains("\n") || varval.contains("|")) {
				codetype = "b64";
				try {
					 byte[] data = varval.getBytes("UTF-8");
					 // no line wrapping, each variable must stay on one line
					 varencodedval = Base64.encodeToString(data, Base64.NO_WRAP);
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}
			else {
				codetype = "p";
				varencodedval = varval;
			}
            s += codetype + "|"
            + k + "|"
            + vartype + "|"
            + varencodedval + "\n";
		}
		EntryManager.logTimerMsg("In serializeBundleToString for timer with bundlestring = " + s);
		return s;
	}
	//
	static void unserializeStringIntoBundle(String s, Bundle b) {
		//
		EntryManager.logTimerMsg("In unserializeStringIntoBundle with bundlestring = " + s);
		String varvalencoded;
		String vartype = "";
		String warn = "";
		String codetype = "";
		String varname = "";
		String varval;
		// The input is trimmed, then split on newlines; blank lines are skipped.
		for (String line : Arrays.asList(s.trim().split("\\n"))) {
			line = line.trim();
			if (line.equals("")) {
				continue;
			}
			// The −1 limit keeps trailing empty fields, so "p|k|java.lang.String|" still gives 4
			// parts with an empty value. Lines with fewer than 4 parts throw here.
			String[] lineparts = line.split("\\|", -1);
			EntryManager.logMessage("Processing line to unserialize: " + line + " split into parts numbering: " + Integer.toString(lineparts.length));
			codetype = lineparts[0];
			varname = lineparts[1];
			vartype = lineparts[2];
			varvalencoded = lineparts[3];
			if (codetype.equals("b64")) {
				// decode base64
				try {
					// Reverses the NO_WRAP encoding from serializeBundleToString, then decodes the
					// bytes as UTF-8.
					byte[] data = Base64.decode(varvalencoded, Base64.DEFAULT);
					varval = new String(data, "UTF-8");
				} catch (Exception e) {
					EntryManager.logMessage("Exception while trying to base64 decode  the var '" + varname 
							+ "' of type '" + vartype 
							+ "' with value encoded'" + varvalencoded 
							+ "'.");
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}
			else if (codetype.equals("p")) {
				// use raw
				varval = varvalencoded;
			}
			else {
				// big problemo
				warn = "codybones error: UNKNOWN ENCODE TYPE '" + codetype 
						+ "' unserializeStringIntoBundle and do not know how to save in a bundle the var '" + varname 
						+ "' of type '" + vartype 
						+ "' with value '" + varvalencoded 
						+ "'.";
				throw new AssertionError(warn);
			}
			//
			if (vartype.equals("int") || vartype.equals("java.lang.Integer") ) {
				b.putInt(varname,Integer.parseInt(varval));
			}
			else if (vartype.equals("long") || vartype.equals("java.lang.Long") ) {
				b.putLong(varname,Long.parseLong(varval));
			}
			else if (vartype.equals("stroing") || vartype.equals("java.lang.String") ) {
				b.putString(varname,varval);
			}
			else {
				// big problemo
				warn = "codybones error: unserializeStringIntoBundle and do not know how to save in a bundle the var '" + varname 
						+ "' of type '" + vartype 
						+ "' with value '" + varval 
						+ "'.";
				throw new AssertionError(warn);
			}
		}
	}
	//
	public static int convertTemporalGranularityLevelStringToLevelVal(String temporalgranularitylevel) {
		// "none" maps to 0, the same level as "sec". An unknown string throws instead of
		// defaulting.
		if (temporalgranularitylevel.equals("none")) {
			return 0;
		}
		else if (temporalgranularitylevel.equals("sec")) {
			return DEF_TemporalGranularityLevel_Seconds;
		}
		else if (temporalgranularitylevel.equals("min")) {
			return DEF_TemporalGranularityLevel_Minutes;
		}
		else if (temporalgranularitylevel.equals("hour")) {
			return DEF_TemporalGranularityLevel_Hours;
		}
		else if (temporalgranularitylevel.equals("day")) {
			return DEF_TemporalGranularityLevel_Days;
		}
		else if (temporalgranularitylevel.equals("week")) {
			return DEF_TemporalGranularityLevel_Weeks;
		}
		else if (temporalgranularitylevel.equals("month")) {
			return DEF_TemporalGranularityLevel_Months;
		}
		else if (temporalgranularitylevel.equals("year")) {
			return DEF_TemporalGranularityLevel_Years;
		}
		else {
			throw new AssertionError("codybones error: convertTemporalGranularityLevelStringToLevelVal with unknown granularity level of " + temporalgranularitylevel); 
		}
	}
	static long convertTemporalGranularityLevelToSafeTimerInterval(int temporalGranularityLevel) {
		// Each level maps to a fixed interval in ms. Seconds give 1000, minutes 30000 and hours
		// 900,000. An unknown level throws.
		if (temporalGranularityLevel == DEF_TemporalGranularityLevel_Seconds) {
			return 1000;
		}
		else if (temporalGranularityLevel == DEF_TemporalGranularityLevel_Minutes) {
			return 30000;
		}
		else if (temporalGranularityLevel == DEF_TemporalGranularityLevel_Hours) {
			return 15*60*1000;
		}
		else if (temporalGranularityLevel == DEF_TemporalGranularityLevel_Days) {
			return 60*60*60*1000;
		}
		else if (temporalGranularityLevel == DEF_TemporalGranularityLevel_Weeks) {
			return 5184000000L;
		}
		else if (temporalGranularityLevel == DEF_TemporalGranularityLevel_Months) {
			return 5184000000L; 
		}
		else if (temporalGranularityLevel == DEF_TemporalGranularityLevel_Years) {
			return 155520000000L;
		}
		else {
			throw new AssertionError("codybones error: convertTemporalGranularityLevelToSafeTimerInterval with unknown granularity level of " + Integer.toString(temporalGranularityLevel)); 
		}
	}
	//
	static long convertTemporalGranularityLevelToSafeTimerIntervalGranularity(int temporalGranularityLevel) {
		// TODO: make this smarter. So if your denominator is 9 or more,
		// it defaults to the a next level of denominator, to save on
		// future maintenance and not do every 10 seconds.
		return convertTemporalGranularityLevelToSafeTimerInterval(temporalGranularityLevel);
	}

	//
	// ATTENTION**********
	// assumes you did clear and rebuild the timer manager, with the byproduct OFFLINE TIMER GUIDSTRS.
	// before invoking this, otherwise would get messed up by running alarms 2x
	//
	public void scheduleOrDisplaySubsequent_OfflineAlarms(
			Class mainActivityClassAlarmMessage
			,ArrayList<String> guidlistcompleted
			,int notifyIndex
			,boolean bundleallintodue) {
		//
		// Iterate through timers and find soonest offline alarm
		ETimerItem soonesttimer = null;
		// Will hold the earliest offline item that is neither due nor already done; it becomes the
		// next follow-up alarm.
		long soonesttime = 0; 
		//
		int foundMultipleCount = 0;
		// In bundled mode, the messages of all due items are joined with newlines into one
		// notification.
		String theMultipleMessage = "";
		ETimerItem theMultipleTimerItem = null;
		//
		long nowtime = get_nowtime();
		//
		String guidstr;
		//
		logMessage("scheduleOrDisplaySubsequent_OfflineAlarms.");
		//
		if (get_prefhelper().get_option_disable_all_alarms()==false) {
			// Both queues are merged and sorted. The order check below therefore only logs and
			// never changes the flow.
			ArrayList<ETimerItem> timers = buildSortedArrayFromAllOfflineTimers();
			logMessage("scheduleOrDisplaySubsequent_OfflineAlarms with count " + Integer.toString(timers.size()));
			long lastchecktime = 0;
			for (ETimerItem timerentry : timers) {
				logMessage("Examining timeritem " + timerentry.get_timerDisplayLabel());
				if (timerentry.get_flag_offline()==true) {
					//
					String thistimerlabel = timerentry.get_timerDisplayLabel();
					guidstr = timerentry.get_timerGuidstr();
					logMessage("Found offline timeritem to examine: " + thistimerlabel);
					//
					if (timerentry.get_timeScheduled() < lastchecktime) {
						logMessage("WARNING -- times for items is out of order, this one is earlier than last!!: " + thistimerlabel 
								+ " with timestamp: " + convertTimeToStringForLog(timerentry.get_timeScheduled()) );
					}
					lastchecktime = timerentry.get_timeScheduled();
					//
					//
					if ( (bundleallintodue == true) 
							&& timerentry.get_timeScheduled() <= nowtime + 1000 )
					{
						// In bundled mode, this branch comes before the completed-list check.
						// Every item due within 1 s of now is bundled, even one already in
						// guidlistcompleted.
						String thismessage = timerentry.get_alarmNotificationMesssage();
						if (theMultipleMessage.equals("")) {
							theMultipleMessage = thismessage;
						}
						else {
							theMultipleMessage += "\n" + thismessage;
						}
						foundMultipleCount += 1;
						// The last due item in sorted order supplies the tag, guid and other
						// extras for the combined notification.
						theMultipleTimerItem = timerentry;
						logMessage("Doing all as one adding: " + thismessage);
					}
					else if (  guidlistcompleted.contains(guidstr) == true ) {
						// Items already shown are skipped, whether they are due or not.
						logMessage("Found OLD one we have already done, skipping it: " + thistimerlabel);
					}
					else if ( (bundleallintodue == false) 
							&& ( timerentry.get_timeScheduled() <= nowtime + 1000) ) 
					{
						//
						// Issue an immediate notification 
						guidlistcompleted.add(guidstr);
						//
						// IMMEDIATELY PROCESS THIS ALARM 
						//
						logMessage("Found NEW next one to to offline alarm run immediately: " + thistimerlabel);
						// The guid is recorded before the alarm is shown. Each immediate display
						// gets the next notify index, and displayifpastdue true makes it appear at
						// once with no alarm set.
						scheduleOrDisplayAndroidOfflineAlarm(
								get_context().getString(R.string.bundleVarval_cbTimerCreationMode_Followup)
								,mainActivityClassAlarmMessage
								,timerentry.get_timeScheduled()
								,timerentry
								,++notifyIndex
								,true
								,false
						);
					}
					else {
						// see if this is alarm is first in line
						if (timerentry.get_timeScheduled() < soonesttime
								|| soonesttime == 0) {
							if (timerentry.get_timeScheduled() < soonesttime ) { 
								logMessage("WARNING -- OLDER ITEM FOUND LATER IN QUEUE!!!!!!!!!!!!!");
							}
							logMessage("Found next one to to offline schedule: " + thistimerlabel
									+ " with timestamp: " + convertTimeToStringForLog(timerentry.get_timeScheduled()) );
							// The list is sorted, so the first future item that is not done wins;
							// later ones can only be equal or later.
							soonesttime = timerentry.get_timeScheduled();
							soonesttimer = timerentry;
						}
					}
				}
			}
		}
		else {
			// With alarms disabled, nothing is collected. The guid list is still saved and no
			// follow-up alarm is set.
			logMessage("ALL OFFLINE ALARMS ARE DISABLED FOR THIS APP, SHOWING NOTHING.");
		}
		//
		// save out the list now
		savePreviouslyAlarmedGuidListToFile(guidlistcompleted);
		//
		// display the bundled due alarms as one notification
		//
		if (theMultipleMessage.equals("")==false) {
			//
			String subject = get_context().getString(R.string.program_name);
			//
			String cbTimerCreationModeVal = get_context().getString(R.string.bundleVarval_cbTimerCreationMode_Base);
			// The combined notification uses the current time and the base creation mode.
			Bundle bundledatatosaveforlaterprefs = new Bundle();
			//
			fillExtrasForAlarmNotification(
					bundledatatosaveforlaterprefs
					,cbTimerCreationModeVal
					, theMultipleTimerItem
					,nowtime
					,theMultipleMessage
					,notifyIndex);
			//
			logMessage("trying to display alarm:" + theMultipleMessage);
			// With 3 bundled items, the subject becomes the program name followed by " (3 items)".
			if (foundMultipleCount > 1) {
				subject += " (" + Integer.toString(foundMultipleCount) + " items)";
			}
			Class alarmReceiverClass = getAlarmReceiverClass();
			// Resetting to 0 makes the follow-up below use index 1.
			notifyIndex = 0; // reset since now all

			EntryManager.displayBundledAlarmNotificationNow_Sendit(
					mainActivityClassAlarmMessage
					,alarmReceiverClass
					,get_context()
					,bundledatatosaveforlaterprefs
					,true
					,emanager.get_WidgetProviderClass().getCanonicalName()
					,subject
					,theMultipleMessage
					, 0);
		}
		//
		// now schedule the next timer for the soonest item that is 
		// offline and has not been done yet
		//
		if (soonesttimer!=null) {
			// The follow-up item is more than 1 s in the future. It is scheduled through
			// AlarmManager, which also stores it in preferences for reboot.
			logMessage("Now rescheduling a followup timer alarm event.");
			scheduleOrDisplayAndroidOfflineAlarm(
					get_context().getString(R.string.bundleVarval_cbTimerCreationMode_Followup)
					,mainActivityClassAlarmMessage
					,soonesttimer.get_timeScheduled()
					,soonesttimer
					,++notifyIndex
					,false
					,false
			);
		}
		else {
			logMessage("No followup timer alarm events to schedule.");
		}
		//
		logMessage("DONE scheduleSubsequent_OfflineAlarm.");
		//
	}
	//
	//
	public void loadPreviouslyAlarmedGuidListFromFile(ArrayList<String> guidlistcompleted) {
		logMessage("in loadPreviouslyAlarmedGuidListFromFile.");
		String fn = emanager.get_manager_absPreviouslyAlarmedGuidListFilename();
		// The list is cleared first, so a missing file leaves it empty rather than keeping old
		// entries.
		guidlistcompleted.clear();
		//
		File f = new File(fn);
		String itemguidstr;
		Scanner fs;
		try {
			if (f.exists()) {
				fs = new Scanner(f);
				// Scanner.next splits on whitespace. Guids with no spaces read back one per line,
				// exactly as the save method writes them.
				while(fs.hasNext()) {
					itemguidstr = fs.next();
					guidlistcompleted.add(itemguidstr);
					logMessage("read previous guidstr: " + itemguidstr);
				}
				fs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	//
	public void savePreviouslyAlarmedGuidListToFile(ArrayList<String> guidlistcompleted) {
		logMessage("in savePreviouslyAlarmedGuidListToFile itemcount = " + Integer.toString(guidlistcompleted.size()));
		String fn = emanager.get_manager_absPreviouslyAlarmedGuidListFilename();
		BufferedWriter bw;
		try {
			// FileWriter replaces the whole file, so the saved list is exactly the current
			// in-memory list.
			bw = new BufferedWriter(new FileWriter(fn));
			for (String itemguidstr : guidlistcompleted) {
				logMessage("writing previous guidstr: " + itemguidstr);
				bw.write(itemguidstr);
				bw.newLine();
			}
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	//
	public ArrayList<ETimerItem> buildSortedArrayFromAllOfflineTimers() {
		// Items from the two queues are concatenated, so the result has to be sorted again with
		// the shared comparator.
		ArrayList<ETimerItem> timers = new ArrayList<ETimerItem>();
		for (ETimerItem timerentry : timerqueue) {
			if (timerentry.get_flag_offline()==true) {
				timers.add(timerentry);
			}
		}
		for (ETimerItem timerentry : postponedqueue) {
			if (timerentry.get_flag_offline()==true) {
				timers.add(timerentry);
			}
		}
		Collections.sort(timers,this.timercomparator);
		return timers;
	}
	//
	// Finally ---- the queue comparator lol.
	//
	public class ETimerItemComparator implements Comparator<ETimerItem>
	{
		@Override
		public int compare(ETimerItem x, ETimerItem y)
		{

			// Explicit comparisons avoid the overflow a long difference cast to int could cause.
			// Equal times return 0, leaving their relative order unspecified.
			if (x.timeScheduled< y.timeScheduled)
			{
				return -1;
			}
			if (x.timeScheduled>y.timeScheduled)
			{
				return 1;
			}
			return 0;
		}
	}
	//
	// The workhorse timer task for this thing....
	// 
	public class EntryTimerTask extends TimerTask {
		//
		ETimerManager manager;
		/**
		 * Holds the manager whose check this task runs.
		 */
		EntryTimerTask(ETimerManager mgr) {
			manager = mgr;
		}
		@Override
		public void run() {
			// Clears the record first, so any reschedule during checkTriggers sees no pending
			// check and is not suppressed by the gap rule.
			manager.record_nextScheduledCheckTime_Clear();
			//
			manager.runCheckTriggers();
		}
	}
}
