package com.quabevan.codybones;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * EditTextPreference that shows its current value as its summary.
 */
public class Cb_EditTextPreference extends EditTextPreference {

    /**
     * This two-argument constructor is the one used when the preference is inflated from xml.
     */
    public Cb_EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // also runs when the stored value is first loaded, so the summary is right from the start
    @Override
    public void setText(String text) {
        super.setText(text);
        setSummary(text);
    }
}
