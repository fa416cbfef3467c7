package com.quabevan.codybones;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Entry recording when something was last done: a button stamps the time, the row shows that time
 * and how long ago it was, and an optional reminder fires when it is due or overdue.
 */
public class EntryObject_LastTime extends EntryObject {

	/**
	 * Each entry class keeps its own static view id, -1 until set_class_uniqueviewid is called.
	 */
	static int class_uniqueviewid = -1;

	static String DEF_TimerTag_update = "update";
	static String DEF_TimerTag_reminder = "reminder";

	// the last time is kept in the reminder helper, which computes due and overdue dates from it
	ObjectReminderTimerHelper reminder_timerhelper;
	// repaints the "ago" text while the entry is visible
	ObjectUpdateTimerHelper update_timerhelper;

	// calendar being edited in the edit view, copied back to the last time on save if the user
	// changed it
	Calendar editingLastTimeCal = null;
	/**
	 * The date, time and now dialogs set this through the view updater in fillEditViewWithData.
	 */
	boolean editingLastTimeChanged = false;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_LastTime(EntryManagerL emanager) {
		super(emanager);
	}
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_LastTime(emanager);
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
		return R.layout.fragment_entry_lasttime;
	}
	@Override
	public int get_layout_entryedit_viewid() {
		return R.layout.fragment_entryedit_lasttime;
	}
	@Override
	public int get_layout_entryremote_viewid() {
		return R.layout.fragment_entry_lasttime_remote;
	}

	// 0 means never done
	public long get_lasttime() {
		// This needs reminder_timerhelper, which setupTimers creates during construction.
		return reminder_timerhelper.get_lasttime();
	}
	public void set_lasttime(long lasttime) {
		reminder_timerhelper.set_lasttime(lasttime);
	}

	// the last time as a date, or "never"
	public String get_lasttime_asText() {
		if (get_lasttime() == 0) {
			return get_rstring(R.string.lasttime_never);
		}
		return ETimerManager.convertTimeToString(get_lasttime());
	}
	// e.g. "3 days ago", or how long until or past due when a reminder is set
	public String get_timesince_asText() {
		return reminder_timerhelper.calcTimeSinceLabel();
	}

	@Override
	public View buildLayoutView(Context context) {
		//inflate layout, build view
		View layoutView = super.buildLayoutView(context);
		final Button buttonDoneNow = (Button)layoutView.findViewById(R.id.buttonDoneNow);
		buttonDoneNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button carries this entry as its tag and the row view under a second key;
				// both are set in fillViewWithData.
				EntryObject_LastTime entry = (EntryObject_LastTime)buttonDoneNow.getTag();
				entry.userDoneNow((View)buttonDoneNow.getTag(R.integer.tagKey_ListItemViewReference));
			}
		});
		this.reScaleFontSizeByIdForButton(layoutView, R.id.buttonDoneNow);
		this.reScaleFontSizeByIdForTextView(layoutView, R.id.textView_lasttime);
		this.reScaleFontSizeByIdForTextView(layoutView, R.id.textView_timesince);

		return layoutView;
	}
	@Override
	public void fillViewWithData(View layoutView) {
		this.fillViewWithData_GenericEntryLayoutItems(layoutView);
		Button buttonDoneNow = (Button)layoutView.findViewById(R.id.buttonDoneNow);

		buttonDoneNow.setTag(this);
		buttonDoneNow.setTag(R.integer.tagKey_ListItemViewReference, layoutView);

		// The view was just inflated; updateViewWithData ignores the flag here.
		updateViewWithData(layoutView, true);
	}

	@Override
	public void updateViewWithData(View layoutView, boolean bcontainerJustInflated) {
		((TextView)layoutView.findViewById(R.id.textView_lasttime)).setText(this.get_lasttime_asText());
		((TextView)layoutView.findViewById(R.id.textView_timesince)).setText(this.get_timesince_asText());
	}

	@Override
	public void updateValue_Remote(RemoteViews views) {
		super.updateValue_Remote(views);
		views.setTextViewText(R.id.textView_lasttime, this.get_lasttime_asText());
		views.setTextViewText(R.id.textView_timesince, this.get_timesince_asText());
	}

	// the widget must look again when the "ago" text may have changed
	@Override
	long calcNextWidgetShouldCheckInterval() {
		// This is the same interval the update timer repaints at, so widget and row change
		// together.
		return get_emanager().get_current_graularity_timerinterval();
	}

	/**
	 * The user did it now: stamp the time, log it, and recompute reminders and the reminders
	 * section.
	 */
	void userDoneNow(View layoutView) {
		// The time is stamped first, because the timers and reminder-section check below both read
		// it. The auto-save runs last so it sees all the changes.
		this.set_lasttime(calcCurrentTimestamp());
		this.updateTimestamp_Modified_Data();
		this.get_emanager().addHistoryLogEntryWithDate(this.get_displaylabel_forlistviewentry());
		this.updateTimers_Generic();
		this.updateReminderSectionMembership();
		this.dataChangesFromUserGui(layoutView);
		this.get_emanager().considerAutoSaveData(false);
	}

	/**
	 * Overdue entries are shown in the reminders section; a change of that state outside a
	 * rebuild needs one.
	 */
	void updateReminderSectionMembership() {
		if (set_shouldShowInRemindersCategory(reminder_timerhelper.calcIsOverdue())) {
			get_emanager().objectChangeNeedsRebuildOrVisibilityChange(this, "lasttime reminder state");
		}
	}

	@Override
	void computeInternalParameters() {
		// runs before each rebuild (load, merge, edit), so no rebuild is asked for here
		set_shouldShowInRemindersCategory(reminder_timerhelper.calcIsOverdue());
	}

	/*-----------*/
	/* EDIT VIEW */
	/*-----------*/

	@Override
	public void fillEditViewWithData(View editview) {
		super.fillEditViewWithData(editview);
		reminder_timerhelper.setViewFieldsFromReminderOptions(editview);

		// a last time of 0 (never) starts the editor at now
		editingLastTimeCal = GregorianCalendar.getInstance();
		if (this.get_lasttime() != 0) { editingLastTimeCal.setTimeInMillis(this.get_lasttime()); }
		// This is reset on every open, so a change from an earlier edit session is not saved
		// again.
		editingLastTimeChanged = false;

		// A fresh calendar is built on every open and the dialogs write into it. This updater only
		// flags the change and refreshes the button texts.
		class LastTimeDateViewUpdaterFunc implements CbUtils.DateViewUpdaterFunc
		{
			public void update(View rootview_in) {
				editingLastTimeChanged = true;
				updateDateButtonLabels(rootview_in);
			}
		}
		LastTimeDateViewUpdaterFunc viewupdaterfunc = new LastTimeDateViewUpdaterFunc();

		CbUtils.wireButtonToVariableDateDialog((Button)editview.findViewById(R.id.buttonLastDate), editingLastTimeCal, editview, viewupdaterfunc);
		CbUtils.wireButtonToVariableTimeDialog((Button)editview.findViewById(R.id.buttonLastTime), editingLastTimeCal, editview, viewupdaterfunc);
		CbUtils.wireButtonToVariableNowDialog((Button)editview.findViewById(R.id.buttonLastNow), editingLastTimeCal, editview, viewupdaterfunc);

		updateDateButtonLabels(editview);
	}

	public void updateDateButtonLabels(View editview) {
		// The formats use the default locale and are built on each call, so they are never shared.
		// The time form looks like "9:05 PM".
		SimpleDateFormat editingDateFormat = new SimpleDateFormat("E MMM dd, yyyy");    // medium-form
		SimpleDateFormat editingTimeFormat = new SimpleDateFormat("h:mm a");            // form with am/pm
		((Button)editview.findViewById(R.id.buttonLastDate)).setText(editingDateFormat.format(editingLastTimeCal.getTime()));
		((Button)editview.findViewById(R.id.buttonLastTime)).setText(editingTimeFormat.format(editingLastTimeCal.getTime()));
	}

	@Override
	public boolean saveEditsFromView(View editview) {
		boolean bSuccess = super.saveEditsFromView(editview);
		// The reminder options are loaded before the last time is set.
		reminder_timerhelper.loadReminderOptionsFromView(editview);

		// Only a time the user picked is saved, so a never-done entry stays never done.
		if (editingLastTimeChanged) {
			this.set_lasttime(editingLastTimeCal.getTimeInMillis());
			// The modified timestamp moves only when the user picked a time.
			this.updateTimestamp_Modified_Data();
		}
		return bSuccess;
	}

	/*--------*/
	/* TIMERS */
	/*--------*/

	@Override
	public void setupTimers() {
		// Runs from the EntryObject constructor, before this class's field initializers, so the
		// helper fields have none.
		reminder_timerhelper = new ObjectReminderTimerHelper(get_emanager(), this, DEF_TimerTag_reminder);
		update_timerhelper = new ObjectUpdateTimerHelper(get_emanager(), this, DEF_TimerTag_update);
	}

	@Override
	public void updateTimers_Generic() {
		super.updateTimers_Generic();
		// Repeated reminders are wanted until the thing is done, so a reminder sent after the
		// last time does not cancel the next one.
		reminder_timerhelper.updateSetCreateDestroy(get_displaylabel_forlistviewentry(), false);
	}

	@Override
	public void updateTimers_Visible(boolean isviewvisible_in) {
		super.updateTimers_Visible(isviewvisible_in);
		// the repaint rate and its rounding follow the temporal granularity option
		update_timerhelper.set_vals(false, true, get_emanager().get_current_graularity_timerinterval_granularity(), 0, get_rstring(R.string.bundleVarval_cbTimerMessageType_Obj), "");
		update_timerhelper.set_updateRate(get_emanager().get_current_graularity_timerinterval());
		update_timerhelper.updateTimers_Visible(isviewvisible_in);
	}

	@Override
	public void triggerTimer(ETimerItem timer_in) {
		if (timer_in.get_timerTag().equals(DEF_TimerTag_reminder)) {
			// the reminder is due: show it in the notification bar and schedule the next one
			get_emanager().createInternalNotification(timer_in.get_message(), timer_in.get_message(), this);
			// The reminder stamp is recorded before updateTimers_Generic, so the next reminder is
			// scheduled from this one.
			reminder_timerhelper.updateLastReminderTimestampNow();
			updateDirtiness_NoSyncModify();
			updateTimers_Generic();
			updateReminderSectionMembership();
			forceViewRefreshData(null);
		}
		else if (timer_in.get_timerTag().equals(DEF_TimerTag_update)) {
			boolean viz = get_RecentViewVisibility();
			// only repaint when visible
			if (viz) {
				// Time passing alone can make the entry overdue, so each visible tick rechecks the
				// reminders section.
				updateReminderSectionMembership();
				forceViewRefreshData(null);
			}
			// This reschedules the timer, or stops it once the view is not visible.
			updateTimers_Visible(viz);
		}
		else {
			super.triggerTimer(timer_in);
		}
	}

	/*---------------*/
	/* SERIALIZATION */
	/*---------------*/

	@Override
	public boolean serializeToJsonObject(JsonObject jObject) {
		super.serializeToJsonObject(jObject);
		jObject.addProperty("lasttime", this.get_lasttime());
		reminder_timerhelper.serializeToJsonObjectForEntryObject(jObject);
		return true;
	}
	@Override
	public boolean deserializeFromJsonObject(JsonObject jObject, String sClassUniqueEntryObjectName, Integer nOptionalSetSpecialtyId) {
		super.deserializeFromJsonObject(jObject,sClassUniqueEntryObjectName,nOptionalSetSpecialtyId);
		// A missing key keeps the helper's last time, which is 0 (never done) for a new entry.
		if (jObject.has("lasttime")) {
			this.set_lasttime(jObject.getAsJsonPrimitive("lasttime").getAsLong());
		}
		reminder_timerhelper.deserializeFromJsonObjectForEntryObject(jObject);
		return true;
	}

	// the reminder settings are structure, the last time is data
	@Override
	public void copymerge_structure(EntryObject other) {
		super.copymerge_structure(other);
		reminder_timerhelper.copymerge_structure(((EntryObject_LastTime)other).reminder_timerhelper);
	}
	@Override
	public void copymerge_data(EntryObject other) {
		super.copymerge_data(other);
		// The last time goes through the setter into the reminder helper, which holds it.
		this.set_lasttime( ((EntryObject_LastTime)other).get_lasttime() );
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "LastTime";
	}

}
