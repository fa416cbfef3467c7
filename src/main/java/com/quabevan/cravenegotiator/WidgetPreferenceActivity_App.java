/*
 * Widget settings screen that supplies the app's preference helper, entry manager and widget
 * provider class to the framework activity.
 */
package com.quabevan.cravenegotiator;

import com.quabevan.codybones.CodyBonesPreferenceHelper;
import com.quabevan.codybones.CodyBonesWidgetPreferenceActivity;
import com.quabevan.codybones.EntryManager;

public class WidgetPreferenceActivity_App extends CodyBonesWidgetPreferenceActivity {

	@Override
	public CodyBonesPreferenceHelper makePreferenceHelper() {
		return new PreferenceHelper_App();
	}
	   
	/* CUSTOMIZE THIS */

	@Override
	public EntryManager makeEntryManager() {
		return new EntryManager_App();
	}

	
	@Override
	public Class get_WidgetClass() {
		return WidgetProvider_App.class;
	} 
	
}
