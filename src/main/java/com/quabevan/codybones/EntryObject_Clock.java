package com.quabevan.codybones;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

/**
 * Entry showing the current time of day; an update timer repaints it on each new minute while it
 * is visible.
 */
public class EntryObject_Clock extends EntryObject {

	/**
	 * Each entry class keeps its own static view id, -1 until set_class_uniqueviewid is called.
	 */
	static int class_uniqueviewid = -1;

	static String DEF_TimerTag_update = "update";
	// the time shows hours and minutes, so it only changes on a whole minute
	static long DEF_Timer_UpdateGranularityMs = 60*1000;

	ObjectUpdateTimerHelper update_timerhelper;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_Clock(EntryManagerL emanager) {
		super(emanager);
	}
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_Clock(emanager);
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
		return R.layout.fragment_entry_clock;
	}
	@Override
	public int get_layout_entryremote_viewid() {
		return R.layout.fragment_entry_clock_remote;
	}

	public String get_timeofday_asText() {
		return ETimerManager.convertTimeToStringOnlyHours(calcCurrentTimestamp());
	}

	@Override
	public View buildLayoutView(Context context) {
		View layoutView = super.buildLayoutView(context);
		this.reScaleFontSizeByIdForTextView(layoutView, R.id.textView_clock);
		return layoutView;
	}
	@Override
	public void fillViewWithData(View layoutView) {
		this.fillViewWithData_GenericEntryLayoutItems(layoutView);
		// The view was just inflated here, though updateViewWithData ignores the flag and always
		// rewrites the time.
		updateViewWithData(layoutView, true);
	}

	@Override
	public void updateViewWithData(View layoutView, boolean bcontainerJustInflated) {
		TextView textView_clock = (TextView)layoutView.findViewById(R.id.textView_clock);
		textView_clock.setText(this.get_timeofday_asText());
	}

	@Override
	public void updateValue_Remote(RemoteViews views) {
		super.updateValue_Remote(views);
		views.setTextViewText(R.id.textView_clock, this.get_timeofday_asText());
	}

	// the widget must look again on the next minute to show the new time
	@Override
	long calcNextWidgetShouldCheckInterval() {
		// This is 60 000 ms, the same minute granularity the update timer rounds to.
		return DEF_Timer_UpdateGranularityMs;
	}

	/*--------*/
	/* TIMERS */
	/*--------*/

	@Override
	public void setupTimers() {
		// Runs from the EntryObject constructor, before this class's field initializers, so the
		// helper field has none.
		update_timerhelper = new ObjectUpdateTimerHelper(get_emanager(), this, DEF_TimerTag_update);
		// The granularity rounds each schedule up to the next whole minute.
		update_timerhelper.set_vals(false, true, DEF_Timer_UpdateGranularityMs, 0, get_rstring(R.string.bundleVarval_cbTimerMessageType_Obj), "");
		// The short rate still gives one repaint per minute, because each schedule is rounded up
		// to the minute granularity: a tick due at 12:00:30 plus 1000 ms lands on 12:01:00.
		update_timerhelper.set_updateRate(1000);
	}

	@Override
	public void triggerTimer(ETimerItem timer_in) {
		// Only the update tag is handled here; any other tag goes to the base class.
		if (timer_in.get_timerTag().equals(DEF_TimerTag_update)) {
			boolean viz = get_RecentViewVisibility();
			// only repaint when visible
			if (viz) {
				forceViewRefreshData(null);
			}
			// rescheduled for the next minute, or stopped when no longer visible
			updateTimers_Visible(viz);
		}
		else {
			super.triggerTimer(timer_in);
		}
	}

	@Override
	public void updateTimers_Visible(boolean isviewvisible_in) {
		super.updateTimers_Visible(isviewvisible_in);
		// This relies on setupTimers having created the helper, which happens during construction.
		update_timerhelper.updateTimers_Visible(isviewvisible_in);
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "Clock";
	}

}
