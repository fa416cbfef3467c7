/*
 * Gives the framework's settings screen the list preference helper, so the list options are read
 * and written there by the same class the app uses.
 */
package com.quabevan.codybones.listexample;

import com.quabevan.codybones.CodyBonesPreferenceHelper;
import com.quabevan.codybones.CodyBonesPreferenceHelperL;
import com.quabevan.codybones.CodyBonesPreferencesActivity;

/**
 * Preference screen of the list example.
 */
public class PreferenceActivity_ListExample extends CodyBonesPreferencesActivity {
	@Override
	public CodyBonesPreferenceHelper makePreferenceHelper() {
		return new CodyBonesPreferenceHelperL();
	}
}
