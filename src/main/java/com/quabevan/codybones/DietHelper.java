/*
 * Base for per-diet timing logic: it holds the current mode, its start and end times and a clock
 * that can run faster than real time, and subclasses override the empty hooks to define the
 * schedule and its display. Time values come from ETimerManager.get_nowtime and are scaled by
 * apparentSpeedupFactor before time left is computed. Changing the mode marks the "appdata"
 * structure dirty in the EntryManager, which saves it only when asked. Display helpers size text
 * and color backgrounds on both normal views and widget RemoteViews, and the manual adjust dialog
 * is built by this class and filled in by each subclass.
 */
package com.quabevan.codybones;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;


public class DietHelper implements TimerItemInterface {
	
	
	/////////////////////////////////////////////////////////////////////////
	// CONST
	/////////////////////////////////////////////////////////////////////////
	// multiplier for apparent time, to make fiddling with time easier during development
	long apparentSpeedupFactor = 1;
	
	

   /////////////////////////////////////////////////////////////////////////
   // MEMBER VARIABLES
   /////////////////////////////////////////////////////////////////////////
	CodyBonesPreferenceHelper prefhelper = null;

	/**
	 * Can be null; setDirty and saveIfDirtyAndPushSync then do nothing, while get_mainActivity
	 * would fail.
	 */
	EntryManager emanager = null;

	/**
	 * Anchor of the scaled clock; set to the real time when the helper is constructed.
	 */
	long apparentStartTime;//milliseconds
	long lastInteractionTime = 0;//milliseconds
	
	/**
	 * Built with this object as its timer item and "modechange_alert" as its name, so timer
	 * callbacks come back to triggerTimer here.
	 */
	protected ObjectTimerHelper timerhelper;
	/**
	 * Two managers keep sizing for normal views and for widget RemoteViews separate.
	 */
	protected CbTextViewManager tvmanager;
	protected CbTextViewManager tvmanagerRemote;

   /////////////////////////////////////////////////////////////////////////
	// STATE
	/////////////////////////////////////////////////////////////////////////
	protected String currentMode;
	/**
	 * Mode key used to match parallel event lists; the schedule builds it from mode name plus
	 * position.
	 */
	protected String currentModeId;  //for lookup against parallel event lists
	protected String currentModeLabel;
	/**
	 * -1 means unset for both times; calcTimeLeft relies on that value.
	 */
	protected long modeStartTime = -1;
	protected long modeEndTime = -1;

	/////////////////////////////////////////////////////////////////////////
	// STATE  &  CONSTRUCTOR
	/////////////////////////////////////////////////////////////////////////
	public DietHelper(EntryManager emanager, CodyBonesPreferenceHelper prefhelper) {
		// The timer helper receives this helper's emanager, so it is assigned first.
		this.emanager = emanager;
	    this.prefhelper = prefhelper;
	    		
		timerhelper = new ObjectTimerHelper(this.emanager, this,"modechange_alert");
	    // Starting the scaled clock at construction means apparent time equals real time right now
	    // and pulls ahead from here.
	    apparentStartTime = get_nowtime();
	    tvmanager = new CbTextViewManager();
	    tvmanagerRemote = new CbTextViewManager();
	}

	  public CodyBonesPreferenceHelper get_prefhelper() { return this.prefhelper; }


	public EntryManager get_emanager() { return this.emanager; }
	public CodyBonesMainActivity get_mainActivity() { return get_emanager().get_mainActivity(); }
	
	public long get_apparentStartTime() { return apparentStartTime; }
	public void set_apparentStartTime(long apparentStartTime) { this.apparentStartTime = apparentStartTime; }
	public long get_lastInteractionTime() { return lastInteractionTime; }
	public void set_lastInteractionTime(long lastInteractionTime) { this.lastInteractionTime = lastInteractionTime; }

	public void updatelastInteractionTime() {
		// Uses the real clock, not apparent time.
		set_lastInteractionTime(ETimerManager.get_nowtime());
	}

	
	/////////////////////////////////////////////////////////////////////////
	// EXPOSED METHODS
	/////////////////////////////////////////////////////////////////////////
	public int get_layoutWidgetModeViewResourceId() {
		// Widgets use the same mode view id as the main view unless a subclass overrides this.
		return get_layoutModeViewResourceId();
	}
	public String get_currentMode() {
		return currentMode;
	}
	public long get_modeStartTime() {
		return modeStartTime;
	}
	public long get_modeEndTime() {
		return modeEndTime;
	}

	public String get_rstring(int resourceId) {
	  return get_prefhelper().get_rstring(resourceId);
	}
    public long get_nowtime() {
       return ETimerManager.get_nowtime();
    }
	public long get_apparentTime ()  {
		long apparentTime = this.get_nowtime();
		// Only time elapsed since apparentStartTime is scaled: with start 1000, now 4000 and
		// factor 60, the result is 1000 + 3000*60 = 181000; with factor 1 it equals now.
		apparentTime = this.get_apparentStartTime() + ((apparentTime-this.get_apparentStartTime())*this.apparentSpeedupFactor);
		return( apparentTime );
	}
	public String calcTimeLeftString() {
		// Formats the value from calcTimeLeft in clock style.
		return ETimerManager.calcNiceTimeLeftClockStyle(this.calcTimeLeft(), false, true );
	}
	public long calcTimeLeft() {
		long apparentTime = get_apparentTime();
		long endTime = this.modeEndTime;
		//falls back to modeStartTime when no mode end time is set
		if (endTime<apparentTime&&(endTime!=-1 ||(endTime=modeStartTime)==-1) ) {
			endTime = this.modeEndTime;
			if ( endTime<apparentTime )
				return 0;
		}
		// With end 9000 and apparent 5000, 4000 ms remain.
		return endTime - apparentTime;
	}

	public void setDirty()
	{
		if ( get_emanager() != null ) {
			// Only flags the data; nothing is written until saveIfDirtyAndPushSync runs.
			get_emanager().set_dirty_structure("appdata",true);
		}
	}
	public void saveIfDirtyAndPushSync()
	{
		if ( get_emanager() != null ) {
			// Writes the default data file only if something was marked dirty.
			get_emanager().saveDataToDefaultFile_ifDirty();
		}
	}

	public void setCurrentMode(String currentMode) {
		// Null-safe comparison: setting the same mode twice does not mark data dirty, while the
		// first set always does, even to null.
		if ( this.currentMode == null || !this.currentMode.equals(currentMode) ) {
			this.currentMode = currentMode;
			setDirty();
		}
	}
    /////////////////////////////////////////////////////////////////////////
    // Diet Schedule / Timing Heartbeat Event Handlers
    /////////////////////////////////////////////////////////////////////////

    @Override
    public void triggerTimer (ETimerItem titem) {
        //virtual stub
    }

	@Override
	public void scheduleAndroidOfflineAlarm_AddExtras (ETimerItem titem, Bundle extras) {
		//virtual stub
	}
	/////////////////////////////////////////////////////////////////////////
	// Diet Schedule / Timing Update Logic
	/////////////////////////////////////////////////////////////////////////
	// VIRTUAL, Each diet helper implements this function uniquely.
	public void preferencesChange() {
		
	}

	// VIRTUAL, Each diet helper implements this function uniquely.
	public void initCurrentMode() {
	}

	// VIRTUAL, Each diet helper implements this function uniquely.
	public boolean checkTimeAndAdvance(boolean bSilently) {
		// The base never advances and reports false.
		return( false );
	}

	// VIRTUAL, Each diet helper implements this function uniquely.
	public void reSetupNotificationAlerts() {
		
	}

	// VIRTUAL, Each diet helper implements this function uniquely.
	public boolean userClicksModeAdvanceButton(boolean bAlsoPropogateToAboveMostView) {
		// The base does nothing and returns false.
		return(false);
	}

	/////////////////////////////////////////////////////////////////////////
	// Diet Schedule / Timing Display Logic
	/////////////////////////////////////////////////////////////////////////
	public int get_layoutModeViewResourceId() { return 0; }

	// VIRTUAL, Each diet helper implements this function uniquely.
	public int get_manualAdjustLayoutResourceId()  {
		// A subclass must supply a real layout before presentManualAdjustDialog is used, since the
		// base id is 0.
		return(0);
	}

	// VIRTUAL, the common parent displays the dialog, each diet helper configures it.
	public void configureManualAdjustDialog(AlertDialog.Builder builder, View view)  {
		
	}

	/**
	 * Needs a main activity from the EntryManager, since the inflater and builder both use it.
	 */
	public void presentManualAdjustDialog() {

		LayoutInflater li = LayoutInflater.from( get_mainActivity() );
		View view = li.inflate(get_manualAdjustLayoutResourceId(), null);

		AlertDialog.Builder builder = new AlertDialog.Builder(get_mainActivity());
		builder.setView(view);

		// The subclass adds its buttons and listeners after the view is set and before create, so
		// they become part of the built dialog.
		configureManualAdjustDialog(builder,view); 
		
		AlertDialog dialog = builder.create();
		// The title is set on the built dialog, after subclass configuration.
		dialog.setTitle( get_rstring(R.string.ManualAdjustDialogTitle));
		dialog.show();
	}

	/**
	 * Does nothing when bautoSizeText is false.
	 */
	public void updateView_main(View view, boolean bautoSizeText)  {
		if (bautoSizeText) {
			final View windowWorkaround_InsureViewLoadedBeforeAttemptingResizeOfChild = view;  // post so the view is measured before resizing its children
			view.post(new Runnable() {
				@Override
				public void run() {
					updateView_main_autoSizeText(windowWorkaround_InsureViewLoadedBeforeAttemptingResizeOfChild);
				}
			});
		}
	}

	public void updateView_main_autoSizeText(View date_static_textview) {
		// Depends on a subclass id; the cast expects that view to be a LinearLayout.
		LinearLayout llayout = (LinearLayout)date_static_textview.findViewById(get_layoutModeViewResourceId());
		// Text is fitted to the mode layout's measured height, scaled by the user's font size
		// preference.
		float targetHeight = llayout.getMeasuredHeight(); 
		float fontSizeSP = get_prefhelper().get_userFontScaleSize();
		this.tvmanager.autoSizeAll(date_static_textview, targetHeight, fontSizeSP);
	}

	public void updateView_widget(RemoteViews widget_static_textview, boolean bautoSizeText) {
		//base/virtual
	}

	public void updateView_widget_autoSizeText(RemoteViews widget_static_textview) {
		float fontSizeSP = get_prefhelper().get_option_widget_fontsize();
		// Remote views cannot be measured, so widget sizing uses only the widget font size option.
		this.tvmanagerRemote.autoSizeAllRemote(widget_static_textview, fontSizeSP);
	}


	
	public void setModeDisplayBackground(View view, int color) {
		// Changes the color of the existing background drawable instead of replacing it, so its
		// shape and border stay.
		LinearLayout rlayout = (LinearLayout)view.findViewById(get_layoutModeViewResourceId());
		
		boolean bSuccess = false;
		if ( rlayout != null ) {
			Drawable backgroundGradientBorder = rlayout.getBackground();
			if ( backgroundGradientBorder != null ) {
				bSuccess = CbUtils.SetDrawableBackgroundColor(backgroundGradientBorder, color);
			}
		}
		// Logged when the layout is missing, has no background, or the color could not be applied.
		if ( bSuccess == false )
			EntryManager.logError("Could not set color of background in setModeDisplayBackground.");
		
	}

	public void setWidgetDisplayBackground(RemoteViews widget_static_textview, int color) {
		// Replaces the widget mode view's background with a plain color.
		widget_static_textview.setInt(get_layoutWidgetModeViewResourceId(), "setBackgroundColor", color);
	}

    /////////////////////////////////////////////////////////////////////////
    // TimerItem Interface Methods
    /////////////////////////////////////////////////////////////////////////

    @Override
    public String get_timerDisplayLabel() {
        // Built from the program name, so each app that uses this class gets its own timer label
        // and guid.
        return( "DietTimer_"+get_rstring(R.string.program_name) );
    }
    @Override
    public String get_timerGuidstr() {
        return( "GUID_DietTimer_"+get_rstring(R.string.program_name) );
    }
}
