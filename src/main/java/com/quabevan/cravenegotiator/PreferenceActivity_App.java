/*
 * Preferences screen that gives the framework activity a PreferenceHelper_App, so the app's own
 * options are read and stored.
 */
package com.quabevan.cravenegotiator;

import com.quabevan.codybones.CodyBonesPreferenceHelper;
import com.quabevan.codybones.CodyBonesPreferencesActivity;

public class PreferenceActivity_App extends CodyBonesPreferencesActivity {
    /* CUSTOMIZE THIS */
    @Override
    public CodyBonesPreferenceHelper makePreferenceHelper() {
        return new PreferenceHelper_App();
    }
}
