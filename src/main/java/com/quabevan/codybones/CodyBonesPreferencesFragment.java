/*
 * Hands its life cycle to the hosting CodyBonesPreferencesActivity: creation steps call the
 * activity's fragment hooks, and preference changes reach the activity while the fragment is
 * resumed. The listener is added in onResume and removed in onPause, so changes made while paused
 * are not reported.
 */
package com.quabevan.codybones;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The preference screen of CodyBonesPreferencesActivity (and the widget preference activity); the activity's hooks build and adjust it and react to changes.
 */
public class CodyBonesPreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Casts the host, so any activity holding this fragment must extend
     * CodyBonesPreferencesActivity or this throws a ClassCastException.
     */
    CodyBonesPreferencesActivity get_prefactivity() { return (CodyBonesPreferencesActivity)getActivity(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        get_prefactivity().OnCreateFragment(this, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        get_prefactivity().onActivityCreatedFragment(this, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens on the preference manager's own shared preferences, the file this screen writes
        // to.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        get_prefactivity().onSharedPreferenceChangedFragment(this, prefs, key);
    }

}
