package com.quabevan.codybones;

import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.JsonObject;

/**
 * Last-time entry that also counts a streak: each "done" within the overdue length of the last one
 * extends the streak, a later one starts a new streak.
 */
public class EntryObject_LastStreak extends EntryObject_LastTime {

	/**
	 * Each entry class keeps its own static view id, -1 until set_class_uniqueviewid is called.
	 */
	static int class_uniqueviewid = -1;
	// time the current streak began, 0 for no streak
	long streakstarttime = 0;
	// number of times done in the current streak
	long streakcount = 0;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_LastStreak(EntryManagerL emanager) {
		super(emanager);
		streakstarttime = 0;
		streakcount = 0;
		// streaks count in their own units (the edit view's streak spinner)
		reminder_timerhelper.set_reminder_units(get_rstring(R.string.lastStreakReminderUnits_Default));
	}
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_LastStreak(emanager);
	}

	/*-------------------*/
	/* GENERIC OVERRIDES */
	/*-------------------*/

	@Override
	public String get_class_uniqueidstr() {
		return get_static_class_uniqueidstr();
	}
	@Override
	public int get_class_uniqueviewid() {
		return class_uniqueviewid;
	}
	@Override
	public void set_class_uniqueviewid(int view_id) {
		class_uniqueviewid = view_id;
	}
	@Override
	public int get_class_versionid() {
		return 1;
	}

	@Override
	public int get_layout_entry_viewid() {
		return R.layout.fragment_entry_laststreak;
	}
	@Override
	public int get_layout_entryedit_viewid() {
		return R.layout.fragment_entryedit_laststreak;
	}
	@Override
	public int get_layout_entryremote_viewid() {
		return R.layout.fragment_entry_laststreak_remote;
	}

	/**
	 * The streak breaks once more than the overdue length (or one unit, when none is set) has
	 * passed since the last time; units of "none" never break it.
	 */
	public boolean calcIsStreakBroken(long pnowtime) {
		// A last time of 0 means never done, so there is no streak to keep.
		if (get_lasttime() == 0) return true;
		long streakwindowms = reminder_timerhelper.calc_dueMs();
		if (streakwindowms <= 0) streakwindowms = reminder_timerhelper.calc_difMs(1);
		if (streakwindowms <= 0) return false;
		// The comparison is strictly greater. With a one-day window and a last time at 9:00, a
		// check at 8:59 the next day keeps the streak, exactly 9:00 still keeps it, and 9:01
		// breaks it.
		return (pnowtime - get_lasttime()) > streakwindowms;
	}

	// e.g. "Streak: 5 (2 weeks)", or "No streak" once it is broken
	public String get_streak_asText() {
		long nowtime = calcCurrentTimestamp();
		// A broken streak keeps its count until the next done resets it, so it is hidden here
		// rather than cleared.
		if (streakcount == 0 || calcIsStreakBroken(nowtime)) {
			return get_rstring(R.string.laststreak_nostreak);
		}
		int level_maxDetailFields = get_prefhelperl().get_option_temporal_detailcount();
		int level_granularity = get_emanager().get_current_granularity_level_asnicetimelevel();
		String sSpan = ETimerManager.calcNiceTimeStringLeft(streakstarttime, get_lasttime(), "", "", level_maxDetailFields, level_granularity, false, 1, true, "", "", false);
		String sText = String.format(get_rstring(R.string.laststreak_streak_format), streakcount);
		// a streak of one time has no span yet
		if (!sSpan.equals("")) {
			sText = sText + " (" + sSpan + ")";
		}
		return sText;
	}

	@Override
	void userDoneNow(View layoutView) {
		long nowtime = calcCurrentTimestamp();
		// decided before the base stamps the new last time
		if (streakcount == 0 || calcIsStreakBroken(nowtime)) {
			streakstarttime = nowtime;
			streakcount = 1;
		}
		else {
			streakcount++;
		}
		super.userDoneNow(layoutView);
	}

	@Override
	public void updateViewWithData(View layoutView, boolean bcontainerJustInflated) {
		// The base class fills the last-time and time-since texts.
		super.updateViewWithData(layoutView, bcontainerJustInflated);
		((TextView)layoutView.findViewById(R.id.textView_streak)).setText(this.get_streak_asText());
	}

	@Override
	public void updateValue_Remote(RemoteViews views) {
		super.updateValue_Remote(views);
		views.setTextViewText(R.id.textView_streak, this.get_streak_asText());
	}

	/*---------------*/
	/* SERIALIZATION */
	/*---------------*/

	@Override
	public boolean serializeToJsonObject(JsonObject jObject) {
		super.serializeToJsonObject(jObject);
		jObject.addProperty("streakstarttime", this.streakstarttime);
		jObject.addProperty("streakcount", this.streakcount);
		return true;
	}
	@Override
	public boolean deserializeFromJsonObject(JsonObject jObject, String sClassUniqueEntryObjectName, Integer nOptionalSetSpecialtyId) {
		super.deserializeFromJsonObject(jObject,sClassUniqueEntryObjectName,nOptionalSetSpecialtyId);
		if (jObject.has("streakstarttime")) {
			this.streakstarttime = jObject.getAsJsonPrimitive("streakstarttime").getAsLong();
		}
		if (jObject.has("streakcount")) {
			// Missing keys keep 0, which reads as no streak.
			this.streakcount = jObject.getAsJsonPrimitive("streakcount").getAsLong();
		}
		return true;
	}

	@Override
	public void copymerge_data(EntryObject other) {
		super.copymerge_data(other);
		// The streak is merged together with the last time taken in the base class, so the count
		// and start stay consistent with it.
		this.streakstarttime = ((EntryObject_LastStreak)other).streakstarttime;
		this.streakcount = ((EntryObject_LastStreak)other).streakcount;
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "LastStreak";
	}

}
