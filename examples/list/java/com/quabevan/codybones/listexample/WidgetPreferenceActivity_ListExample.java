/*
 * Widget settings screen that builds the same list preference helper and entry manager as the app,
 * and names WidgetProvider_ListExample as the widget whose settings it edits.
 */
package com.quabevan.codybones.listexample;

import com.quabevan.codybones.CodyBonesPreferenceHelper;
import com.quabevan.codybones.CodyBonesPreferenceHelperL;
import com.quabevan.codybones.CodyBonesWidgetPreferenceActivity;
import com.quabevan.codybones.EntryManager;

/**
 * Widget settings screen of the list example.
 */
public class WidgetPreferenceActivity_ListExample extends CodyBonesWidgetPreferenceActivity {

	@Override
	public CodyBonesPreferenceHelper makePreferenceHelper() {
		return new CodyBonesPreferenceHelperL();
	}

	@Override
	public EntryManager makeEntryManager() {
		return new EntryManager_ListExample();
	}

	@Override
	public Class get_WidgetClass() {
		return WidgetProvider_ListExample.class;
	}
}
