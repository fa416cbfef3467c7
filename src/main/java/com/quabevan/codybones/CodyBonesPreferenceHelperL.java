/*
 * Holds the list variant's options in fields, filled by loadFromPreferences_App and written back
 * in parts: the view options through saveToPreferences_ViewOptions and the current section through
 * saveToPreferences_CurrentSectionInfo. Each read goes through a get_preferenceoption helper with
 * the sub-app file, the default file and a default value. The load compares the options the widget
 * shows with their previous values and raises the inherited widget flag on a change.
 * loadFromPreferences_CurrentSectionInfo pushes the saved section into an EntryManagerL as both
 * its current and its pending section.
 */
package com.quabevan.codybones;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preference helper of the list variant: the list options and the saved current section.
 */
public class CodyBonesPreferenceHelperL extends CodyBonesPreferenceHelper {

    // preference screen options
    String option_sortmode = "";
    /**
     * Stays null until the first load, so EntryManagerL.cachePreferencesInnerLoad sees the first
     * load as a change of style.
     */
    String option_sectionlist_style;
    String option_temporal_granularity = "";
    /**
     * These numbers are zero until the first load, which passes 2, 3 and 3 as their defaults.
     */
    int option_temporal_detailcount = 0;
    int option_memo_maxlines = 0;
    int option_widget_memo_maxlines = 0;
    /**
     * Starts empty, like option_sortmode, so the comparison after the first load never calls
     * equals on null.
     */
    String option_widget_root_guidstr = "";

    // view options, toggled from the menu and saved by saveToPreferences_ViewOptions
    boolean option_hiderevisebutton = false;
    boolean option_enable_show_hidden = false;
    boolean option_enable_show_bulkCheckmarks = false;
    boolean option_hide_empty_sections = false;
    boolean option_show_search = false;
    /**
     * Saved together with the view options, so the last search text is read back on the next load.
     */
    String option_last_search = "";

    /**
     * Subclasses that load their own options here must call super. A change of an option the
     * widget shows (sort mode, memo lines, root section) marks the widget for a refresh.
     */
    @Override
    public void loadFromPreferences_App(SharedPreferences prefsSubapp, SharedPreferences prefsDefault) {
        // The base options load first; this method then adds the list options on top.
        super.loadFromPreferences_App(prefsSubapp, prefsDefault);

        // Old values are taken before any read so the check at the end can tell what the load
        // changed.
        String last_option_sortmode = option_sortmode;
        int last_option_widget_memo_maxlines = option_widget_memo_maxlines;
        String last_option_widget_root_guidstr = option_widget_root_guidstr;

        // Any failure while reading is printed and rethrown wrapped in a RuntimeException; the
        // widget check below is then skipped.
        try {
            // The default is the user's own order, the value get_option_sortmode_isnonuser tests
            // against.
            option_sortmode = get_preferenceoption_string(prefsSubapp, prefsDefault, get_rstring(R.string.option_sortmode), get_rstring(R.string.option_sortmode_val_user));
            option_sectionlist_style = get_preferenceoption_string(prefsSubapp, prefsDefault, get_rstring(R.string.option_sectionlist_style), get_rstring(R.string.option_sectionlist_style_val_auto));
            option_temporal_granularity = get_preferenceoption_string(prefsSubapp, prefsDefault, get_rstring(R.string.option_temporal_granularity), get_rstring(R.string.option_temporal_granularity_defaultval));
            // the numbers come from list preferences, so they are kept as text
            option_temporal_detailcount = get_preferenceoption_int_fromstring(prefsSubapp, prefsDefault, get_rstring(R.string.option_temporal_detailcount), 2);
            // The app and the widget keep separate memo line limits; only the widget's limit takes
            // part in the change check below.
            option_memo_maxlines = get_preferenceoption_int_fromstring(prefsSubapp, prefsDefault, get_rstring(R.string.option_memo_maxlines), 3);
            option_widget_memo_maxlines = get_preferenceoption_int_fromstring(prefsSubapp, prefsDefault, get_rstring(R.string.option_widget_memo_maxlines), 3);
            // An empty default means no saved section.
            option_widget_root_guidstr = get_preferenceoption_string(prefsSubapp, prefsDefault, get_rstring(R.string.option_widget_root_guidstr), "");

            // All view options default to off.
            option_hiderevisebutton = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_hiderevisebutton), false);
            option_enable_show_hidden = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_enable_show_hidden), false);
            option_enable_show_bulkCheckmarks = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_enable_show_bulkCheckmarks), false);
            option_hide_empty_sections = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_hide_empty_sections), false);
            option_show_search = get_preferenceoption_boolean(prefsSubapp, prefsDefault, get_rstring(R.string.option_show_search), false);
            option_last_search = get_preferenceoption_string(prefsSubapp, prefsDefault, get_rstring(R.string.option_last_search), "");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // Example: a sort mode changing from the user's order to another mode, or widget memo
        // lines going from 3 to 5, sets the flag; a change of only the app's memo lines or of a
        // view option does not.
        if (!last_option_sortmode.equals(option_sortmode)
                || (last_option_widget_memo_maxlines != option_widget_memo_maxlines)
                || !last_option_widget_root_guidstr.equals(option_widget_root_guidstr)) {
            // This method only sets the flag and never clears it.
            flag_optionsChangedDuringLoad_widget = true;
        }
    }

    /**
     * The current section is kept under the root section key: in a widget's own file that is the
     * section the widget shows, in the default preferences the section the app shows.
     */
    public void saveToPreferences_CurrentSectionInfo(EntryManagerL em) {
        // The field takes the manager's current section first, so the field and the stored value
        // agree.
        option_widget_root_guidstr = em.get_currentSectionGuidstring();
        // Only this one key is written; apply stores it in the background without blocking the
        // caller.
        SharedPreferences.Editor preferenceEditor = makePreferencesEditor();
        set_preferenceoption_string(preferenceEditor, get_rstring(R.string.option_widget_root_guidstr), option_widget_root_guidstr);
        preferenceEditor.apply();
    }

    /**
     * The saved section is also made pending, so the next section build goes to it once it exists.
     */
    public void loadFromPreferences_CurrentSectionInfo(EntryManagerL em) {
        // Reads the key straight from both files instead of running a full load, so no other
        // option and not the widget flag is touched.
        SharedPreferences prefsSubapp = getSharedPreferencesForSubapp();
        SharedPreferences prefsDefault = PreferenceManager.getDefaultSharedPreferences(get_context());
        // When nothing is saved this is the empty default, and the manager gets an empty current
        // and pending section.
        option_widget_root_guidstr = get_preferenceoption_string(prefsSubapp, prefsDefault, get_rstring(R.string.option_widget_root_guidstr), "");
        em.set_currentSectionGuidstring(option_widget_root_guidstr);
        em.set_pendingSectionGuidstring(option_widget_root_guidstr);
    }

    /**
     * Writes only the sort mode and the run-time view options; the other options in this class are
     * not written here.
     */
    public void saveToPreferences_ViewOptions() {
        SharedPreferences.Editor preferenceEditor = makePreferencesEditor();
        set_preferenceoption_string(preferenceEditor, get_rstring(R.string.option_sortmode), option_sortmode);
        set_preferenceoption_boolean(preferenceEditor, get_rstring(R.string.option_hiderevisebutton), option_hiderevisebutton);
        set_preferenceoption_boolean(preferenceEditor, get_rstring(R.string.option_enable_show_hidden), option_enable_show_hidden);
        set_preferenceoption_boolean(preferenceEditor, get_rstring(R.string.option_enable_show_bulkCheckmarks), option_enable_show_bulkCheckmarks);
        set_preferenceoption_boolean(preferenceEditor, get_rstring(R.string.option_hide_empty_sections), option_hide_empty_sections);
        set_preferenceoption_boolean(preferenceEditor, get_rstring(R.string.option_show_search), option_show_search);
        set_preferenceoption_string(preferenceEditor, get_rstring(R.string.option_last_search), option_last_search);
        preferenceEditor.apply();
    }

    public String get_option_sortmode() { return option_sortmode; }
    public void set_option_sortmode(String option_sortmode) { this.option_sortmode = option_sortmode; }
    // every mode but the user's own order sorts the entries
    public boolean get_option_sortmode_isnonuser() { return !option_sortmode.equals(get_rstring(R.string.option_sortmode_val_user)); }
    /**
     * Null until the first load.
     */
    public String get_option_sectionlist_style() { return option_sectionlist_style; }
    public String get_option_temporal_granularity() { return option_temporal_granularity; }
    public int get_option_temporal_detailcount() { return option_temporal_detailcount; }
    public int get_option_memo_maxlines() { return option_memo_maxlines; }
    public int get_option_widget_memo_maxlines() { return option_widget_memo_maxlines; }
    public String get_option_widget_root_guidstr() { return option_widget_root_guidstr; }

    public boolean get_option_hiderevisebutton() { return option_hiderevisebutton; }
    public void set_option_hiderevisebutton(boolean option_hiderevisebutton) { this.option_hiderevisebutton = option_hiderevisebutton; }
    public boolean get_option_enable_show_hidden() { return option_enable_show_hidden; }
    public void set_option_enable_show_hidden(boolean option_enable_show_hidden) { this.option_enable_show_hidden = option_enable_show_hidden; }
    public boolean get_option_enable_show_bulkCheckmarks() { return option_enable_show_bulkCheckmarks; }
    public void set_option_enable_show_bulkCheckmarks(boolean option_enable_show_bulkCheckmarks) { this.option_enable_show_bulkCheckmarks = option_enable_show_bulkCheckmarks; }
    public boolean get_option_hide_empty_sections() { return option_hide_empty_sections; }
    public void set_option_hide_empty_sections(boolean option_hide_empty_sections) { this.option_hide_empty_sections = option_hide_empty_sections; }
    public boolean get_option_show_search() { return option_show_search; }
    public void set_option_show_search(boolean option_show_search) { this.option_show_search = option_show_search; }
    public String get_option_last_search() { return option_last_search; }
    public void set_option_last_search(String option_last_search) { this.option_last_search = option_last_search; }
}
