/*
 * Runs a snack-craving timer as a state machine over four modes. Normal counts up since the last
 * snack; a request starts one or more waiting intervals, each followed by a confirmation window;
 * confirming the last one opens a feast period before returning to normal. All times come from
 * get_apparentTime, and updateModeEndTime derives each mode's end from its start and preference
 * durations. checkTimeAndAdvance and userClicksTriggerButton drive advanceMode, and changes mark
 * the entry manager's data dirty for saving. The same state is drawn into the activity's views or
 * an app widget's RemoteViews.
 */
package com.quabevan.cravenegotiator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.quabevan.codybones.CbUtils;
import com.quabevan.codybones.ETimerManager;
import com.quabevan.codybones.EntryManager;
import com.quabevan.codybones.JrFontSizer;

public class AppHelper {
	
	
	/**
	 * One-based number of the current waiting interval. It is set to 1 when a snack is requested
	 * and raised by one after each confirmation that is not the last.
	 */
	int currentIntervalIndex = 0;
	/**
	 * Start of the current normal period, restored on a cancel so the elapsed count resumes
	 * instead of restarting. It stays -1 only until the constructor's initCurrentMode sets it.
	 */
	long lastNormalModeStartTime = -1;
	String currentMode;
	long apparentStartTime; //time the app first loaded; used for time speedup mechanism
	long apparentSpeedupFactor = 1; //value of 1 means real time, value of 60 means 60 x real time etc
	/**
	 * Bounds of the current mode in apparent milliseconds; modeEndTime is -1 in normal mode, which
	 * has no end.
	 */
	long modeStartTime;
	long modeEndTime;

	/**
	 * Must be set before any mode other than normal is entered, because end times and labels read
	 * preferences from it.
	 */
	PreferenceHelper_App prefhelper = null;
	EntryManager_App emanager = null;

	JrFontSizer fontsizerCounter;
	JrFontSizer fontsizerCounterInfo;
	JrFontSizer fontsizerTopInfo;
	JrFontSizer fontsizerBottomInfo;
	JrFontSizer fontsizerButton;
	
	//dp size in widget text layouts
	float widgetfontsizedp_default_modecounter = 32F;
	float widgetfontsizedp_default_modelabel = 18F;
	
	long lastInteractionTime = 0; //time of last interaction by user with the app

	/**
	 * Modes are compared with equals against these values only. Any other value sends
	 * updateModeEndTime back to normal and makes advanceMode end the process.
	 */
	String Def_mode_normal = "normal";
	String Def_mode_interval = "interval";
	String Def_mode_confirm = "confirm";
	String Def_mode_feast = "feast";
	String Def_string_snackCanceled = "Snack canceled.";
	
	/**
	 * apparentStartTime is set first because initCurrentMode reads apparent time. Entering normal
	 * mode needs no preferences, and setDirty does nothing while emanager is null, so this runs
	 * before either helper is attached.
	 */
	public AppHelper() {
		this.apparentStartTime = get_nowtime();
		initFontsizers();
		initCurrentMode();
	}
	
	public void set_prefhelper(PreferenceHelper_App prefhelper) {
		this.prefhelper = prefhelper;
	}
	public void set_emanager(EntryManager_App emanager) {
		this.emanager = emanager;
	}

	public PreferenceHelper_App get_prefhelper() {
		return prefhelper;
	}

	/**
	 * Each sizer gets a sample string and the fit-height flag. The counter's sample is
	 * clock-shaped, while the other four share one long sentence.
	 */
	public void initFontsizers() {
		fontsizerCounter = new JrFontSizer();
		fontsizerCounter.set_testString("*+99h:99m:99s*");
		fontsizerCounter.set_flag_fitHeight(true);
		fontsizerCounterInfo = new JrFontSizer();
		fontsizerCounterInfo.set_testString("* COUNTDOWN INITIATED NOW YOU WAIT *");
		fontsizerCounterInfo.set_flag_fitHeight(true);
		fontsizerTopInfo = new JrFontSizer();
		fontsizerTopInfo.set_testString("* COUNTDOWN INITIATED NOW YOU WAIT *");
		fontsizerTopInfo.set_flag_fitHeight(true);
		fontsizerBottomInfo = new JrFontSizer();
		fontsizerBottomInfo.set_testString("* COUNTDOWN INITIATED NOW YOU WAIT *");
		fontsizerBottomInfo.set_flag_fitHeight(true);
		fontsizerButton = new JrFontSizer();
		fontsizerButton.set_testString("* COUNTDOWN INITIATED NOW YOU WAIT *");
		fontsizerButton.set_flag_fitHeight(true);
	}
	
	/**
	 * Passing the unchanged start skips the dirty flag but still reruns updateModeEndTime, so new
	 * duration preferences move the current end time.
	 */
	public void preferencesChange() {
		setCurrentModeStartTime(modeStartTime);
	}

	public String get_currentMode() {
		return currentMode;
	}
	public long get_modeStartTime() {
		return modeStartTime;
	}
	public long get_apparentStartTime() {
		return apparentStartTime;
	}
	public void set_apparentStartTime(long value) {
		apparentStartTime = value;
	}
	
	public int get_currentIntervalIndex() {
		return currentIntervalIndex;
	}
	public void set_currentIntervalindex(int value) {
		currentIntervalIndex = value;
	}
	public long get_lastNormalModeStartTime() {
		return lastNormalModeStartTime;
	}
	public void set_lastNormalModeStartTime(long value) {
		lastNormalModeStartTime = value;
	}
	public long get_lastInteractionTime() {
		return lastInteractionTime;
	}
	public void set_lastInteractionTime(long value) {
		lastInteractionTime = value;
	}
	
	
		
	/**
	 * Uses real time from ETimerManager, not apparent time.
	 */
	public void updatelastInteractionTime() {
		set_lastInteractionTime(ETimerManager.get_nowtime());
		setDirty();
	}
	

	/**
	 * Only the first call or a real change marks data dirty. Start and end times are untouched
	 * until setCurrentModeStartTime runs.
	 */
	public void setCurrentMode(String mode) {
		if (currentMode == null || currentMode.equals(mode) == false) {
			currentMode = mode;
			setDirty();
		}
	}
	/**
	 * A negative start means now, zero is kept, and a future start is clamped to now. For example,
	 * a confirm window that ends in 20 s but is answered early gives the next mode a start at the
	 * present apparent time. The end time is recomputed on every call, even when the start is
	 * unchanged.
	 */
	public void setCurrentModeStartTime(long modeStartTime_new) {
		if (modeStartTime_new != modeStartTime) {
			modeStartTime = modeStartTime_new;
			if (modeStartTime < 0) //0 is ok
			{
				modeStartTime = get_apparentTime();
			}
			if (modeStartTime > get_apparentTime()) {
				modeStartTime = get_apparentTime();
			}
			setDirty();
		}
		updateModeEndTime();
	}
	
	public void rememberCurrentModeStartTimeForLastNormalModeStartTime() {
		lastNormalModeStartTime = modeStartTime;
	}
	
	/**
	 * Resets to normal counting up from now and records that start as the one to restore after a
	 * cancel.
	 */
	public void initCurrentMode() {
		setCurrentMode(Def_mode_normal);
		setCurrentModeStartTime(get_apparentTime());
		rememberCurrentModeStartTimeForLastNormalModeStartTime();
	}

	/**
	 * Derives modeEndTime from modeStartTime and the duration preference of the current mode;
	 * every mode except normal needs prefhelper.
	 */
	public void updateModeEndTime() {
		if (currentMode.equals(Def_mode_normal)) {
			modeEndTime = -1;  //no end
		}
		else if (currentMode.equals(Def_mode_interval)) {
			//setup for next interval
			int durationMin = get_prefhelper().get_option_interval_defaultduration_min();
			double intervalgrowth = get_prefhelper().get_option_interval_growth_percent() / 100.0;
			double durationDouble = (double) durationMin;
			// Each interval after the first grows by the growth percent. With 10 min and 50%,
			// interval 1 lasts 10 min, interval 2 lasts 15 min and interval 3 lasts 22.5 min,
			// ending 1,350,000 ms after its start.
			for (int i = 1; i < currentIntervalIndex; i++) {
				durationDouble = durationDouble + (durationDouble * intervalgrowth);
			}
			modeEndTime = modeStartTime + (long) (durationDouble*60*1000);
		}
		else if (currentMode.equals(Def_mode_confirm)) {
			int durationSec = get_prefhelper().get_option_confirmationduration_sec();
			modeEndTime = modeStartTime + (durationSec*1000); 
		}
		else if (currentMode.equals(Def_mode_feast)) {
			int durationMin = get_prefhelper().get_option_feastduration_min();
			modeEndTime = modeStartTime + (durationMin*60*1000);
		}
		else {
			//guard
			initCurrentMode();
		}
	}

	/**
	 * Catches up on every transition missed while nothing was checking. Each advanceMode(true)
	 * starts the next mode at the old end time, so an expired interval followed by an expired
	 * confirm window replays both and lands in normal mode. Normal mode's end of -1 then stops the
	 * loop.
	 */
	public boolean checkTimeAndAdvance(boolean saveDataToDisk) {
		boolean didProcessMode = false;
		long toptime = get_apparentTime();
		while(toptime > modeEndTime && modeEndTime > -1 ) //loop in case more than one intervening advanceMode is required
		{
			advanceMode(true, saveDataToDisk);
			didProcessMode = true;
		}
		return didProcessMode;
	}
	
	public static long getThreadId() {
		return Thread.currentThread().getId();
	}

	/**
	 * The second formatter argument is true in every mode except normal.
	 */
	public String calcTimerString() {
		long msecs = calcTimeLeft();
		String timerString = ETimerManager.calcNiceTimeLeftClockStyle(msecs, (!currentMode.equals(Def_mode_normal)), false);
		return timerString;
	}
	
	//returns 0 once modeEndTime has passed; in normal mode (no end time) the result is negative and counts up
	public long calcTimeLeft() {
		long msecs;
		long toptime = get_apparentTime();
		
		// For example, an end 5,000 ms ahead returns 5000, and a normal mode started 90,000 ms ago
		// returns -90000.
		if (modeEndTime > toptime) {
			msecs = modeEndTime - toptime;
		} 
		else if (toptime < modeEndTime && modeEndTime != -1) {
			msecs = toptime - modeEndTime;
		}
		else { //modeEndTime has passed; or modeEndTime == -1
			if (modeEndTime != -1)
				msecs = 0;
			else //modeEndTime == -1 (indefinite end time)
				msecs = modeStartTime - toptime; //should be negative and we should be counting up
		}
		return msecs;
	}
	
	/**
	 * Each of the four known modes advances with flag_timeExpired false, marking a user action:
	 * request, cancel, confirm or finish. An unrecognized mode is left alone and false is
	 * returned.
	 */
	public boolean userClicksTriggerButton(boolean saveDataToDisk) {
		boolean handled = false;
		if (currentMode.equals(Def_mode_normal)){ 
			advanceMode(false, saveDataToDisk);
			handled = true;
		}
		else if (currentMode.equals(Def_mode_confirm)){
			advanceMode(false, saveDataToDisk);
			handled = true;
		}
		else if (currentMode.equals(Def_mode_interval)) {
			advanceMode(false, saveDataToDisk);
			handled = true;
		}
		else if (currentMode.equals(Def_mode_feast)) {
			advanceMode(false, saveDataToDisk);
			handled = true;
		}
		return handled;
	}


	/**
	 * The last argument fills the top line: a preference label in normal and feast modes, and the
	 * waiting-interval text in the other two.
	 */
	void setModeLabels(View parentView, RemoteViews remoteview) {
		//mode labels end up in main pane of screen, around coutner, buttons etc, and generaly tell current status
		if (currentMode.equals(Def_mode_normal)) {
			setTextLabels(parentView, remoteview, "When you feel the irresistable urge to eat a snack, press the button to begin the waiting period.", "Elapsed Time Since Last Snack", "REQUEST A SNACK", get_prefhelper().get_option_mode_label_normal(""));
		}
		else if (currentMode.equals(Def_mode_feast)) {
			setTextLabels(parentView, remoteview, "You may now eat your snack.", "Snack time remaining", "DONE SNACKING", get_prefhelper().get_option_mode_label_feast(""));
		}
		else if (currentMode.equals(Def_mode_interval)){
			setTextLabels(parentView, remoteview, "After the countdown ends, you will have a short window of time during which you must confirm that you still want to eat the snack.", "", "CANCEL SNACK REQUEST", getWaitingIntervalText());
		}
		else if (currentMode.equals(Def_mode_confirm)) {
			setTextLabels(parentView, remoteview, "You must now confirm that you still want to eat the snack before the countdown ends.", "", "YES I CONFIRM", getWaitingIntervalText());
		}
		
	}

	EntryManager_App get_emanager() {
		return emanager;
	}
	
	/**
	 * With 3 intervals, index 2 gives Waiting period 2 of 3 and index 3 gives Final waiting
	 * period. With a single interval the text is the empty literal, which setTextLabels turns into
	 * a hidden view.
	 */
	public String getWaitingIntervalText() {
		int totalIntervals = get_prefhelper().get_option_interval_count();
		String s;
		if (currentIntervalIndex < totalIntervals) {
			s = "Waiting period "+Integer.toString(currentIntervalIndex)+ " of " + Integer.toString(totalIntervals);
		}
		else {
			s = (totalIntervals == 1) ? "" : "Final waiting period";
		}
		return s;
	}
	
	
	/**
	 * Flags the appdata structure so saveIfDirtyAndPushSync writes it; does nothing until
	 * set_emanager is called.
	 */
	public void setDirty() {
		if (get_emanager() != null)
			get_emanager().set_dirty_structure("appdata", true);
	}
	public void saveIfDirtyAndPushSync() {
		if (get_emanager() != null)
			get_emanager().saveDataToDefaultFile_ifDirty();
	}
	
	/**
	 * The periodic branch recolors the mode panel, rewrites labels and schedules resizing; the
	 * counter text is updated on every call.
	 */
	public void updateView_main(final View parentView, final boolean updatePeriodicDependentStuffToo) {
		boolean didUpdate = false;
		TextView mytextview;

		if (updatePeriodicDependentStuffToo) {
			int color = prefhelper.calcModeColor(currentMode);
			LinearLayout layout_mode = (LinearLayout) parentView.findViewById(R.id.layout_mode);
			boolean didSetColor = false;
			if (layout_mode != null) {
				Drawable backgroundDrawable = layout_mode.getBackground();
				if (backgroundDrawable != null) {
					didSetColor = CbUtils.SetDrawableBackgroundColor(backgroundDrawable, color);
				}
			}
			if (!didSetColor)
				EntryManager.logError("Could not set color of background in updateView_main.");
			
			setModeLabels(parentView, null);
			
			//sizing needs the measured layout, so wait until after layout
			parentView.post(new Runnable() {
				@Override
				public void run() {
					updateView_main_autoSizeText(parentView);
				}
			});
			
		}
			
		mytextview = (TextView) parentView.findViewById(R.id.textview_modecounter);
		if (mytextview != null) {
			mytextview.setText(calcTimerString());
			didUpdate = true;
		}

		if (!didUpdate)
			EntryManager.logError("Could not set coutner text updateView_main.");
		
	}
	
	/**
	 * Reads measured sizes, so it runs from the post in updateView_main rather than directly.
	 */
	public void updateView_main_autoSizeText(View parentView) {
		TextView mytextview;
		final int layermMarginDivisor = 30;
		LinearLayout layout_mode = (LinearLayout) parentView.findViewById(R.id.layout_mode);
		
		float height = (float) layout_mode.getMeasuredHeight();
		float width = (float) layout_mode.getMeasuredWidth();
		float fontscale = get_prefhelper().get_userFontScaleSize();
		
		if (height < width)  {
			//typically we are in landscape mode with a lot less room height-wise and we need to boost the scale a good bit
			fontscale = fontscale * 2;
		}
		
		mytextview = (TextView) parentView.findViewById(R.id.textview_topinfo);
		fontsizerTopInfo.set_containerHeight((int) (height/layermMarginDivisor));
		float top = fontsizerTopInfo.calcFontsizeForTextView(mytextview);
		top = top * fontscale;
		// setTextSize with only a float uses scaled pixels, unlike the button, which is sized in
		// dp.
		mytextview.setTextSize(top);
	
		
		//get these guys consistent
		mytextview = (TextView) parentView.findViewById(R.id.textview_counterinfo);
		fontsizerCounterInfo.set_containerHeight((int) (height/layermMarginDivisor));
		float counterinfosize = fontsizerCounterInfo.calcFontsizeForTextView(mytextview);
		counterinfosize = counterinfosize * fontscale;
		mytextview.setTextSize(counterinfosize);
		
		
		mytextview = (TextView) parentView.findViewById(R.id.textview_modecounter);
		if (mytextview != null) {
			//the coutner has to be boosted, its ends up needing to be huge on two different orientations
			fontsizerCounter.set_containerHeight((int) (height/(double)(layermMarginDivisor-13))); 
			float counter = fontsizerCounter.calcFontsizeForTextView(mytextview);
			counter = counter * fontscale;
			mytextview.setTextSize(counter);
		}
		
		
		
		mytextview = (TextView) parentView.findViewById(R.id.textview_bottominfo);
		fontsizerBottomInfo.set_containerHeight((int) (height/(double)(33)));
		float bottom = fontsizerBottomInfo.calcFontsizeForTextView(mytextview);
		bottom = bottom * fontscale;
		mytextview.setTextSize(bottom);
		
		Button mybutton = (Button) parentView.findViewById(R.id.button_trigger);
		if (mybutton != null) {
		
			fontsizerButton.set_containerHeight((int) (height/(float)(29)));
			
			//button text uses the same size as the bottom info text
			mybutton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bottom);
		}
		
	}
		
	/**
	 * Unlike the main view, the widget background is set through RemoteViews by method name.
	 * setModeLabels gets a null view here, so setTextLabels writes no labels.
	 */
	public void updateView_widget(RemoteViews remoteview, boolean updatePeriodicDependentStuffToo) {
		if (updatePeriodicDependentStuffToo) {
			updateView_widget_autoSizeText(remoteview);
			remoteview.setInt(R.id.layout_mode, "setBackgroundColor", prefhelper.calcModeColor(currentMode));
			setModeLabels(null, remoteview);
		}
		
		remoteview.setTextViewText(R.id.textview_modecounter, calcTimerString());
	}
	
	public void updateView_widget_autoSizeText(RemoteViews remoteview) {
		double fontscale = (double) get_prefhelper().get_option_widget_fontscale();
		fontscale = (fontscale/100); //scale comes in whole number, 100 = 100% size = 100% font
		// The floor keeps text visible for tiny settings: 0 becomes 0.02, giving a 0.64 dp
		// counter, while a setting of 150 gives 48 dp and 27 dp.
		if (fontscale < .02)
			fontscale = .02;
		// Setting a text size with a unit through RemoteViews exists only from Jelly Bean on;
		// older versions keep the layout's sizes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			remoteview.setTextViewTextSize(R.id.textview_modecounter, TypedValue.COMPLEX_UNIT_DIP, (float)(widgetfontsizedp_default_modecounter * fontscale));
			remoteview.setTextViewTextSize(R.id.textview_modelabel, TypedValue.COMPLEX_UNIT_DIP, (float)(widgetfontsizedp_default_modelabel * fontscale));
		}
	}

	public long get_nowtime() {
		return ETimerManager.get_nowtime();
	}
	
	/**
	 * Scales the time elapsed since apparentStartTime. With a factor of 60, one real second after
	 * start reads as start plus 60,000 ms; with the default 1 it equals now.
	 */
	public long get_apparentTime() {
		long toptime = get_nowtime();
		toptime = apparentStartTime  + (toptime - apparentStartTime)*apparentSpeedupFactor; 
		return toptime;
	}
	
	public boolean get_option_showscore() {
		return false;
	}	   

	public void showMessageSnackCanceled(String debugInfo) {
		get_emanager().showToast(Def_string_snackCanceled);
	}
	
	/**
	 * Chained modes start at the previous end time, so catch-up keeps a continuous timeline.
	 * Cancels return to normal at the saved normal start, and setCurrentModeStartTime clamps any
	 * future start to now.
	 */
	public void advanceMode(boolean flag_timeExpired, boolean saveDataToDisk) {
		long newModeStartTime = -1; //-1 means set to current time
		if (currentMode.equals(Def_mode_normal)) {
			currentMode = Def_mode_interval;
			currentIntervalIndex = 1;
			// modeEndTime is -1 in normal mode, which the code below treats as now, so a request
			// starts its first interval immediately.
			newModeStartTime = modeEndTime;
		}
		else if (currentMode.equals(Def_mode_interval)) {
			if (flag_timeExpired == true) {  //interval ran out, ask for confirmation
				currentMode = Def_mode_confirm;
				newModeStartTime = modeEndTime;
				playSoundFileConfirmTimeIfAppropriate();
			}
			else { //user canceled the request
				currentMode = Def_mode_normal;
				// Restoring the saved start lets the elapsed counter continue as if no request had
				// been made.
				newModeStartTime = lastNormalModeStartTime;
				showMessageSnackCanceled("1");
			}
		}
		else if (currentMode.equals(Def_mode_confirm)) {
			if (flag_timeExpired == true) {  //confirmation window ran out, cancel
				currentMode = Def_mode_normal;
				newModeStartTime = lastNormalModeStartTime;
				showMessageSnackCanceled("2");
			}
			else { //user confirmed
				//either move on to the next interval, or to feast mode
				int totalIntervals = get_prefhelper().get_option_interval_count();
				// Confirming the last interval, for example index 3 of 3, opens the feast;
				// otherwise the next, longer interval begins.
				if (currentIntervalIndex >= totalIntervals) {
					currentMode = Def_mode_feast;
				}
				else {
					currentIntervalIndex = currentIntervalIndex + 1;
					currentMode = Def_mode_interval;
				}
				newModeStartTime = modeEndTime;
			}

		}
		else if (currentMode.equals(Def_mode_feast)) {
			
			currentMode = Def_mode_normal;
			newModeStartTime = modeEndTime;
			// After a feast, the next cancel should restore the count from the start of this
			// normal period (the feast's end, or now when it ends early), not the previous one.
			lastNormalModeStartTime = Math.min(modeEndTime, get_apparentTime());
		}
		else { 
			//unknown mode
			System.exit(-1);
		}
		
		// -1 is the marker for starting at the current apparent time.
		if (newModeStartTime != -1) {
			setCurrentModeStartTime(newModeStartTime); 
		}
		else {
			setCurrentModeStartTime(get_apparentTime()); 
		}
		
		// Writes only when asked, and then only if something was flagged dirty.
		if (saveDataToDisk)
			saveIfDirtyAndPushSync();
	}
	
	/**
	 * Acts only on the activity's views. Each view gets its text and is hidden when given the
	 * empty literal, so one layout serves every mode.
	 */
	void setTextLabels(View parentView, RemoteViews remoteview, String bottominfo, String counterinfo, String buttonlabel, String topinfo) {
		TextView mytextview;
		Button mybutton;

		if (parentView != null) { //skip when widget
		
		mytextview = (TextView) parentView.findViewById(R.id.textview_topinfo);
		if (mytextview != null) {
			mytextview.setText(topinfo);
			int vis = (topinfo == "") ? View.GONE : View.VISIBLE;
			mytextview.setVisibility(vis);
		}
		
		mytextview = (TextView) parentView.findViewById(R.id.textview_counterinfo);
			if (mytextview != null) {
			mytextview.setText(counterinfo);
			int vis = (counterinfo == "") ? View.GONE : View.VISIBLE;
			mytextview.setVisibility(vis);
		}
		
		mytextview = (TextView) parentView.findViewById(R.id.textview_bottominfo);
		if (mytextview != null) {
			mytextview.setText(bottominfo);
			int vis = (bottominfo == "") ? View.GONE : View.VISIBLE;
			mytextview.setVisibility(vis);
		}

		mybutton = (Button) parentView.findViewById(R.id.button_trigger);
		if (mybutton != null) {
			mybutton.setText(buttonlabel);
			int vis = (buttonlabel == "") ? View.GONE : View.VISIBLE;
			mybutton.setVisibility(vis);
		}
		
		}
		
	}

	
	/**
	 * Plays only when the confirmation sound preference is on.
	 */
	void playSoundFileConfirmTimeIfAppropriate() {
		boolean flag = get_prefhelper().get_option_sound_confirmation();
		if (!flag)
			return;
		playSoundFile(R.raw.confirmtimesound);
	}
	
	/**
	 * create returns null when no player can be made, and then nothing plays. Each player releases
	 * itself on completion, so finished players do not stay allocated.
	 */
	void playSoundFile(int soundfileID) {
		MediaPlayer mediaPlayer;
		Context context = get_emanager().get_context();
		
		mediaPlayer = MediaPlayer.create(context, soundfileID);
		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mediaPlayer.start();
		}
	}



}
