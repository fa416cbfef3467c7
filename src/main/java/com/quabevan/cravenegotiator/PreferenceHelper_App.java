/*
 * Holds the app's options, read from the app preferences and the widget preferences through the
 * framework's getters, each with a default. loadFromPreferences_App must run before the getters
 * are used: until then numbers are 0 and labels are null, and the label getters would throw. Each
 * of the four modes has a custom-background flag, a colour value and a label. The colour getter
 * returns the custom colour only when its flag is on, and otherwise the same constant used as the
 * load default. calcModeColor maps a mode name to its colour. The confirm and interval modes read
 * the normalready and fast options.
 */
package com.quabevan.cravenegotiator;

import android.content.SharedPreferences;

import com.quabevan.codybones.CodyBonesPreferenceHelper;

public class PreferenceHelper_App extends CodyBonesPreferenceHelper {

	
	
    /* CUSTOMIZE THIS */
	int option_interval_count = 0;
	
	int option_interval_defaultduration_min = 0;
	
	/**
	 * Growth as a whole-number percentage, default 25.
	 */
	int option_interval_growth_percent = 0;
	
	int option_confirmationduration_sec = 0;
	
	int option_feastduration_min = 0;
	
	
	boolean option_sound_confirmation = false;
	
	public int get_option_interval_count() {
		return option_interval_count;
	}

	public int get_option_interval_defaultduration_min() {
		return option_interval_defaultduration_min;
	}

	public int get_option_interval_growth_percent() {
		return option_interval_growth_percent;
	}

	public int get_option_confirmationduration_sec() {
		return option_confirmationduration_sec;
	}

	public int get_option_feastduration_min() {
		return option_feastduration_min;
	}

	public boolean get_option_sound_confirmation() {
		return option_sound_confirmation;
	}
	
	
	/**
	 * Font scale as a percentage, default 100.
	 */
	int option_widget_fontscale = 0;

	/**
	 * @return the option_widget_fontscale
	 */
	@Override
	public int get_option_widget_fontscale() {
		return option_widget_fontscale;
	}

	boolean option_mode_normal_custom_background = false;

int option_mode_normal_custom_background_colorval;  

	
	/**
	 * @return the custom normal mode background, or the default one when no custom background is set
	 */
	public int get_option_mode_normal_custom_background_colorval() {
		// The stored colour is ignored unless the flag is on, so a colour left in preferences has
		// no effect once the flag is turned off.
		if (option_mode_normal_custom_background) return option_mode_normal_custom_background_colorval;
		
		// Same constant as the load default, so enabling the flag without choosing a colour shows
		// no change.
		return 0xAA00FF00;
		
	}

		
	
	boolean option_mode_normalready_custom_background = false;

	int option_mode_normalready_custom_background_colorval;  


	/**
	 * @return the option_mode_normalready_custom_background_colorval
	 */
	public int get_option_mode_normalready_custom_background_colorval() {
		if (option_mode_normalready_custom_background) return option_mode_normalready_custom_background_colorval;
		
		return 0xAA0000FF;
		

	}

	
	boolean option_mode_feast_custom_background = false;

	int option_mode_feast_custom_background_colorval;  

	/**
	 * @return the option_mode_feast_custom_background_colorval
	 */
	public int get_option_mode_feast_custom_background_colorval() {
		if (option_mode_feast_custom_background) return option_mode_feast_custom_background_colorval;
		
		return 0xAAFFFF00;
		
	}
	
	boolean option_mode_fast_custom_background = false;
	int option_mode_fast_custom_background_colorval;  


	/**
	 * @return the option_mode_fast_custom_background_colorval
	 */
	public int get_option_mode_fast_custom_background_colorval() {
		if (option_mode_fast_custom_background) return option_mode_fast_custom_background_colorval;
		
		return 0xAAFF0000;
		
	}

	
	
	String option_mode_normal_label;
	public String get_option_mode_label_normal(String defaultpassed) {
		// An empty label falls back to the caller's default. A null label, before any load, throws
		// a NullPointerException.
		if (option_mode_normal_label.equals("")) return defaultpassed;
		return option_mode_normal_label;
	}
	
	String option_mode_normalready_label;
	/**
	 * The confirm label is read from the normalready option.
	 */
	public String get_option_mode_label_confirm(String defaultpassed) {
		if (option_mode_normalready_label.equals("")) return defaultpassed;
		return option_mode_normalready_label;
	}
	
	
	String option_mode_feast_label;
	public String get_option_mode_label_feast(String defaultpassed) {
		if (option_mode_feast_label.equals("")) return defaultpassed;
		return option_mode_feast_label;
	}
	

	String option_mode_fast_label;
	/**
	 * The interval label is read from the fast option.
	 */
	public String get_option_mode_label_interval(String defaultpassed) {
		if (option_mode_fast_label.equals("")) return defaultpassed;
		return option_mode_fast_label;
	}
	
	
	
	/**
	 * @return the background color for the given mode, or -1 for an unknown mode
	 */
	int calcModeColor(String inMode) {
		// Matching is exact and case-sensitive, so "Normal" or any other string yields -1.
		if (inMode.equals("normal")) return get_option_mode_normal_custom_background_colorval();
		if (inMode.equals("interval")) return get_option_mode_fast_custom_background_colorval();
		if (inMode.equals("feast")) return get_option_mode_feast_custom_background_colorval();
		if (inMode.equals("confirm")) return get_option_mode_normalready_custom_background_colorval();
		return -1;
	}
	
	
    /* CUSTOMIZE THIS */
	@Override
	public void loadFromPreferences_App(SharedPreferences prefs, SharedPreferences widgetPrefs ) {

	   	// Counts and durations are read through get_preferenceoption_int_fromstring, while colours
	   	// below use get_preferenceoption_int.
	   	option_interval_count = this.get_preferenceoption_int_fromstring
	   			(prefs, widgetPrefs,"option_interval_count", 3);
	   	option_interval_defaultduration_min = this.get_preferenceoption_int_fromstring
	   			(prefs, widgetPrefs,"option_interval_defaultduration_min", 4);
	   	option_interval_growth_percent = this.get_preferenceoption_int_fromstring
	   			(prefs, widgetPrefs,"option_interval_growth_percent", 25);
	   	option_confirmationduration_sec = this.get_preferenceoption_int_fromstring
	   			(prefs, widgetPrefs,"option_confirmationduration_sec", 30);
	   	option_feastduration_min = this.get_preferenceoption_int_fromstring
	   			(prefs, widgetPrefs,"option_feastduration_min", 10);
	   
	   	option_sound_confirmation = this.get_preferenceoption_boolean(prefs, widgetPrefs,"option_sound_confirmation", false);
	
	    option_widget_fontscale = this.get_preferenceoption_int_fromstring
	    		(prefs, widgetPrefs,"option_widget_fontscale", 100);
	    
	    
	    
	    option_mode_normal_custom_background  = this.get_preferenceoption_boolean(prefs, widgetPrefs,"option_mode_normal_custom_background", false);
	    option_mode_normal_custom_background_colorval = this.get_preferenceoption_int
	    		(prefs, widgetPrefs,"option_mode_normal_custom_background_colorval", 0xAA00FF00);
	    
	    option_mode_normalready_custom_background = this.get_preferenceoption_boolean(prefs, widgetPrefs,"option_mode_normalready_custom_background", false);
	    option_mode_normalready_custom_background_colorval = this.get_preferenceoption_int
	    		(prefs, widgetPrefs,"option_mode_normalready_custom_background_colorval", 0xAA0000FF);
	    
	    
	    option_mode_feast_custom_background = this.get_preferenceoption_boolean(prefs, widgetPrefs,"option_mode_feast_custom_background", false);
	    option_mode_feast_custom_background_colorval = this.get_preferenceoption_int
	    		(prefs, widgetPrefs,"option_mode_feast_custom_background_colorval", 0xAAFFFF00);
	    
	    option_mode_fast_custom_background = this.get_preferenceoption_boolean(prefs, widgetPrefs,"option_mode_fast_custom_background", false);
	    option_mode_fast_custom_background_colorval = this.get_preferenceoption_int
	    		(prefs, widgetPrefs,"option_mode_fast_custom_background_colorval", 0xAAFF0000);
	    
	    
	    
	    // Labels default to "", which makes the label getters return the caller's fallback text.
	    option_mode_normal_label = this.get_preferenceoption_string
	    		(prefs, widgetPrefs,"option_mode_normal_label", "");
	    
	    option_mode_normalready_label = this.get_preferenceoption_string
	    		(prefs, widgetPrefs,"option_mode_normalready_label", "");
	    
	    option_mode_feast_label = this.get_preferenceoption_string
	    		(prefs, widgetPrefs,"option_mode_feast_label", "");
	    
	    option_mode_fast_label = this.get_preferenceoption_string
	    		(prefs, widgetPrefs,"option_mode_fast_label", "");
	
	}
	
}
