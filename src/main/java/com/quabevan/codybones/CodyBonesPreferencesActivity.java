/*
 * Hosts a preferences fragment as the activity's entire content and supplies the callbacks that
 * load and adjust that fragment's preference tree. OnCreateFragment loads the XML screens,
 * optionally into a named SharedPreferences file, and onActivityCreatedFragment then fills the
 * sort list, wires the buttons and removes groups whose boolean program flags in resources are
 * false. Subclasses plug in through the fragment factory, several empty hook methods and the
 * abstract helper factory. A theme id carried as the intent extra "themeResourceId" is applied on
 * create, and changing the visual theme preference rewrites that extra and recreates the activity
 * so the new theme shows.
 */
package com.quabevan.codybones;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

public abstract class CodyBonesPreferencesActivity extends FragmentActivity {


    /**
     * Empty keeps the fragment on its default shared preferences file; a name set through
     * set_prefFileName before OnCreateFragment runs redirects all loaded preferences to that file.
     */
    String prefFileName = "";


    /**
     * Subclasses override this to host their own fragment subclass.
     */
    CodyBonesPreferencesFragment make_preferencesFragment() { return new CodyBonesPreferencesFragment(); }


    /**
     * The app screen is loaded before the core screen; a subclass returning -1 here makes
     * OnCreateFragment skip it.
     */
    int get_preferencesFragmentPreferencesXmlResourceId_app() { return R.xml.prefscreen_app;}
    int get_preferencesFragmentPreferencesXmlResourceId() { return R.xml.prefscreen_core;}

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Extras are read first so that setupReturnValue can build the result from them.
        getExtrasFromIntent();


        // A RESULT_OK result is set up front, so however the user leaves, the caller receives OK
        // plus whatever setupReturnValue added.
        Intent initResult = new Intent();
        setupReturnValue(initResult);
        setResult(Activity.RESULT_OK, initResult);


        // show the preferences fragment as this activity's content
        CodyBonesPreferencesFragment pfrag = make_preferencesFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replacing into android.R.id.content makes the fragment the whole visible content of the
        // activity.
        ft.replace(android.R.id.content, pfrag);
        ft.commit();




        setThemeFromIntent();


    }


    public void setThemeFromIntent()
    {
        // Without the extra, setTheme is not called and the activity keeps its declared theme.
        if (getIntent().hasExtra("themeResourceId")) {
            setTheme(getIntent().getExtras().getInt("themeResourceId"));
        }

    }

    public void updateActivitytThemeAndRecreate(int themeResourceId)
    {
        // The theme id is stored in this activity's own intent, which recreate keeps, so
        // setThemeFromIntent in the new instance applies it.
        getIntent().putExtra("themeResourceId", themeResourceId);

        recreate();
    }



    /**
     * The steps run in a fixed order: sort choices, click listeners, flag-driven removals, then
     * the Dropbox button. An empty screen name passed to HidePreferenceCategory removes the
     * category from the fragment's top screen; a name such as "preferencescreen_Advanced" removes
     * it from inside that nested screen.
     */
    public void modifyPreferencesFragmentBuiltIn(CodyBonesPreferencesFragment pfrag_core, String prefsFragmentType) {

        modifyPreferencesFragmentBuiltIn_Sort(pfrag_core, prefsFragmentType);

        wirePreferenceClickListeners(pfrag_core);

        // based on build flags -- exclude stuff


        // sync not supported with this app?

        if (!getResources().getBoolean(R.bool.program_flag_supports_importexport)) {
            HidePreferenceScreen(pfrag_core, "preferencescreen_Sync");
        }

        // entry manager not used with this app?

        if (!getResources().getBoolean(R.bool.program_flag_use_entrymanager)) {
            HidePreferenceCategory(pfrag_core, "", "preferencescat_em_generaldisplay");
            HidePreferenceCategory(pfrag_core, "", "preferencescat_en_showhide");
        }

        // no 'event date' config?

        if (!getResources().getBoolean(R.bool.program_flag_show_eventdateconfig)) {
            HidePreferenceCategory(pfrag_core, "preferencescreen_Advanced", "PrefCategory_Reminder");
            HidePreferenceCategory(pfrag_core, "preferencescreen_Advanced", "PrefCategory_DateTime");
        }

        // no 'memo' config?

        if (!getResources().getBoolean(R.bool.program_flag_show_memoconfig)) {
            HidePreferenceCategory(pfrag_core, "preferencescreen_Advanced", "PrefCategory_Memo");
        }

        // no 'custom progressbars' config?

        if (!getResources().getBoolean(R.bool.program_flag_show_progressbarconfig)) {
            HidePreferenceCategory(pfrag_core, "preferencescreen_Advanced", "PrefCategory_ProgressBars");
        }

        // no 'custom visuals' config?

        if (!getResources().getBoolean(R.bool.program_flag_show_customvisconfig)) {
            HidePreferenceCategory(pfrag_core, "", "preferencescat_em_visualcustomization");
        }

        // no 'slideshow' config?

        if (!getResources().getBoolean(R.bool.program_flag_show_slideconfig)) {
            HidePreferenceCategory(pfrag_core, "", "preferencescat_em_slide");
        }

        // hide the dropbox unlink action when no account is linked, otherwise show the linked name
        updateDropboxPreferences(pfrag_core, false);
    }


    /**
     * Labels and values come from two parallel calls with the same arguments, and ListPreference
     * pairs entries with entry values by index, so both lists must keep the same order and length.
     * If the sort option is not in the loaded XML, the lookup gives null and nothing changes.
     */
    public void modifyPreferencesFragmentBuiltIn_Sort(CodyBonesPreferencesFragment pfrag_core, String prefsFragmentType) {

        // fill the sort mode choices at runtime

        ListPreference lp_sort = (ListPreference) findOurPreference(pfrag_core.getPreferenceManager(), get_rstring(R.string.option_sortmode));
        if (lp_sort != null) {

            ArrayList<String> al_sortchoicelabels = EntryManagerL.build_sortmode_choices(getResources(), true);
            ArrayList<String> al_sortchoicevalues = EntryManagerL.build_sortmode_choicevalues(getResources(), true);

            lp_sort.setEntries(al_sortchoicelabels.toArray(new String[0]));
            lp_sort.setEntryValues(al_sortchoicevalues.toArray(new String[0]));

        }
    }


    /**
     * Buttons missing from the loaded XML are skipped. Each listener returns true, which marks the
     * click as handled.
     */
    public void wirePreferenceClickListeners(CodyBonesPreferencesFragment pfrag) {

        // android 'app settings' options

        Preference appSettingsButton = findOurPreference(pfrag.getPreferenceManager(), "go_app_systemsettings");
        if (appSettingsButton != null) {
            appSettingsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    openAppSystemSettings();

                    // result
                    boolean result = true;
                    return result;
                }
            });
        }

        // link or unlink the dropbox api account

        Preference unlinkAccountButton = findOurPreference(pfrag.getPreferenceManager(), "go_unlink_dropbox");
        if (unlinkAccountButton != null) {

            // Captured because inside the anonymous listener this refers to the listener, not the
            // activity.
            final CodyBonesPreferencesActivity activity = this;

            unlinkAccountButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    EmSyncHelper_DropboxApi.linkOrunLinkDropboxAccount(activity);

                    // result
                    boolean result = true;
                    return result;
                }
            });
        }
    }



    /**
     * Passing tryingToUnlinkAccount as true skips the name lookup, so the name stays empty and the
     * button is removed. Otherwise the button is removed only when no linked name comes back, and
     * is retitled with the name when one does.
     */
    public void updateDropboxPreferences(CodyBonesPreferencesFragment pfrag, boolean tryingToUnlinkAccount)
    {

        PreferenceManager pm = pfrag.getPreferenceManager();
        PreferenceScreen prefscreen = pfrag.getPreferenceScreen();
        Preference unlinkAccountButton = findOurPreference(pm, "go_unlink_dropbox");

        if (unlinkAccountButton != null)
        {
            // get linked user?
            String sLinkedUserName = "";
            if (!tryingToUnlinkAccount)
                sLinkedUserName = EmSyncHelper_DropboxApi.getLinkedUserDisplayName(this);

            if (sLinkedUserName.equals(""))
            {
                // remove from list
                PreferenceGroup pref_othersyncgroup = findOurPreferenceGroup(pm, "othersyncgroup");
                pref_othersyncgroup.removePreference(unlinkAccountButton);

            } else
            {
                // show the name
                String new_action_label = String.format(getResources().getString(R.string.preference_unlinkdropbox_title_withname), sLinkedUserName);
                String new_action_summary = getResources().getString(R.string.preference_unlinkdropbox_summary);
                unlinkAccountButton.setTitle(new_action_label);
                unlinkAccountButton.setSummary(new_action_summary);

            }
        }
    }



    /**
     * Returns false, with nothing removed, when the manager, the fragment's screen or the group is
     * missing. findPreference searches the whole hierarchy, but removePreference only detaches a
     * direct child, so the caller must name the screen that actually holds the group.
     */
    public boolean HidePreferenceCategory(CodyBonesPreferencesFragment pfrag, String prefscreen_eltname, String eltname)
    {

        // get base vars

        PreferenceManager pm = pfrag.getPreferenceManager();
        PreferenceScreen prefscreen = pfrag.getPreferenceScreen();

        if (pm == null)
            return false;

        if (prefscreen == null)
            return false;

        // get preference group?

        PreferenceGroup pg = findOurPreferenceGroup(pm, eltname);
        if ( pg == null )
            return false;

        // remove it

        if ( prefscreen_eltname != "" )
        {
            PreferenceScreen prefscreen_child = findOurPreferenceScreen(pm, prefscreen_eltname);
            prefscreen_child.removePreference(pg);
        }
        else
        {
            prefscreen.removePreference(pg);
        }

        return true;
    }


    /**
     * Returns false when the manager, the fragment's screen or the named screen is missing. The
     * screen is emptied, disabled and retitled before removal, so any leftover reference shows no
     * options and cannot be opened.
     */
    public boolean HidePreferenceScreen(CodyBonesPreferencesFragment pfrag, String eltname)
    {

        // get base vars

        PreferenceManager pm = pfrag.getPreferenceManager();
        PreferenceScreen prefscreen = pfrag.getPreferenceScreen();

        if (pm == null)
            return false;

        if (prefscreen == null)
            return false;

        // get preference screen?

        PreferenceScreen ps = findOurPreferenceScreen(pm, eltname);
        if ( ps == null )
            return false;
        ps.removeAll();
        ps.setEnabled(false);
        ps.setTitle("Multi-device sync options not available for this application.");

        // remove it, from the fragment's screen and from the root screen
        prefscreen.removePreference(ps);
        // A screen can only be removed from its direct parent, so the removal is tried on both the
        // fragment's screen and the screen keyed "rootprefscreen".
        prefscreen = findOurPreferenceScreen(pm, "rootprefscreen");
        if (prefscreen != null) {
            prefscreen.removePreference(ps);
        }

        return true;

    }



    /**
     * A key missing from the loaded tree yields null, which every caller here checks before use.
     */
    public Preference findOurPreference(PreferenceManager pm, String eltname)
    {
        Preference result = pm.findPreference(eltname);
        return result;
    }


    /**
     * The cast assumes the key names a group; a plain preference with this key would throw
     * ClassCastException.
     */
    public PreferenceGroup findOurPreferenceGroup(PreferenceManager pm, String eltname)
    {
        PreferenceGroup result = (PreferenceGroup)pm.findPreference(eltname);
        return result;
    }

    public PreferenceScreen findOurPreferenceScreen(PreferenceManager pm, String eltname)
    {
        // The cast assumes the key names a screen.
        PreferenceScreen result = (PreferenceScreen)pm.findPreference(eltname);
        return result;
    }



    /**
     * Only takes effect if called before OnCreateFragment loads the XML.
     */
    void set_prefFileName(String filename) { prefFileName = filename;}

    String get_prefFileName()
    {
        return prefFileName;
    }



    public String get_rstring(int resourceID)
    {
        return getString(resourceID);
    }

    public Context getContext() { return getApplicationContext();}



    /**
     * The file name must be set before addPreferencesFromResource, because the loaded preferences
     * bind to the manager's current file. prepareFragmentPreferences runs after both screens are
     * in place.
     */
    public void OnCreateFragment(CodyBonesPreferencesFragment pfrag_core, Bundle savedInstanceState)
    {

        // if needed, change prefs filename, then add the pref ui screens

        String prefFilename = get_prefFileName();
        if ( ! prefFilename.equals("") )
        {
            pfrag_core.getPreferenceManager().setSharedPreferencesName(prefFilename);
        }

        if (get_preferencesFragmentPreferencesXmlResourceId_app() != -1)
            pfrag_core.addPreferencesFromResource(get_preferencesFragmentPreferencesXmlResourceId_app());

        pfrag_core.addPreferencesFromResource(get_preferencesFragmentPreferencesXmlResourceId());

        prepareFragmentPreferences(pfrag_core);
    }

    /**
     * Built-in changes run first, so subclass changes see the already pruned tree. Both receive
     * the same type string.
     */
    public void onActivityCreatedFragment(CodyBonesPreferencesFragment pfrag_core, Bundle savedInstanceState)
    {

        // finish off prefs logic

        modifyPreferencesFragmentBuiltIn(pfrag_core, get_preferencesFragmentTypeString());
        modifyPreferencesFragment(pfrag_core, get_preferencesFragmentTypeString());
    }


    /**
     * Subclasses supply the helper object for their app.
     */
    public abstract CodyBonesPreferenceHelper makePreferenceHelper();



    /**
     * Empty hook, called at the end of OnCreateFragment once the XML is loaded.
     */
    public void prepareFragmentPreferences(CodyBonesPreferencesFragment pfrag) {

    }


    /**
     * Empty hook for adding extras to the RESULT_OK intent set in onCreate.
     */
    public void setupReturnValue(Intent initResult) {

    }

    /**
     * Empty hook, called first in onCreate.
     */
    public void getExtrasFromIntent() {
    }

    /**
     * The type string passed to both modify methods; subclasses can override it to tell fragments
     * apart.
     */
    String get_preferencesFragmentTypeString() { return "main"; }

    public void modifyPreferencesFragment(CodyBonesPreferencesFragment pfrag, String fragtype)
    {

    }

    /**
     * Only the visual theme key is handled. The stored theme string is turned into a theme
     * resource id, which becomes the intent extra before the activity is recreated.
     */
    public void onSharedPreferenceChangedFragment(CodyBonesPreferencesFragment pfrag, SharedPreferences prefs, String key) {

        if (key.equals(get_rstring(R.string.option_visualtheme))) {
            updateActivitytThemeAndRecreate(EntryManager.setVisualThemeForActivityFromString(this, prefs.getString(key, ""), true));
        }
    }



    /**
     * Tries this app's system details page, addressed as "package:" plus the package name, and
     * falls back to the general app list when no activity can handle that intent.
     */
    public void openAppSystemSettings() {

        final String appName = getPackageName();

        try
        {
            // open this app's system details page
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + appName));
            startActivity(intent);
        }
        catch (ActivityNotFoundException anfe)
        {
            // fall back to the general app list
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            startActivity(intent);
        }


    }

    /**
     * Replaces the stored intent so later getIntent calls, such as the theme lookup, read the new
     * extras; nothing is recreated here.
     */
    @Override public void onNewIntent(Intent intent) {

        setIntent(intent);

    }


}
