/*
 * Loads, holds and saves a sub-app's user options through Android SharedPreferences. Each read
 * checks a named per-sub-app preferences file first, when one is set, then the app's default
 * preferences, then a resource or literal default. Writes go to the named file, or to the default
 * preferences when no name is set. loadFromPreferences fills the option fields, lets a subclass
 * load more through a hook, records whether widget-visible options changed, and recomputes the
 * effective font scale from orientation and view mode. init must come before any call that reads
 * resources or preferences, and string maps can also be stored as Base64 text under a prefixed
 * key.
 */
package com.quabevan.codybones;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses extend loading and widget saving by overriding loadFromPreferences_App and
 * saveToPreferences_Widget_App, which do nothing here.
 */
public class CodyBonesPreferenceHelper {
    /**
     * Empty means no per-sub-app file: reads then use only the default preferences, and writes go
     * there too.
     */
    String prefFileName = "";

    /**
     * Null until init is called; every resource lookup and preference access dereferences it.
     */
    protected Context context = null;
    protected boolean flag_dirtyoptions = false;
    /**
     * Cleared at the start of each loadFromPreferences and set again when any compared option
     * changed since the previous load; the subclass hook may also set it.
     */
    protected boolean flag_optionsChangedDuringLoad = false;
    /**
     * Covers widget, font-scale, slideshow and view-mode options only; whenever it ends a load
     * set, the general flag is set as well.
     */
    protected boolean flag_optionsChangedDuringLoad_widget = false;

    String option_visualtheme = "";
    String option_syncmode = ""; //this one can be set in code
    String option_devicename = "";
    Boolean option_enable_autosync = false;
    boolean option_autosync_disable_battery = false;
    boolean option_autosync_disable_nonwifi = false;
    boolean option_keepScreenAwake = false;
    boolean option_widget_lock_update_rate = false;
    boolean option_disable_all_alarms = false;
    boolean option_widget_custom_border = false;
    boolean option_widget_custom_background = false;
    int option_widget_custom_background_colorval = 0;
    boolean option_widget_custom_foreground = false;
    int option_widget_custom_foreground_colorval = 0;
    /**
     * Placeholder until the first load replaces it with the stored title or the resource default.
     */
    String  option_widget_title = "SET DYNAMICALLY";
    int option_fontscale_portrait = 100;
    int option_fontscale_landscape = 100;
    int option_fontscale_slide = 200;
    int option_fontscale_current = 100; //calculated separately, depending on which mode we're in
    boolean option_slide_backreturns = false;
    boolean option_slide_randomize = false;
    boolean option_slide_autoadvance = false;
    int option_slide_autoadvance_timerSeconds = 0;
    /**
     * Starts at 0, so the first load, which defaults it to 100, normally sees a change here and
     * raises the widget flag.
     */
    int option_widget_fontscale; //in percent; converted into float by get_option_widget_fontsize

    //slide show widget options
    boolean option_widget_slide_autoadvance = false;
    int option_widget_slide_autoadvance_timerSeconds = 0;
    boolean option_widget_slide_tapopensapp = false;

    String option_mainViewMode = "";

    /**
     * Leaves context null, so init must follow before the helper is used.
     */
    public CodyBonesPreferenceHelper() { EntryManager.logMessage("PreferenceHelper CREATED."); }

    /**
     * Must run before any load, save or resource lookup, all of which go through this context.
     */
    public void init(Context c) { context = c; }

    public void set_prefFileName(String theFileName) { prefFileName = theFileName; }
    public String get_prefFileName() { return prefFileName; }

    public Context get_context() { return context; }
    public Resources get_resources() { return context.getResources(); }

    public boolean get_flag_optionsChangedDuringLoad() { return flag_optionsChangedDuringLoad; }
    public boolean get_flag_optionsChangedDuringLoad_widget() { return flag_optionsChangedDuringLoad_widget; }

    /**
     * Converts the effective percent to a multiplier with a floor of 0.02: 150 gives 1.5, while 1
     * gives 0.01 and is raised to 0.02.
     */
    public float get_userFontScaleSize() {
        float result = (float)option_fontscale_current / 100.0f;
        if (result < .02) result = .02f;
        return result;
    }

    /**
     * Reloads every option and reports changes only through the two flags, since the return value
     * is false on every path.
     */
    public boolean loadFromPreferences() {
        flag_optionsChangedDuringLoad = false;
        flag_optionsChangedDuringLoad_widget = false;
        // Snapshot of the values compared after loading; options not captured here, such as theme,
        // sync or device name, never raise the change flags in this class.
        int last_option_widget_fontscale = this.option_widget_fontscale;
        boolean last_option_widget_custom_border = this.option_widget_custom_border;
        boolean last_option_widget_custom_background = this.option_widget_custom_background;
        int last_option_widget_custom_background_colorval = this.option_widget_custom_background_colorval;
        boolean last_option_widget_custom_foreground = this.option_widget_custom_foreground;
        int last_option_widget_custom_foreground_colorval = this.option_widget_custom_foreground_colorval;
        boolean last_option_widget_lock_update_rate = this.option_widget_lock_update_rate;
        int last_option_fontscale_portrait = this.option_fontscale_portrait;
        int last_option_fontscale_landscape = this.option_fontscale_landscape;
        int last_option_fontscale_slide = this.option_fontscale_slide;
        boolean last_option_slide_backreturns = this.option_slide_backreturns;
        boolean last_option_slide_randomize = this.option_slide_randomize;
        boolean last_option_slide_autoadvance = this.option_slide_autoadvance;
        int last_option_slide_autoadvance_timerSeconds = this.option_slide_autoadvance_timerSeconds;
        boolean last_option_widget_slide_autoadvance = this.option_widget_slide_autoadvance;
        int last_option_widget_slide_autoadvance_timerSeconds = this.option_widget_slide_autoadvance_timerSeconds;
        boolean last_option_widget_slide_tapopensapp = this.option_widget_slide_tapopensapp;
        String last_option_mainViewMode = this.option_mainViewMode;

        //load preferences
        SharedPreferences prefsSubapp = getSharedPreferencesForSubapp();
        // Default preferences are always fetched, since each getter falls back to them when the
        // sub-app file is absent or lacks the key.
        SharedPreferences prefsDefault = PreferenceManager.getDefaultSharedPreferences(get_context());
        // A missing resource or a stored value of the wrong type surfaces here and is rethrown
        // unchecked; fields assigned before the failure keep their new values and the rest keep
        // the old ones.
        try {
            option_disable_all_alarms = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_disable_all_alarms), get_rbool(R.bool.option_disable_all_alarms_defaultval));

            option_visualtheme = get_preferenceoption_string(prefsSubapp, prefsDefault, get_rstring(R.string.option_visualtheme), get_rstring(R.string.option_visualtheme_defaultval));
            option_syncmode = get_preferenceoption_string(prefsSubapp, prefsDefault, get_rstring(R.string.option_syncmode), get_rstring(R.string.option_syncmode_defaultval));
            option_devicename = get_preferenceoption_string(prefsSubapp, prefsDefault, get_rstring(R.string.option_devicename), get_rstring(R.string.option_devicename_defaultval));
            option_enable_autosync = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_enable_autosync), get_rbool(R.bool.option_enable_autosync_defaultval));
            option_autosync_disable_battery = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_autosync_disable_battery), get_rbool(R.bool.option_autosync_disable_battery_defaultval));
            option_autosync_disable_nonwifi = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_autosync_disable_nonwifi), get_rbool(R.bool.option_autosync_disable_nonwifi_defaultval));
            option_keepScreenAwake = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_keepScreenAwake), get_rbool(R.bool.option_keepScreenAwake_defaultval));

            // Read as a stored int, unlike the timer values below, which are stored as text.
            this.option_widget_fontscale = get_preferenceoption_int(prefsSubapp, prefsDefault, get_rstring(R.string.option_widget_fontscalenew), 100);

            this.option_widget_custom_border = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_custom_border), false);
            this.option_widget_custom_background = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_custom_background), get_rbool(R.bool.option_custom_background_defaultval));
            this.option_widget_custom_background_colorval = get_preferenceoption_int(prefsSubapp, prefsDefault, get_rstring(R.string.option_custom_background_colorval), get_rint(R.integer.option_custom_background_colorval_defaultval));

            this.option_widget_custom_foreground = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_custom_foreground), false);
            this.option_widget_custom_foreground_colorval = get_preferenceoption_int(prefsSubapp, prefsDefault, get_rstring(R.string.option_custom_foreground_colorval), get_rint(R.integer.option_custom_foreground_colorval_defaultval));
            option_widget_title = get_preferenceoption_string(prefsSubapp, prefsDefault, get_rstring(R.string.option_widget_title), get_rstring(R.string.program_widget_defaultTitleBar));
            this.option_widget_lock_update_rate = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_widget_lock_update_rate), get_rbool(R.bool.option_widget_lock_update_rate_defaultval));
            this.option_fontscale_portrait = get_preferenceoption_int(prefsSubapp, prefsDefault, get_rstring(R.string.option_userfontscaling_portrait), 100); //in percent
            this.option_fontscale_landscape = get_preferenceoption_int(prefsSubapp, prefsDefault, get_rstring(R.string.option_userfontscaling_landscape), 100); //in percent
            this.option_fontscale_slide = get_preferenceoption_int(prefsSubapp, prefsDefault, get_rstring(R.string.option_slide_userfontscaling), 200); //in percent
            this.option_slide_backreturns = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_slide_backreturns), false);
            this.option_slide_randomize = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_slide_randomize), false);
            this.option_slide_autoadvance = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_slide_autoadvance), false);
            // Stored as text, so it is parsed; a blank or unparsable value yields the 6*60 = 360
            // second default.
            this.option_slide_autoadvance_timerSeconds = get_preferenceoption_int_fromstring(prefsSubapp, prefsDefault, get_rstring(R.string.option_slide_autoadvance_timerSeconds), 6*60); //in seconds
            this.option_widget_slide_autoadvance = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_widget_slide_autoadvance), false);
            this.option_widget_slide_autoadvance_timerSeconds = get_preferenceoption_int_fromstring(prefsSubapp, prefsDefault, get_rstring(R.string.option_widget_slide_autoadvance_timerSeconds), 6*60); //in seconds
            this.option_widget_slide_tapopensapp = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_widget_slide_tapopensapp), false);

            this.option_mainViewMode = get_preferenceoption_string(prefsSubapp, prefsDefault, get_rstring(R.string.option_mainViewMode), get_rstring(R.string.option_mainViewMode_defaultval));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // The lock-rate term is written as !old == new, which is true exactly when the two differ,
        // like the other terms.
        if (
                (last_option_widget_fontscale != this.option_widget_fontscale)
                        || (last_option_widget_custom_border != this.option_widget_custom_border)
                        || (last_option_widget_custom_background != this.option_widget_custom_background)
                        || (last_option_widget_custom_background_colorval != this.option_widget_custom_background_colorval)
                        || (last_option_widget_custom_foreground != this.option_widget_custom_foreground)
                        || (last_option_widget_custom_foreground_colorval != this.option_widget_custom_foreground_colorval)
                        || (!last_option_widget_lock_update_rate == this.option_widget_lock_update_rate)
                        || (last_option_fontscale_portrait != this.option_fontscale_portrait)
                        || (last_option_fontscale_landscape != this.option_fontscale_landscape)
                        || (last_option_fontscale_slide != this.option_fontscale_slide)
                        || (last_option_slide_backreturns != this.option_slide_backreturns)
                        || (last_option_slide_randomize != this.option_slide_randomize)
                        || (last_option_slide_autoadvance != this.option_slide_autoadvance)
                        || (last_option_slide_autoadvance_timerSeconds != this.option_slide_autoadvance_timerSeconds)
                        || (last_option_widget_slide_autoadvance != this.option_widget_slide_autoadvance)
                        || (last_option_widget_slide_autoadvance_timerSeconds != this.option_widget_slide_autoadvance_timerSeconds)
                        || (last_option_widget_slide_tapopensapp != this.option_widget_slide_tapopensapp)
                        || (!last_option_mainViewMode.equals(option_mainViewMode))
                ) {
            flag_optionsChangedDuringLoad_widget = true;
        }

        // ALLOW CHILD CLASS TO LOAD THEIR DATA TOO
        loadFromPreferences_App(prefsSubapp, prefsDefault);

        // Propagation comes after the subclass hook so that a hook which sets the widget flag also
        // gets the general flag set.
        if (flag_optionsChangedDuringLoad_widget) {
            flag_optionsChangedDuringLoad = true;
        }

        // Runs last because it reads the freshly loaded portrait, landscape and slide scales and
        // the view mode.
        updateUserFontScaleBasedOnOrientation();

        return false;
    }
    /**
     * Called mid-load with both preference sources; prefsSubapp is null when no file name is set.
     */
    public void loadFromPreferences_App(SharedPreferences prefsSubapp, SharedPreferences prefsDefault) {
        // used by child class if they want to load their own data
    }

    /**
     * Any orientation other than portrait, including undefined, uses the landscape scale; in
     * slideshow mode the slide percent then multiplies it, so portrait 120 with slide 200 gives
     * 120 * 2.0 = 240.
     */
    public void updateUserFontScaleBasedOnOrientation() {
        // ** ORIENTATION-SPECIFIC FONT SIZE
        if (get_context().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            option_fontscale_current = option_fontscale_portrait;
        } else {
            option_fontscale_current = option_fontscale_landscape;
        }
        // mode-specific font scaling
        if (get_option_mainViewMode().equals("slideshow")) {
            // The cast truncates: 115 with slide 150 gives 172.5, stored as 172.
            option_fontscale_current = (int) (((double)option_fontscale_current) * (((double)option_fontscale_slide) / 100.0));
        }
    }

    //---------------------
    SharedPreferences getSharedPreferencesForSubapp() {
        // Returns null when no file name is set, a case that every getter and
        // makePreferencesEditor check for.
        SharedPreferences retval = null;
        boolean prefFileNameIsSet = (!prefFileName.equals(""));
        if (prefFileNameIsSet) {
            retval = get_context().getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        }
        return retval;
    }

    public String get_rstring(int resId) {
        return (get_resources().getString(resId));
    }
    public boolean get_rbool(int resId) {
        return (get_resources().getBoolean(resId));
    }
    public int get_rint(int resId) {
        return (get_resources().getInteger(resId));
    }

    /**
     * A key present in the sub-app file wins even if the default preferences also hold it; the
     * passed default is used only when neither source has the key.
     */
    public String get_preferenceoption_string(SharedPreferences prefsSubapp, SharedPreferences prefsDefault, String key, String defaultValue_shouldmatchStringXml) {
        String retval;
        if ((prefsSubapp != null) && (prefsSubapp.contains(key))) {
            retval = prefsSubapp.getString(key, defaultValue_shouldmatchStringXml);
        } else if (prefsDefault.contains(key)) {
            retval = prefsDefault.getString(key, defaultValue_shouldmatchStringXml);
        } else {
            //true default
            retval = defaultValue_shouldmatchStringXml;
        }
        return retval;
    }
    public void set_preferenceoption_string(SharedPreferences.Editor prefsEditor, String key, String value) { prefsEditor.putString(key, value); }
    /**
     * Same lookup order as the string version; a key stored under another type makes getBoolean
     * throw ClassCastException.
     */
    public Boolean get_preferenceoption_boolean(SharedPreferences prefsSubapp, SharedPreferences prefsDefault, String key, boolean defaultValue_shouldmatchStringXml) {
        boolean retval;
        if ((prefsSubapp != null) && (prefsSubapp.contains(key))) {
            retval = prefsSubapp.getBoolean(key, defaultValue_shouldmatchStringXml);
        } else if (prefsDefault.contains(key)) {
            retval = prefsDefault.getBoolean(key, defaultValue_shouldmatchStringXml);
        } else {
            //true default
            retval = defaultValue_shouldmatchStringXml;
        }
        return retval;
    }
    public void set_preferenceoption_boolean(SharedPreferences.Editor prefsEditor, String key, boolean value) { prefsEditor.putBoolean(key, value); }
    /**
     * The Integer default is unboxed, so passing null throws NullPointerException.
     */
    public int get_preferenceoption_int(SharedPreferences prefsSubapp, SharedPreferences prefsDefault, String key, Integer defaultValue_shouldmatchStringXml) {
        int retval;
        if ((prefsSubapp != null) && (prefsSubapp.contains(key))) {
            retval = prefsSubapp.getInt(key, defaultValue_shouldmatchStringXml);
        } else if (prefsDefault.contains(key)) {
            retval = prefsDefault.getInt(key, defaultValue_shouldmatchStringXml);
        } else {
            //true default
            retval = defaultValue_shouldmatchStringXml;
        }
        return retval;
    }
    public void set_preferenceoption_int(SharedPreferences.Editor prefsEditor, String key, int value) { prefsEditor.putInt(key, value); }
    /**
     * Stores numbers as text, the form the _fromstring getters parse back.
     */
    public void set_preferenceoption_stringFromInt(SharedPreferences.Editor prefsEditor, String key, int value) { prefsEditor.putString(key, Integer.toString(value)); }
    public void set_preferenceoption_stringFromLong(SharedPreferences.Editor prefsEditor, String key, long value) { prefsEditor.putString(key, Long.toString(value)); }
    public void set_preferenceoption_stringFromDouble(SharedPreferences.Editor prefsEditor, String key, double value) { prefsEditor.putString(key, CbUtils.NiceDoubleToString(value)); }
    public long get_preferenceoption_long(SharedPreferences prefsSubapp, SharedPreferences prefsDefault, String key, Long defaultValue_shouldmatchStringXml) {
        long retval;
        if ((prefsSubapp != null) && (prefsSubapp.contains(key))) {
            retval = prefsSubapp.getLong(key, defaultValue_shouldmatchStringXml);
        } else if (prefsDefault.contains(key)) {
            retval = prefsDefault.getLong(key, defaultValue_shouldmatchStringXml);
        } else {
            //true default
            retval = defaultValue_shouldmatchStringXml;
        }
        return retval;
    }
    /**
     * A value read from the sub-app file ends the search; an empty string counts as unset, so ""
     * gives the default while "42" gives 42.
     */
    public long get_preferenceoption_long_fromstring(SharedPreferences prefsSubapp, SharedPreferences prefsDefault, String key, Long defaultValue_shouldmatchStringXml) {
        long retval = defaultValue_shouldmatchStringXml;
        String stringDefault = Long.toString(defaultValue_shouldmatchStringXml);
        String stringval = null;
        try {
            if ((prefsSubapp != null) && (prefsSubapp.contains(key))) {
                stringval = prefsSubapp.getString(key, stringDefault);
            }
            if ((stringval == null) && (prefsDefault.contains(key))) {
                stringval = prefsDefault.getString(key, stringDefault);
            }
            if ((stringval != null) && (!stringval.equals(""))) {
                retval = Long.parseLong(stringval);
            }
        } catch (Exception ex) {
            // Any failure, such as parsing "4x2" or reading a key stored as another type, is
            // logged and the default kept.
            EntryManager.logError("Error converting string to long in preferences for variable " + key + " of stringval='" + stringval + "'.");
        }
        return retval;
    }
    /**
     * Same steps as the long version with int parsing; text beyond the int range, such as
     * "3000000000", fails to parse and returns the default.
     */
    public int get_preferenceoption_int_fromstring(SharedPreferences prefsSubapp, SharedPreferences prefsDefault, String key, Integer defaultValue_shouldmatchStringXml) {
        int retval = defaultValue_shouldmatchStringXml;
        String stringDefault = Integer.toString(defaultValue_shouldmatchStringXml);
        String stringval = null;
        try {
            if ((prefsSubapp != null) && (prefsSubapp.contains(key))) {
                stringval = prefsSubapp.getString(key, stringDefault);
            }
            if ((stringval == null) && (prefsDefault.contains(key))) {
                stringval = prefsDefault.getString(key, stringDefault);
            }
            if ((stringval != null) && (!stringval.equals(""))) {
                retval = Integer.parseInt(stringval);
            }
        } catch (Exception ex) {
            EntryManager.logError("Error converting string to int in preferences for variable " + key + " of stringval='" + stringval + "'.");
        }
        return retval;
    }
    /**
     * Unlike the int and long versions, an empty string reaches parseDouble, which throws; the
     * failure is logged and the default returned.
     */
    public double get_preferenceoption_double_fromstring(SharedPreferences prefsSubapp, SharedPreferences prefsDefault, String key, double defaultValue_shouldmatchStringXml) {
        double retval = defaultValue_shouldmatchStringXml;
        String stringDefault = Double.toString(defaultValue_shouldmatchStringXml);
        String stringval = null;
        try {
            if ((prefsSubapp != null) && (prefsSubapp.contains(key))) {
                stringval = prefsSubapp.getString(key, stringDefault);
            }
            if ((stringval == null) && (prefsDefault.contains(key))) {
                stringval = prefsDefault.getString(key, stringDefault);
            }
            if ((stringval != null)) {
                retval = Double.parseDouble(stringval);
            }
        } catch (Exception ex) {
            EntryManager.logError("Error converting string to double in preferences for variable " + key + " of stringval='" + stringval + "'.");
        }
        return retval;
    }

    public String get_option_syncmode() {
        return option_syncmode;
    }
    /**
     * Changes only the in-memory value; saveToPreferences_SyncMode persists it.
     */
    public void set_option_syncmode(String option_syncmode) {
        this.option_syncmode = option_syncmode;
    }
    public boolean get_option_disable_all_alarms() {
        return option_disable_all_alarms;
    }
    public String get_option_visualtheme() {
        return option_visualtheme;
    }
    public String get_option_devicename() {
        return option_devicename;
    }
    public boolean get_option_enable_autosync() {
        return option_enable_autosync;
    }
    public boolean get_option_autosync_disable_battery() {
        return option_autosync_disable_battery;
    }
    public boolean get_option_autosync_disable_nonwifi() {
        return option_autosync_disable_nonwifi;
    }
    public boolean get_option_keepScreenAwake() {
        return option_keepScreenAwake;
    }
    public int get_option_fontscale_portrait() { return option_fontscale_portrait; }
    public int get_option_fontscale_landscape() { return option_fontscale_landscape; }
    public int get_option_fontscale_slide() { return option_fontscale_slide; }
    public String get_option_mainViewMode() { return option_mainViewMode; }
    /**
     * Recomputes the effective font scale at once, since slideshow mode multiplies it.
     */
    public void set_option_mainViewMode(String option_mainViewMode) { this.option_mainViewMode = option_mainViewMode; updateUserFontScaleBasedOnOrientation(); }
    public boolean get_option_slide_backreturns() { return option_slide_backreturns; }
    public boolean get_option_slide_randomize() { return option_slide_randomize; }
    public boolean get_option_slide_autoadvance() { return option_slide_autoadvance; }
    public int get_option_slide_autoadvance_timerSeconds() { return option_slide_autoadvance_timerSeconds; }

    public boolean get_widget_option_slide_autoadvance() { return option_widget_slide_autoadvance; }
    public int get_widget_option_slide_autoadvance_timerSeconds() { return option_widget_slide_autoadvance_timerSeconds; }
    public boolean get_option_widget_slide_tapopensapp() { return option_widget_slide_tapopensapp; }

    public int get_option_widget_fontscale() { return option_widget_fontscale; }

    public boolean get_option_widget_custom_border() {
        return option_widget_custom_border;
    }
    public void set_option_widget_custom_border(boolean option_widget_custom_border) {
        this.option_widget_custom_border = option_widget_custom_border;
    }
    public boolean get_option_widget_custom_background() {
        return option_widget_custom_background;
    }
    public int get_option_widget_custom_background_colorval() { return option_widget_custom_background_colorval; }
    public boolean get_option_widget_custom_foreground() {
        return option_widget_custom_foreground;
    }
    public int get_option_widget_custom_foreground_colorval() { return option_widget_custom_foreground_colorval; }
    public String get_option_widget_title() {
        return option_widget_title;
    }
    public void set_option_widget_title(String option_widget_title) {
        this.option_widget_title = option_widget_title;
    }
    public boolean get_option_widget_lock_update_rate() {
        return option_widget_lock_update_rate;
    }
    public void set_option_widget_lock_update_rate(boolean option_widget_lock_update_rate) { this.option_widget_lock_update_rate = option_widget_lock_update_rate; }

    /**
     * Targets the sub-app file when a name is set, else the default preferences, so saves land
     * where reads look first.
     */
    public SharedPreferences.Editor makePreferencesEditor() {
        SharedPreferences preferences = getSharedPreferencesForSubapp();
        SharedPreferences.Editor preferenceEditor;
        if (preferences != null) {
            preferenceEditor = preferences.edit();
        } else {
            preferences = PreferenceManager.getDefaultSharedPreferences(get_context());
            preferenceEditor = preferences.edit();
        }
        return preferenceEditor;
    }
    /**
     * Writes only the sync mode; apply updates the in-memory preferences at once and writes to
     * disk in the background without reporting failure.
     */
    public void saveToPreferences_SyncMode() {
        SharedPreferences.Editor preferenceEditor = makePreferencesEditor();

        set_preferenceoption_string(preferenceEditor, get_rstring(R.string.option_syncmode), get_option_syncmode());

        //Apply the editor. DONE.
        preferenceEditor.apply();
    }
    /**
     * Persists the view mode set through set_option_mainViewMode, using the same editor target and
     * apply as the sync mode.
     */
    public void saveToPreferences_mainViewMode() {
        SharedPreferences.Editor preferenceEditor = makePreferencesEditor();
        set_preferenceoption_string(preferenceEditor, get_rstring(R.string.option_mainViewMode), get_option_mainViewMode());
        preferenceEditor.apply();
    }
    /**
     * Persists the border, colour, title, lock-rate and tap options; font scales, widget font
     * scale and slideshow timing loaded by loadFromPreferences are not written here.
     */
    public void saveToPreferences_Widget() {
        try {
            SharedPreferences.Editor preferenceEditor = makePreferencesEditor();

            set_preferenceoption_boolean(preferenceEditor, get_rstring(R.string.option_custom_border), get_option_widget_custom_border());
            set_preferenceoption_boolean(preferenceEditor, get_rstring(R.string.option_custom_background), get_option_widget_custom_background());
            set_preferenceoption_int(preferenceEditor, get_rstring(R.string.option_custom_background_colorval), get_option_widget_custom_background_colorval());
            set_preferenceoption_boolean(preferenceEditor, get_rstring(R.string.option_custom_foreground), get_option_widget_custom_foreground());
            set_preferenceoption_int(preferenceEditor, get_rstring(R.string.option_custom_foreground_colorval), get_option_widget_custom_foreground_colorval());
            set_preferenceoption_string(preferenceEditor, get_rstring(R.string.option_widget_title), get_option_widget_title());
            set_preferenceoption_boolean(preferenceEditor, get_rstring(R.string.option_widget_lock_update_rate), get_option_widget_lock_update_rate());
            set_preferenceoption_boolean(preferenceEditor, get_rstring(R.string.option_widget_slide_tapopensapp), get_option_widget_slide_tapopensapp());

            // Allow child class to write their own data too
            saveToPreferences_Widget_App(preferenceEditor);

            //Apply the editor. DONE.
            preferenceEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    /**
     * Anything put into the editor here is applied together with the base widget values in a
     * single apply.
     */
    public void saveToPreferences_Widget_App(SharedPreferences.Editor preferenceEditor) {
        // used by child class if they want to write their own data
    }
    /**
     * Same 0.02 floor as get_userFontScaleSize, applied to the widget percent: 80 gives 0.8.
     */
    public float get_option_widget_fontsize() {
        float result = (float)get_option_widget_fontscale() / 100.0f;
        if (result < .02) result = .02f;
        return result;
    }

    /**
     * Returns the first matching index or defaultIndex; "b" in {"a","b","b"} gives 1, and a null
     * val matches nothing.
     */
    public static int getIndexInStringArray(String val, String[] array, int defaultIndex) {
        int retval = defaultIndex;
        for (int i = 0, l = array.length; i < l; i++) {
            if (array[i].equals(val)) { retval = i; break; }
        }
        return retval;
    }
    /**
     * No bounds check: an index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public static String getStringValueFromArrayIndex(int val, String[] array) {
        return array[val];
    }
    //---
    public void setSpinnerSelectionByKey(FragmentActivity fragAct, Spinner spinner, ArrayList<String> valuesForSpinner, ArrayList<String> keysOfValues, String keyToSet) {
        // valuesForSpinner and keysOfValues are parallel lists: the position of keyToSet among the
        // keys selects the shown value at that same position.
        ArrayAdapter adapter = new ArrayAdapter(
                fragAct, android.R.layout.simple_spinner_dropdown_item,
                valuesForSpinner);
        spinner.setAdapter(adapter);

        int keyIndex = keysOfValues.indexOf(keyToSet);
        // An unknown key leaves the selection as the new adapter set it.
        if (keyIndex != -1) spinner.setSelection(keyIndex);
    }

    int parseColorString_UNUSED(String stringVal, String defaultColor) {
        int colorToUse = 0;
        boolean successfullyParsedColor = false;
        try {
            int convertCustomBackground_Color;
            //try with a '#' prepended
            convertCustomBackground_Color = Color.parseColor("#" + stringVal);
            colorToUse = convertCustomBackground_Color;
            successfullyParsedColor = true;
        } catch (Exception e) {
        }
        if (!successfullyParsedColor) {
            try {

                int convertCustomBackground_Color;
                //try the value as given
                convertCustomBackground_Color = Color.parseColor(stringVal);
                colorToUse = convertCustomBackground_Color;
                successfullyParsedColor = true;
            } catch (Exception e) {
            }
        }
        if (!successfullyParsedColor) {
            try {
                colorToUse = Color.parseColor(defaultColor);
                successfullyParsedColor = true;
            } catch (Exception e) {
            }
        }
        if (!successfullyParsedColor) {
            //couldn't figure out the color, use a fixed fallback value
            colorToUse = 16777412;
        }
        return colorToUse;
    }

    //-------------------------------
    public Map<String, String> get_LastNotificationAlertShown() {
        // Returns an empty map when nothing has been stored yet.
        return get_customPreferenceDataMap("lastNotification");
    }
    public void set_LastNotificationAlert(Map<String, String> hashMap_lastgcalnotification) {
        set_customPreferenceDataMap("lastNotification", hashMap_lastgcalnotification);
    }
    /**
     * Each save replaces the whole stored map under that key.
     */
    public void set_customPreferenceDataMap(String key, Map<String, String> map) {
        String value = serializeStringStringMapToString(map);
        set_customPreferenceString(key, value);
    }
    public Map<String, String> get_customPreferenceDataMap(String key) {
        String value = get_customPreferenceString(key, "");
        return deSerializeStringToStringStringMap(value);
    }
    //-------------------------------

    public void set_customPreferenceString(String key, String val) {
        // Writes under "cust_" plus the key, the same form get_customPreferenceString reads.
        SharedPreferences.Editor prefEditor = makePreferencesEditor();
        set_preferenceoption_string(prefEditor, "cust_"+key, val);
        prefEditor.apply();
    }
    public String get_customPreferenceString(String key, String defaultval) {
        // Reads with the same sub-app-then-default order as the option getters.
        SharedPreferences prefsSubapp = getSharedPreferencesForSubapp();
        SharedPreferences prefsDefault = PreferenceManager.getDefaultSharedPreferences(get_context());
        try {
            return get_preferenceoption_string(prefsSubapp, prefsDefault, "cust_" + key, defaultval);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    /**
     * Uses Java serialization, so the map and its entries must be serializable; the bytes become
     * Base64 text so they fit a string preference.
     */
    public String serializeStringStringMapToString(Map<String,String> theMap) {
        String result = "";
        try {
            //Marshal the object
            ByteArrayOutputStream byteAry = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(byteAry);
            oos.writeObject(theMap);
            // Closing flushes the object stream before the byte array is read.
            oos.close();
            result = android.util.Base64.encodeToString(byteAry.toByteArray(), android.util.Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        return result;
    }
    /**
     * Empty content maps to a new empty HashMap; otherwise the text is decoded with the same
     * Base64 flag used to encode it and read back as one object.
     */
    public Map<String,String> deSerializeStringToStringStringMap(String theContent) {
        Map<String,String> theMap = null;
        try {
            if (theContent.equals("")) {
                theMap = new HashMap<String, String>();
            } else {
                byte[] bytAry = android.util.Base64.decode(theContent, android.util.Base64.DEFAULT);
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytAry));
                Object obj = ois.readObject();
                ois.close();
                // The cast is unchecked, so entry types are not verified here and a mismatch shows
                // only when a caller uses a value.
                theMap = (Map<String,String>)obj;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        return theMap;
    }

    //-------------------------------
}
