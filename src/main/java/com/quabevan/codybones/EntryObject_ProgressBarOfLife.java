package com.quabevan.codybones;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class EntryObject_ProgressBarOfLife extends EntryObject_ProgressBar
{
	long enabled_time_start;
	long enabled_time_end;
	
	String enabled_dayofweek_start;
	String enabled_dayofweek_end;
	String enabled_daysofweek;
	
	boolean mode_manual;
	boolean mode_predefinedInverval;
	boolean mode_targetDate;
	
	String intervalType;
	long startdate;
	long enddate;
	long currentdate;

	boolean flag_autorepeat;
	
	boolean flag_needsEndReminder = false;
	
	// calendars being edited in the edit view, copied back to startdate/enddate on save
	Calendar editingStartDateCal = null;
	Calendar editingEndDateCal = null;
	
	static String DEF_TimerTag_update = "update";
	
	static int DEF_Timer_UpdateRateMs = 1000;
	
	static int DEF_Timer_UpdateGranularityMs = 1000;
	static int DEF_Timer_UpdateGranularityMinMs = 1*1000;  // one second
	
	long refreshTimerRateMs = 60*1000;
	
	ObjectUpdateTimerHelper update_timerhelper;
	
	public EntryObject_ProgressBarOfLife(EntryManagerL emanager_in) {
		super(emanager_in);
		updateTimerDetails();
	}
	
	public EntryObject makeNewEntryObject(EntryManagerL emanager_in) {
		return new EntryObject_ProgressBarOfLife(emanager_in);
	}

	public int get_class_versionid() { return 1; }

	public int get_layout_entryedit_viewid()
	{
		return R.layout.fragment_entryedit_progressbaroflife;
	}

	public String get_class_uniqueidstr()
	{
		return get_static_class_uniqueidstr();
	}

	static int class_uniqueviewid = -1;  // each sub-class has its own view id
	public int get_class_uniqueviewid() { return class_uniqueviewid; }  
	public void set_class_uniqueviewid(int id_in) { class_uniqueviewid = id_in; }

	int get_rarray_bartype_choicevalues() { return R.array.progressbaroflife_type_choicevalues; }
	
	// get our static "empty label placeholder"
	public String get_BlankLabelReplacement()
	{
		// if it's a predefined interval, then we use the interval's label as the blank label
		if (mode_predefinedInverval)
		{
			String blanklabel = CbUtils.convert_ChoiceValueToChoiceLabelArray(
						emanager.get_rstringarray(R.array.progressbaroflife_predefinedInterval_choicevalues),
						emanager.get_rstringarray(R.array.progressbaroflife_predefinedInterval_choices),
						intervalType, "");
			if ( ! blanklabel.equals("")) return blanklabel;
		}
		
		// otherwise fall through to the default
		return super.get_BlankLabelReplacement();
	}

	
	/**
	 * fillEditViewWithData
	 * 
	 * NOTE: fillEditViewWithData and saveEditsFromView reference the same gui item objects (like text controls).
	 * They just do it in the opposite direction, for reading from and writing back to the user-interface,
	 * so the two must be kept mirrored.
	 * 
	 */
	public void fillEditViewWithData(View rootview_in)
	{
		super.fillEditViewWithData(rootview_in);
		
		// intervals
		((Spinner)rootview_in.findViewById(R.id.spinner_predefinedInterval))
					.setSelection(CbUtils.convert_ArrayValueToPosition(this.intervalType,
							emanager.get_rstringarray(R.array.progressbaroflife_predefinedInterval_choicevalues),
							get_rstring(R.string.edit_progressbaroflife_predefinedInterval_default)));
		
		// target/auto-date
		editingStartDateCal = GregorianCalendar.getInstance();
		// A stored date of 0 means unset, so the calendar keeps the current time as its starting
		// value.
		if (this.startdate != 0) { editingStartDateCal.setTimeInMillis(this.startdate); }
		editingEndDateCal = GregorianCalendar.getInstance();
		if (this.enddate != 0) { editingEndDateCal.setTimeInMillis(this.enddate); }
		
		class PbolDateViewUpdaterFunc implements CbUtils.DateViewUpdaterFunc
		{
			public void update(View rootview_in) { updateDateButtonLabels(rootview_in); }	
		}
		PbolDateViewUpdaterFunc viewupdaterfunc = new PbolDateViewUpdaterFunc();
		
		CbUtils.wireButtonToVariableDateDialog((Button)rootview_in.findViewById(R.id.buttonStartDate), editingStartDateCal, rootview_in, viewupdaterfunc);
		CbUtils.wireButtonToVariableTimeDialog((Button)rootview_in.findViewById(R.id.buttonStartTime), editingStartDateCal, rootview_in, viewupdaterfunc);
		CbUtils.wireButtonToVariableNowDialog((Button)rootview_in.findViewById(R.id.buttonStartNow), editingStartDateCal, rootview_in, viewupdaterfunc);

		CbUtils.wireButtonToVariableDateDialog((Button)rootview_in.findViewById(R.id.buttonEndDate), editingEndDateCal, rootview_in, viewupdaterfunc);
		CbUtils.wireButtonToVariableTimeDialog((Button)rootview_in.findViewById(R.id.buttonEndTime), editingEndDateCal, rootview_in, viewupdaterfunc);
		
		((CheckBox)rootview_in.findViewById(R.id.checkbox_autoRepeat)).setChecked(this.flag_autorepeat);

		updateDateButtonLabels(rootview_in);
	}
	
	public void updateDateButtonLabels(View rootview_in)
	{
		SimpleDateFormat editingDateFormat = new SimpleDateFormat("E MMM dd, yyyy");    // medium-form
		SimpleDateFormat editingTimeFormat = new SimpleDateFormat("h:mm a");            // form with am/pm
		((Button)rootview_in.findViewById(R.id.buttonStartDate)).setText(editingDateFormat.format(editingStartDateCal.getTime()));
		((Button)rootview_in.findViewById(R.id.buttonStartTime)).setText(editingTimeFormat.format(editingStartDateCal.getTime()));
		((Button)rootview_in.findViewById(R.id.buttonEndDate)).setText(editingDateFormat.format(editingEndDateCal.getTime()));
		((Button)rootview_in.findViewById(R.id.buttonEndTime)).setText(editingTimeFormat.format(editingEndDateCal.getTime()));
	}
	
	/**
	 * saveEditsFromView
	 * 
	 * NOTE: fillEditViewWithData and saveEditsFromView reference the same gui item objects (like text controls).
	 * They just do it in the opposite direction, for reading from and writing back to the user-interface,
	 * so the two must be kept mirrored.
	 * 
	 */
	public boolean saveEditsFromView(View rootview_in)
	{
		boolean success = super.saveEditsFromView(rootview_in);
		
		this.intervalType = CbUtils.convert_ArrayPositionToValue(
				((Spinner)rootview_in.findViewById(R.id.spinner_predefinedInterval)).getSelectedItemPosition(),
				emanager.get_rstringarray(R.array.progressbaroflife_predefinedInterval_choicevalues),
				get_rstring(R.string.edit_progressbaroflife_predefinedInterval_default));
		
		if (this.bartype.equals("auto_targetdate"))
		{
			// The dates are only copied back in target-date mode, so edits to the date buttons are
			// dropped for other bar types.
			this.startdate = editingStartDateCal.getTimeInMillis();
			this.enddate = editingEndDateCal.getTimeInMillis();
			this.flag_autorepeat = ((CheckBox)rootview_in.findViewById(R.id.checkbox_autoRepeat)).isChecked();
		}
		
		return success;
	}
	
	public void copymerge_structure(EntryObject source_obj)
	{
		super.copymerge_structure(source_obj);
		intervalType = ((EntryObject_ProgressBarOfLife)source_obj).intervalType;
	}

	
	public boolean serializeToJsonObject(JsonObject jsonbase_in)
	{
		super.serializeToJsonObject(jsonbase_in);
		
		// add our additional fields to the base
		jsonbase_in.addProperty("intervalType", intervalType);  
		jsonbase_in.addProperty("startdate", startdate);  
		jsonbase_in.addProperty("enddate", enddate);  
		jsonbase_in.addProperty("flag_autorepeat", flag_autorepeat);  
		jsonbase_in.addProperty("flag_needsEndReminder", flag_needsEndReminder);
		
		return true;
	}

	public boolean deserializeFromJsonObject(JsonObject json_in_vals, String idstr_for_msgs, Integer entryramid)
	{
		super.deserializeFromJsonObject(json_in_vals, idstr_for_msgs, entryramid);
		
		// set our additional fields from what was loaded
		if (json_in_vals.has("intervalType")) { intervalType = json_in_vals.getAsJsonPrimitive("intervalType").getAsString(); }
		if (json_in_vals.has("startdate")) { startdate = json_in_vals.getAsJsonPrimitive("startdate").getAsLong(); }
		if (json_in_vals.has("enddate")) { enddate = json_in_vals.getAsJsonPrimitive("enddate").getAsLong(); }
		if (json_in_vals.has("flag_autorepeat")) { flag_autorepeat = json_in_vals.getAsJsonPrimitive("flag_autorepeat").getAsBoolean(); }
		if (json_in_vals.has("flag_needsEndReminder")) { flag_needsEndReminder = json_in_vals.getAsJsonPrimitive("flag_needsEndReminder").getAsBoolean(); }
		
		return true;
	}

	void updateVisibleEditSections(View rootview_in)
	{
		String type = CbUtils.convert_ArrayPositionToValue(
				((Spinner)rootview_in.findViewById(R.id.spinner_bartype)).getSelectedItemPosition(),
				emanager.get_rstringarray(get_rarray_bartype_choicevalues()),
				get_rstring(R.string.edit_progressbar_type_default));
				
		boolean flag_showmanual = false;
		boolean flag_showinterval = false;
		boolean flag_showtarget = false;
		if (type.equals("manual"))
		{
			flag_showmanual = true;
		}
		else if (type.equals("auto_interval"))
		{
			flag_showinterval = true;
		}
		else if (type.equals("auto_targetdate"))
		{
			flag_showtarget = true;
		}
		
		// show only the section for the chosen bar type
		((LinearLayout)rootview_in.findViewById(R.id.layout_type_manual)).setVisibility(
				flag_showmanual ? View.VISIBLE : View.GONE);
		((LinearLayout)rootview_in.findViewById(R.id.layout_type_prefinedInterval)).setVisibility(
				flag_showinterval ? View.VISIBLE : View.GONE);
		((LinearLayout)rootview_in.findViewById(R.id.layout_type_targetDate)).setVisibility(
				flag_showtarget ? View.VISIBLE : View.GONE);
	}
	
	void computeInternalParameters()
	{
		mode_manual = false;
		mode_predefinedInverval = false;
		mode_targetDate = false;
		
		if (bartype.equals("manual"))
			mode_manual = true;
		else
		if (bartype.equals("auto_interval"))
			mode_predefinedInverval = true;
		else
		if (bartype.equals("auto_targetdate"))
			mode_targetDate = true;
		
		// calculate and update (if we actually are an automatic type)
		updateAutoPositionIfAppropriate();
	}
	
	boolean updateAutoPositionIfAppropriate()
	{
		if (this.mode_predefinedInverval)
		{
			return updateAutoPosition_Interval();
		}
		else
		if (this.mode_targetDate)
		{
			return updateAutoPosition_TargetDate();
		}
		
		return false;
	}
	
	boolean updateAutoPosition_Interval()
	{
		EntryManager.logTrace("In progress bar " + this.get_displaylabel() + " updateAutoPosition_Interval with: '" + this.intervalType + "'");
		
		int oldposition = this.position;
		int oldmaxposition = this.maxposition;
		long oldtimerrate = this.refreshTimerRateMs;
		
		long total_hours_spanned = 0;
		long total_minute_units_spanned = 0;
		long total_second_units_spanned = 0;
		
		long distance_to_completionposition = 0;

		// calc the increments
		Calendar now = GregorianCalendar.getInstance();
		
		long nowsecond = now.get(Calendar.SECOND);                   // 0 - 59
		long nowminute = now.get(Calendar.MINUTE);                   // 0 - 59
		long nowhour = now.get(Calendar.HOUR_OF_DAY);          // 0 - 23
        
        long nowdoftw = (long)now.get(Calendar.DAY_OF_WEEK);              // 1 - 7 - Sunday is 1
        
		long nowdofm = (long)now.get(Calendar.DAY_OF_MONTH);               // 1 - 28 to 31
		long nowdofy = (long)now.get(Calendar.DAY_OF_YEAR);                // 1 - 365 or 366
        
	    long yearmax = (long)now.getActualMaximum(Calendar.DAY_OF_YEAR);   // 365 or 366 - maximum number of days for this year
	    long monthmax = (long)now.getActualMaximum(Calendar.DAY_OF_MONTH); // 28 to 31 - maximum number of days for this month
	    
	    EntryManager.logTrace("Day of year = " + Long.toString(nowdofy) + " and day of yearmax = " + Long.toString(yearmax));
	    EntryManager.logTrace("Day of month = " + Long.toString(nowdofm) + " and day of month max = " + Long.toString(monthmax));
	    EntryManager.logTrace("Day of week = " + Long.toString(nowdoftw));

		// An intervalType matching no branch leaves position and maxposition unchanged and the
		// distance at 0.
		if (this.intervalType.equals("minute"))
		{
			total_second_units_spanned = 60;
			
			this.maxposition = (int)(total_second_units_spanned - 1);
			// Position is the current second, so it runs 0..59 against a max of 59, e.g. at
			// 12:00:45 the bar shows 45/59.
			this.position = (int)(nowsecond);
			
			// remaining seconds
			distance_to_completionposition = this.maxposition - this.position;
			
			this.refreshTimerRateMs = 1000;
		}
		else
		if (this.intervalType.equals("hour"))
		{
			total_second_units_spanned = 60*60;
			
			this.maxposition = (int)(total_second_units_spanned - 1);
			// Position counts seconds into the hour, e.g. 10:25:30 gives 25*60+30 = 1530 out of a
			// max of 3599.
			this.position = (int)((nowminute*60) + nowsecond);
			
			// remaining seconds
			distance_to_completionposition = this.maxposition - this.position;
			
			this.refreshTimerRateMs = 5000;
		}
		else
		if (this.intervalType.equals("day"))
		{
			total_minute_units_spanned = 24*60;
			
			this.maxposition = (int)(total_minute_units_spanned - 1);
			this.position = (int)((nowhour*60) + nowminute);
			
			// remaining seconds
			distance_to_completionposition = (this.maxposition * 60) - (this.position * 60);
			
			this.refreshTimerRateMs = 60*60*1000;
		}
		else
		if (this.intervalType.equals("week"))
		{
			// DAY_OF_WEEK starts at 1, so days are counted from 0; Sunday 00:00 gives 0 of a max
			// of 167.
			total_hours_spanned = 24*7;  // DAY_OF_WEEK runs 1 - 7
			
			this.maxposition = (int)(total_hours_spanned - 1);
			this.position = (int)(((nowdoftw-1)*24) + nowhour);
			
			distance_to_completionposition = (this.maxposition * 60 * 60) - (this.position * 60 * 60);

			this.refreshTimerRateMs = 60*60*1000; 
		}
		else
		if (this.intervalType.equals("month"))
		{
			// As with the week, DAY_OF_MONTH starts at 1 and is counted from 0; in a 30-day month
			// the max is 719 and the 15th at 10:00 gives 14*24+10 = 346.
			total_hours_spanned = 24*monthmax;  // 28 to 31 days in the month
			
			this.maxposition = (int)(total_hours_spanned - 1);
			this.position = (int)(((nowdofm-1)*24) + nowhour);
			
			distance_to_completionposition = (this.maxposition * 60 * 60) - (this.position * 60 * 60);

			this.refreshTimerRateMs = 60*60*1000;
		}
		else
		if (this.intervalType.equals("year"))
		{
			// DAY_OF_YEAR is counted from 0 the same way; in a 365-day year the max is 8759 hours,
			// well within int range.
			total_hours_spanned = 24*yearmax;

			this.maxposition = (int)(total_hours_spanned - 1);
			this.position = (int)(((nowdofy-1)*24) + nowhour);
			
			distance_to_completionposition = (this.maxposition * 60 * 60) - (this.position * 60 * 60);

			this.refreshTimerRateMs = 24*60*60*1000;
		}
		
		// correct the auto-update refresh timer rate based on how far we are from completion
		long refreshtimerms_adjusted = calcRefreshTimerRateMsFromDistanceInSeconds(distance_to_completionposition, 500);
		this.refreshTimerRateMs = refreshtimerms_adjusted;
		// The timer is only reconfigured when the rate changes, so an unchanged rate on every tick
		// does no rescheduling work.
		if (oldtimerrate != refreshtimerms_adjusted)
		{
			this.updateTimerDetails();
			
			// if we're going from a slow update-rate to a faster one, then restart the update timer right now
			// (it may have scheduled the last autoupdate much later)
			if (this.refreshTimerRateMs < oldtimerrate)
				this.updateTimers_Visible(this.get_RecentViewVisibility());
		}
		
		return ((oldmaxposition != this.maxposition) || (oldposition != this.position));
	}
	
	/**
	 * updateAutoPosition_TargetDate
	 * 
	 * computes the position between startdate and enddate, handling the end reminder and autorepeat rollover,
	 * and updates the refresh timer-rate
	 * 
	 * @return true if something actually needs to be updated, false if nothing changed compared to current position
	 */
	boolean updateAutoPosition_TargetDate()
	{
		EntryManager.logTrace("In progress bar " + this.get_displaylabel() + " updateAutoPosition_TargetDate with: '" + this.intervalType + "'");
		
		int oldposition = this.position;
		int oldmaxposition = this.maxposition;
		long oldtimerrate = this.refreshTimerRateMs;
		long nowtimemillis = ETimerManager.get_nowtime();
		
		// first check end reminder and autorepeat, rolling over our start and end dates if needed
		if (nowtimemillis > this.enddate)
		{
			if (flag_needsEndReminder)
			{
				showEndReminderMessage();
			}
			
			if (flag_autorepeat)
			{
				// After rollover, startdate is now and enddate lies in the future, so the progress
				// computed below starts again near zero.
				rolloverTargetDate();
			}
		}
		else
		{
			// the end time has not passed yet, so we will need to show the reminder when it does
			flag_needsEndReminder = true;
		}
		
		// Both deltas are in milliseconds from ETimerManager.get_nowtime(), so startdate and
		// enddate must hold epoch milliseconds as set from the edit calendars.
		long delta_total = this.enddate - this.startdate;  // span in milliseconds
		long delta_progress = nowtimemillis - this.startdate;  // progress in milliseconds
		
		// An end at or before the start, including both dates still 0, would divide into a zero or
		// negative span; a one-hour span with full progress gives a full bar instead.
		if (delta_total <= 0)
		{
			// no span of time, so show a full bar
			delta_total = 1000*60*60;
			delta_progress = delta_total;
		}
		else
		if (delta_progress <= 0)
			delta_progress = 0;
		else
		if (delta_progress > delta_total)
			delta_progress = delta_total;  // don't go beyond the end

		// The remaining time is turned into whole seconds, so less than one second left counts as
		// zero and falls back to the 60-second default rate.
		this.refreshTimerRateMs = calcRefreshTimerRateMsFromDistanceInSeconds((delta_total - delta_progress) / 1000, 60*1000);
		
		// position is an integer, so shed resolution for large deltas
		if (delta_total > 1000L*Integer.MAX_VALUE) { delta_total /= 1000000; delta_progress /= 1000000; }
		else if (delta_total > 100000) { delta_total /= 1000; delta_progress /= 1000; }
		else if (delta_total > 10000) { delta_total /= 100; delta_progress /= 100; }
		else if (delta_total > 1000) { delta_total /= 10; delta_progress /= 10; }
		
		this.maxposition = (int)delta_total;
		this.position = (int)delta_progress;
		
		if (oldtimerrate != this.refreshTimerRateMs)
		{
			this.updateTimerDetails();
			
			// if we now need faster updates, restart the update timer right now
			if (this.refreshTimerRateMs < oldtimerrate)
				this.updateTimers_Visible(this.get_RecentViewVisibility());
		}
		
		return (oldmaxposition != this.maxposition) || (oldposition != this.position);
	}
	
	/**
	 * calcRefreshTimerRateMsFromDistanceInSeconds
	 * 
	 * picks a refresh rate based on the remaining distance in seconds; returns defaultrate if the distance is not positive
	 * 
	 */
	long calcRefreshTimerRateMsFromDistanceInSeconds(long distanceInSeconds, long defaultrate)
	{
		long refreshtimerms_adjusted = defaultrate;
		// Zero or negative distance means the end is reached or passed, so the caller's default
		// rate is returned instead of the fastest tier.
		if (distanceInSeconds > 0)
		{
			// Tiers in seconds map to rates: under 120 s gives 1 s, under 600 s gives 10 s, under
			// 1800 s gives 20 s, under a day gives 1 min, under a week gives 1 hour, otherwise 1
			// day.
			if (distanceInSeconds < 120) // 2 minutes
			{
				refreshtimerms_adjusted = 1*1000;
			}
			else
			if (distanceInSeconds < 600) // 10 minutes
			{
				refreshtimerms_adjusted = 10*1000;
			}
			else
			if (distanceInSeconds < 30*60) // 30 minutes
			{
				refreshtimerms_adjusted = 20*1000;
			}
			else
			if (distanceInSeconds < 24*60*60) // 1 day
			{
				refreshtimerms_adjusted = 60*1000;
			}
			else
			if (distanceInSeconds < 7*24*60*60) // 1 week
			{
				refreshtimerms_adjusted = 60*60*1000;
			}
			else
				refreshtimerms_adjusted = 24*60*60*1000;
		}
		
		EntryManager.logTrace("For bar " + this.get_displaylabel() + " distanceInSeconds = " + Long.toString(distanceInSeconds) + " so returning " + Long.toString(refreshtimerms_adjusted));
		
		return refreshtimerms_adjusted;
	}
	
	/**
	 * in autorepeat mode, sets the start date to now and advances the end date year by year until it is in the future
	 */
	void rolloverTargetDate()
	{
		// The new period always begins at the moment of rollover, not at the old end date, so any
		// time between the old end and now is not counted.
		this.startdate = ETimerManager.get_nowtime();
		
		Calendar enddate_cal = GregorianCalendar.getInstance();
		enddate_cal.setTimeInMillis(this.enddate);
		
		int enddate_newyear = enddate_cal.get(Calendar.YEAR);
		
		// Only the year is advanced, so month, day and time of day are kept; Calendar may adjust
		// Feb 29 to another day in a non-leap year.
		while (enddate_cal.getTimeInMillis() < this.startdate)
		{
			enddate_newyear++;
			enddate_cal.set(Calendar.YEAR, enddate_newyear);
		}
		this.enddate = enddate_cal.getTimeInMillis();
	}
	
	/**
	 * creates an internal notification that the end date has been reached
	 */
	void showEndReminderMessage()
	{
		String timestring = ETimerManager.convertTimeToString(this.enddate);
		
		timestring = this.get_displaylabel_forlistviewentry() + " " + get_rstring(R.string.occursString) + ": " + timestring;
		
		get_emanager().createInternalNotification(timestring, timestring, this);
		
		// Clearing the flag here is what keeps the timer from posting the same reminder on every
		// tick after the end date.
		flag_needsEndReminder = false;
		
		return;
	}
	
	// returns: 0 for no significant changes detected (probably don't refresh visually), 1 if something may need refreshing
	int changeCheck_RefreshForNonTimerChanges()
	{
		boolean had_change = updateAutoPositionIfAppropriate();
		if (had_change)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	public void setupTimers()
	{
		// timer to keep repainting the progress bar as time goes on
		update_timerhelper = new ObjectUpdateTimerHelper(get_emanager(), this, DEF_TimerTag_update);
	}
	
	public void updateTimerDetails()
	{
		long rate = this.refreshTimerRateMs;
		
		// Both rate arguments take the current refreshTimerRateMs, so callers must set that field
		// before calling; the constructor runs this with the field's initial 60-second value.
		update_timerhelper.set_vals(false, true, rate, rate, get_rstring(R.string.bundleVarval_cbTimerMessageType_Obj), "");
		
		update_timerhelper.set_updateRate(this.refreshTimerRateMs);
		
		EntryManager.logTrace("In progress bar [" + this.get_displaylabel() + "] updateTimerDetails: " + Long.toString(this.refreshTimerRateMs));
	}

	public void triggerTimer(ETimerItem timer_in)
	{
		// triggered by ETimerManager.
		
		EntryManager.logTrace("In progress bar [" + this.get_displaylabel() + "] trigger timer.");
		
		if (timer_in.get_timerTag().equals(DEF_TimerTag_update))
		{
			boolean viz = get_RecentViewVisibility();
			
			// only repaint when visible
			if (viz)
			{
				if (changeCheck_RefreshForNonTimerChanges() == 1)
				{
					EntryManager.logTrace("In progress bar [" + this.get_displaylabel() + "] trigger timer says to update with pos = " + Integer.toString(position) + ".");
					
					// update it
					forceViewRefreshData(null);
				}
			}
			else
			{
				EntryManager.logTrace("In progress bar [" + this.get_displaylabel() + "] NOT VISIBLE.");
			}
			
			// Timers are refreshed even when hidden so the helper can stop or slow updates for an
			// invisible view.
			updateTimers_Visible(viz);
		}
		else
		{
			super.triggerTimer(timer_in);
		}
	}
	
	public void updateTimers_Visible(boolean isviewvisible_in)
	{
		super.updateTimers_Visible(isviewvisible_in);
		
		EntryManager.logTrace("In progress bar [" + this.get_displaylabel() + "] updating visible timers vis = " + Boolean.toString(isviewvisible_in) + " timerrate=" + Long.toString(this.refreshTimerRateMs));
		
		update_timerhelper.updateTimers_Visible(isviewvisible_in);
	}
	
	
	/**
	 * get_sortableEndingDate provides a sortable number: the interval choice position for predefined intervals,
	 * a large number plus the position for manual bars, and the end date for target dates
	 * 
	 * @return
	 */
	public long get_sortableEndingDate()
	{
		long val = 0;
		
		if (mode_predefinedInverval)
		{
			// Predefined intervals sort by their choice index, which is far below any epoch
			// millisecond, so they come first.
			val = CbUtils.convert_ArrayValueToPosition(
					intervalType,
					emanager.get_rstringarray(R.array.progressbaroflife_predefinedInterval_choicevalues),
					get_rstring(R.string.edit_progressbaroflife_predefinedInterval_default));
		}
		else
		if (mode_manual)
		{
			// This large offset puts manual bars after date-sorted bars whose end dates are epoch
			// milliseconds, with ties broken by position.
			val = 999999999999999L + this.position;
		}
		else
		{
			// date is the sort
			val = this.enddate;
		}
			
		return val;
	}
	
	long calcNextWidgetShouldCheckInterval()
	{
		// -1 tells the caller that a manual bar never needs a timed widget check.
		if (mode_manual)
			return -1;
		else
			return refreshTimerRateMs; 
	}
	
	static String DEF_Class_UniqueIDStr_ProgressBarOfLife = "ProgressBarOfLife";
	
	public static String get_static_class_uniqueidstr()
	{
		return DEF_Class_UniqueIDStr_ProgressBarOfLife;
	}
}
