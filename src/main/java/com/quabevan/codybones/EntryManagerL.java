/*
 * Extends the base entry manager with a list-based model: one flat list of entry objects, a
 * registry of entry type prototypes, and visible sections derived from each entry's tags. Loads
 * from JSON or simple text fill entryObjectList_internal. rebuildEntriesAndNotifyChangedPages then
 * runs buildSectionsFromObjectEntries, which creates category objects for tags in use, builds the
 * visible section list, places every visible entry into its tagged sections, sorts them and fills
 * the All section, and finally tells the page fragment to refresh. Current, pending and favorite
 * section guids, category mode, the search filter and scroll positions are shared across these
 * paths. Deletes are virtual by default and are culled after an age cutoff, and edits go through a
 * dialog that reports back to doneObjectEditSave.
 */
package com.quabevan.codybones;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Abstract; a concrete subclass supplies the manager and preference-helper factories, and may
 * override the virtual-delete policy hooks and the empty app hooks.
 */
public abstract class EntryManagerL extends EntryManager {


    // simple aliases
    public EPageFragmentL get_pagefragmentl() {
        // Narrowing cast of the base page fragment; it throws ClassCastException if the fragment
        // in use is not an EPageFragmentL.
        return (EPageFragmentL) get_pagefragment();
    }

    public CodyBonesPreferenceHelperL get_prefhelperl() {
        // Narrowing cast of the base preference helper, which every preference read and write in
        // this class goes through, so the helper must be a CodyBonesPreferenceHelperL.
        return (CodyBonesPreferenceHelperL)get_prefhelper();
    }


    /**
     * Delay in milliseconds before a search rebuild while the user is typing;
     * queueRebuildSearchFilter uses 100 ms instead for a quick rebuild.
     */
    static final int DEF_SearchUpdateDelay = 800;
    /**
     * Default for get_useVirtualDelete: deleted entries are only flagged, so merges and the trash
     * can still see them.
     */
    static final boolean DEF_UseVirtualDelete = true;
    /**
     * Age in days after which a virtually deleted entry is culled; calc_virtualDeleteCutoffDate
     * turns 730 into 730*24*60*60*1000 = 63,072,000,000 milliseconds.
     */
    static final int DEF_VirtualDeleteCullDays = 730;

    /**
     * Mirrors whether the resort menu item should show; set_showResortNowMenuItem compares against
     * it so the options menu is only invalidated on a real change.
     */
    boolean flag_showResortNowMenuItem = false;
    SectionListHelper sectionsVisible;  // main instance of visible section objects array list
    /**
     * The All, Untagged and Reminders sections of the current visible list, set through the public
     * setters and reset to null before a load and before each non-category section list build, so
     * every reader checks for null.
     */
    SectionObject specialsectionobject_all;
    SectionObject specialsectionobject_untagged;
    SectionObject specialsectionobject_reminders;


    /**
     * When true, the section list shows the category objects themselves, all placed in the
     * category holder section, and ordinary entries are left out of the build.
     */
    boolean incategorymode;
    /**
     * Guid of the section shown; an empty string means none, and fixupCurrentSectionGuidstring
     * replaces it when the section is gone after a rebuild.
     */
    String currentSectionGuidstring;
    /**
     * Tracks the current section while not in category mode, so leaving section edit mode can
     * return to where the user was.
     */
    String favoriteSectionGuidstring;
    /**
     * Section requested for the next rebuild; fixupCurrentSectionGuidstring reads it once, clears
     * it, and makes it current if that section exists.
     */
    String pendingSectionGuidstring;
    /**
     * Set by the section build when at most one section is visible, so the section list can be
     * hidden.
     */
    boolean flag_hidesectionlist;
    /**
     * Next view type id to hand out; each registered entry type takes one, and the final value
     * doubles as the view type count.
     */
    int unique_entrytype_viewid_counter;
    /**
     * A new entry held while its create dialog is open; it is not in entryObjectList_internal
     * until saved, and it is written to and read from the data file on its own key.
     */
    EntryObject lastEditEntryObject;
    /**
     * The list row to refresh when the edit dialog finishes; null when the edit did not start from
     * a row.
     */
    View lastEditEntryView;
    String lastEntrySlideGuidstring;
    /**
     * Prototype objects, one per type id, used to create new entries and to deserialize entries by
     * their type id.
     */
    EntryObjectListA entryTypeObjectList;
    /**
     * Subset of the prototypes offered in the add menu outside category mode, filled by
     * addEntryTypeToMenuCreatableListByTypeIdStr.
     */
    EntryObjectListA entryTypeObjectListForMenus;
    /**
     * List position and pixel offset of each section's list view, both keyed by section guid and
     * always written together; they are saved in the instance state bundle.
     */
    HashMap<String, Integer> hashmapScrollPositions;
    HashMap<String, Integer> hashmapScrollOffsets;
    /**
     * Guid index rebuilt from the list only for the length of a load or a category-creation pass
     * and cleared afterwards, so it is empty at other times.
     */
    HashMap<String, EntryObject> hashmapEntryObjectsByGuid;
    /**
     * Category objects by tag; filled by buildHashmapCategoryObjectsByTag and by new categories,
     * and cleared at the end of createMissingEntryObjectCategoriesUsedInTags.
     */
    HashMap<String, EntryObject_Category> hashmapCategoryEntryObjectsByTag;

    /**
     * The authoritative list of all entries, deleted ones included; it is also the lock object for
     * save, load and section building.
     */
    EntryObjectListA entryObjectList_internal;

    // temporal timer stuff
    int current_granularity_level;
    /**
     * Timer interval values derived from the temporal granularity preference by
     * updateTemporalGranularityFromOption.
     */
    long current_graularity_timerinterval;
    long current_graularity_timerinterval_granularity;

    // search filter state
    Handler searchUpdateHandler;
    /**
     * Posted with a delay on searchUpdateHandler; re-posting first removes the pending one, so
     * rapid typing yields one rebuild.
     */
    Runnable searchUpdateRunnable;
    /**
     * Search text used by the last section build; hasSearchFilterChanged compares it with the
     * current filter to skip needless rebuilds.
     */
    String lastSearchFilterApplied = "";

    /**
     * Factories the concrete subclass must provide for its own manager and preference helper
     * types.
     */
    public abstract EntryManager makeEntryManager();
    public abstract CodyBonesPreferenceHelper makePreferenceHelper();





    /**
     * Overridable policy hooks; as defined here, virtual deletes are used, culled after 730 days,
     * and object contents are kept on delete.
     */
    int get_virtualdelete_culldays() {
        return DEF_VirtualDeleteCullDays;
    }

    boolean get_useVirtualDelete() {
        return DEF_UseVirtualDelete;
    }

    boolean get_doCullVirtualDeletes() {
        return true;
    }

    boolean get_WipeObjectContentsOnVirtualDelete() {
        return false;
    }

    /**
     * Runs super.init first so resources and preferences are ready, then creates every collection
     * before registering entry types and clearing data.
     */
    @Override
    public void init(Bundle savedInstanceState, String finalsettingsFilenameToUse, CodyBonesActivity act, Class pha, Context cont, String prog_name, boolean ismainvswidget) {
        super.init(savedInstanceState, finalsettingsFilenameToUse, act, pha, cont, prog_name, ismainvswidget);

        flag_hidesectionlist = false;
        entryTypeObjectList = new EntryObjectListA();
        entryObjectList_internal = new EntryObjectListA();
        sectionsVisible = new SectionListHelper();
        entryTypeObjectListForMenus = new EntryObjectListA();
        hashmapScrollPositions = new HashMap<String, Integer>();
        hashmapScrollOffsets = new HashMap<String, Integer>();
        hashmapEntryObjectsByGuid = new HashMap<String, EntryObject>();
        hashmapCategoryEntryObjectsByTag = new HashMap<String, EntryObject_Category>();
        // The no-argument Handler binds to the looper of the thread calling init, so delayed
        // search rebuilds run on that thread.
        searchUpdateHandler = new Handler();
        searchUpdateRunnable = new Runnable() {
            public void run() {
                doUpdateSearchFilterNow();
            }
        };


        // Reset before makeCoreEntryTypes so the core types get view ids starting at 0.
        unique_entrytype_viewid_counter = 0;
        pendingSectionGuidstring = "";
        lastEditEntryView = null;
        lastEditEntryObject = null;
        lastEntrySlideGuidstring = "";
        // Goes through the setter, so while not in category mode the favorite section is cleared
        // as well.
        set_currentSectionGuidstring("");

        // Registers the prototypes before clearing data; clearInternalDataBeforeLoad does not
        // touch entryTypeObjectList, so the types survive reloads.
        makeCoreEntryTypes();

        // guarantee a clean base for starting the activity
        clearInternalDataBeforeLoad();


    }

    /**
     * Reads the section list style before the base reload so a change can be detected; a null old
     * style counts as changed.
     */
    @Override
    public int cachePreferencesInnerLoad() {
        String oldsectionliststyle = get_prefhelperl().get_option_sectionlist_style();
        int retval = super.cachePreferencesInnerLoad();
        // A level of 2 is returned when the style differs, replacing whatever the base class
        // returned.
        if ( oldsectionliststyle == null || (!oldsectionliststyle.equals(get_prefhelperl().get_option_sectionlist_style()))) {
            // section list style changed, so the display needs a rebuild
            retval = 2;
        }

        return retval;
    }

    /**
     * Cached copies of the show-hidden and bulk checkmark preferences, read by isItemVisible and
     * get_shouldHideBulkCheckButtons on every build.
     */
    boolean flag_showHidden;
    boolean flag_showBulkCheckmarks;

    @Override
    public void cachePreferences_Other() {
        super.cachePreferences_Other();

        flag_showHidden = get_prefhelperl().get_option_enable_show_hidden();
        flag_showBulkCheckmarks = get_prefhelperl().get_option_enable_show_bulkCheckmarks();

        // Recomputes the timer intervals, since the granularity preference may have changed in
        // this reload.
        updateTemporalGranularityFromOption();
    }

    @Override
    public void refreshAfterPreferenceChange_Other() {
        // After the base refresh, redraws visible rows and recomputes every entry's timers in case
        // granularity changed.
        super.refreshAfterPreferenceChange_Other();

        // do a generic refresh for cosmetic and data changes when preferences change
        forceVisibleViewsRefreshData();

        // in case of changes to temporal granularity
        updateTimers_Generic_ForAllEntryObjects();


    }

    @Override
    int updateStuffAfterPreferencesUpdateCheckNeedsRebuild() {
        // Starts from the base level and raises it to the highest level any non-deleted entry asks
        // for; for example base 0 and entries returning 1 and 2 give 2.
        int retval = super.updateStuffAfterPreferencesUpdateCheckNeedsRebuild();
        // ask all live entry objects whether the preference change needs a rebuild, and keep the highest level
        for ( EntryObject eobj : entryObjectList_internal) {
          if ( eobj.get_isdeleted())
            continue;
          int tmpLevel = eobj.changeCheck_AfterPreferencesUpdateCheckNeedsRebuild();
          if ( tmpLevel > retval)
            retval = tmpLevel;
        }
        return retval;
    }

    /**
     * Each dirty setter passes a true flag on to the resort menu item; a false flag never hides
     * it, only a finished section build does.
     */
    public void set_dirty_structure(String reason, boolean doit) {
        super.set_dirty_structure(reason, doit);
        if ( doit) {
          set_showResortNowMenuItem(true);
        }
    }

    public void set_dirty_data(String reason, boolean doit) {
        super.set_dirty_data(reason, doit);
        if ( doit) {
            set_showResortNowMenuItem(true);
        }
    }

    public void set_dirty_all(String reason, boolean doit) {
        super.set_dirty_all(reason, doit);
        if ( doit) {
            set_showResortNowMenuItem(true);
        }
    }

    @Override
    public void saveInstanceState_Persistant() {
        super.saveInstanceState_Persistant();

        // In read-only mode the current section and view options are not written back to
        // preferences.
        if ( get_isReadOnly())
            return;

        // Stores the current section info so the same section reopens after a restart.
        get_prefhelperl().saveToPreferences_CurrentSectionInfo(this);

        // view options such as whether to be showing hidden items are persisted between restarts
        get_prefhelperl().saveToPreferences_ViewOptions();

    }

    @Override
    public void loadInstanceState_Persistant() {
        super.loadInstanceState_Persistant();

        // Read-only mode keeps the section state it already has instead of loading it from
        // preferences.
        if ( get_isReadOnly())
            return;

        get_prefhelperl().loadFromPreferences_CurrentSectionInfo(this);

    }

    @Override
    public void onSaveInstanceState_Other(Bundle savedInstanceState) {
        super.onSaveInstanceState_Other(savedInstanceState);

        // Keys come from string resources and must match the ones read in
        // onRestoreInstanceState_Other.
        savedInstanceState.putSerializable(get_rstring(R.string.serializeVarName_hashmapScrollPositions), hashmapScrollPositions);
        savedInstanceState.putSerializable(get_rstring(R.string.serializeVarName_hashmapScrollOffsets), hashmapScrollOffsets);
        savedInstanceState.putBoolean(get_rstring(R.string.serializeVarName_categorymode), incategorymode);
        savedInstanceState.putString(get_rstring(R.string.serializeVarName_currentSectionGuidstring), currentSectionGuidstring);
        savedInstanceState.putString(get_rstring(R.string.serializeVarName_lastEntrySlideGuidstring), lastEntrySlideGuidstring);

        // The search text lives in preferences; it is also copied into the bundle so a restored
        // instance gets the same text.
        savedInstanceState.putString(get_rstring(R.string.serializeVarName_currentSearchText), get_prefhelperl().get_option_last_search() );
    }

    @Override
    public void onRestoreInstanceState_Other(Bundle savedInstanceState) {
        super.onRestoreInstanceState_Other(savedInstanceState);

        // Unchecked casts back from Serializable; the maps saved under these keys are HashMaps of
        // String to Integer.
        hashmapScrollPositions = (HashMap<String, Integer>) savedInstanceState.getSerializable(get_rstring(R.string.serializeVarName_hashmapScrollPositions));
        hashmapScrollOffsets = (HashMap<String, Integer>) savedInstanceState.getSerializable(get_rstring(R.string.serializeVarName_hashmapScrollOffsets));
        incategorymode = savedInstanceState.getBoolean(get_rstring(R.string.serializeVarName_categorymode));
        currentSectionGuidstring = savedInstanceState.getString(get_rstring(R.string.serializeVarName_currentSectionGuidstring));
        lastEntrySlideGuidstring = savedInstanceState.getString(get_rstring(R.string.serializeVarName_lastEntrySlideGuidstring));


        // Writes the restored text back into preferences, with an empty string when the key is
        // absent.
        saveLastSearchText( savedInstanceState.getString(get_rstring(R.string.serializeVarName_currentSearchText), "") );

        // Makes the restored section pending, so the next section build selects it if it still
        // exists.
        set_pendingSectionGuidstring(currentSectionGuidstring);

    }

    @Override
    public boolean loadDataFromDefaultFile(boolean do_erase_internal) {
        // Culls only after a load that succeeded and only when the policy hook allows it;
        // age-based culling passes false.
        boolean retval = super.loadDataFromDefaultFile(do_erase_internal);
        // cull old virtual deletes whenever the default data file is reloaded
        if ( retval && get_doCullVirtualDeletes()) {
            cullVirtuallyDeletedEntries(false);
        }
        return retval;
    }

    public void clearInternalDataBeforeLoad() {
        // Clears entries and visible sections and drops the special section references; the type
        // prototypes are kept.
        super.clearInternalDataBeforeLoad();
        entryObjectList_internal.clear();
        sectionsVisible.clear();
        specialsectionobject_all = null;
        specialsectionobject_untagged = null;
        specialsectionobject_reminders = null;
    }

    @Override
    public void registerGBuilderStreamAdapters(GsonBuilder builder) {
       // Registers one hierarchy adapter, so every EntryObject subclass is written and read by
       // Serializer_EntryObject.
       super.registerGBuilderStreamAdapters(builder);

       // serializer for entry objects and all their subclasses
       builder.registerTypeHierarchyAdapter(EntryObject.class, new Serializer_EntryObject(this));

    }




    @Override
    public boolean saveDataToStream_syncd_Other(OutputStream outputStream, Gson gson, JsonObject jo) throws Exception {
        super.saveDataToStream_syncd_Other(outputStream, gson, jo);

        // save the entries list
        JsonElement jjel = gson.toJsonTree(entryObjectList_internal, ArrayList.class);
        jo.add(get_rstring(R.string.serializeVarName_entrylist), jjel);

        // and save the object currently being edited
        if ( lastEditEntryObject != null) {
            // A failure to serialize the held edit object is swallowed so it cannot stop the rest
            // of the save; the key is then just absent.
            try {
                JsonElement jel = gson.toJsonTree(lastEditEntryObject);
                jo.add(get_rstring(R.string.serializeVarName_lastEditEntryObject), jel);
            } catch (Exception exx) {
                // nothing
            }

        }


        return true;
    }


    @Override
    public Object get_saveloadSynchronizationObject() {
        // Save and load synchronize on the entry list, the same object
        // buildSectionsFromObjectEntries and addTestItems lock on.
        return entryObjectList_internal;
    }




    public void OnCreateFinishes() {
        super.OnCreateFinishes();

        logMessage("In L emanager - OnCreateFinishes");

    }

    public void clearData() {
        super.clearData();

        // Clears entries and visible sections; unlike clearInternalDataBeforeLoad it leaves the
        // special section references in place.
        entryObjectList_internal.clear();
        sectionsVisible.clear();
    }

    public void adjustDisplayBasedOnMode() {
        super.adjustDisplayBasedOnMode();


        // widget mode does not do the page stuff
        if ( !get_isMainAppVsWidget())
            return;

        final View vf = get_pagefragment().getView();
        // The fragment's view is null before it is created or after it is destroyed; there is
        // nothing to adjust then.
        if ( vf == null)
            return;

        // Captured so the click listener can call back into this manager.
        final EntryManagerL em = this;

        final LinearLayout mainlayout = (LinearLayout) vf.findViewById(R.id.layout_infoheader);

        // In section edit mode the notification area gives way to an info header whose button
        // leaves the mode again.
        if ( get_incategorymode()) {

            hideNotificationArea();

            TextView textViewThing = (TextView) vf.findViewById(R.id.textView_infoheader);
            textViewThing.setText(get_rstring(R.string.infoInSectionEditMode));
            mainlayout.setVisibility(LinearLayout.VISIBLE);
            Button mybutton = (Button) vf.findViewById(R.id.button_infoheader);

            mybutton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    em.toggleSectionEdit();
                }
            });

        } else {
            // Outside edit mode the header is removed from the layout and the notification area
            // decides its own visibility.
            mainlayout.setVisibility(LinearLayout.GONE);

            hideShowNotificationArea();
        }


        // The search bar is refreshed on every mode change, so the listeners and text are bound
        // again.
        updateSearchBarVisibility();

    }





    @Override
    public void postMainPageSetup() {
        super.postMainPageSetup();
    }

    // upon "done" with unbundle, build all the initial sections, and their entries, etc.
    public void doneUnbundle() {
        super.doneUnbundle();

        // Builds the sections and timers once the saved data has been unbundled.
        buildInitialSections();
    }

    public void buildInitialSections() {
        // Sections are built before timers are scheduled, and buildSectionsFromObjectEntries ends
        // with its own scheduleForSoonestTimer call.
        buildSectionsFromObjectEntries();
        updateTimers_Generic_ForAllEntryObjects();
    }

    public void nonCentralActivityFinalSetup() {
        // The non-central activity path does the same initial build as doneUnbundle.
        buildInitialSections();
    }


    public void RebuildAfterDataChanges() {
        // rebuild
        rebuildEntriesAndNotifyChangedPages("RebuildAfterDataChanges");

        // deal with timers here in case we erased entry objects
        updateTimers_Generic_ForAllEntryObjects();
    }


    void processOnCreateIntentExtras(Intent intent, boolean had_saved_data) {
        // Each extra that is acted on is removed after reading, so the same intent processed again
        // does not repeat the action.
        super.processOnCreateIntentExtras(intent, had_saved_data);

        // we currently have no use for 'cause', it is just consumed
        String cause = "";
        if ( intent.hasExtra(get_rstring(R.string.bundleVarname_cbIntentCause))) {
            // The cause extra is read and removed but its value is not used further.
            cause = intent.getStringExtra(get_rstring(R.string.bundleVarname_cbIntentCause));
            intent.removeExtra(get_rstring(R.string.bundleVarname_cbIntentCause));
        }


        String onstartaction = "";
        if ( intent.hasExtra(get_rstring(R.string.bundleVarname_cbOnStartAction))) {
            onstartaction = intent.getStringExtra(get_rstring(R.string.bundleVarname_cbOnStartAction));
            intent.removeExtra(get_rstring(R.string.bundleVarname_cbOnStartAction));
        }

        // The action and goto-entry guid are read but not removed; they are used below only for a
        // goto start action.
        String goto_guidstring = "";
        String action = "";
        // the action extra tells us when a goto request is actually an add
        if ( intent.hasExtra(get_rstring(R.string.bundleVarname_cbAction))) {
            action = intent.getStringExtra(get_rstring(R.string.bundleVarname_cbAction));
        }
        if ( intent.hasExtra(get_rstring(R.string.bundleVarname_cbGotoEntryGuid))) {
            goto_guidstring = intent.getStringExtra(get_rstring(R.string.bundleVarname_cbGotoEntryGuid));
        }

        // Only the goto-section and goto-entry start actions open a section, show a popup or start
        // an add.
        if  ( onstartaction.equals(get_rstring(R.string.bundleVarval_cbOnStartAction_GotoSection)) ||
                onstartaction.equals(get_rstring(R.string.bundleVarval_cbOnStartAction_GotoEntry))) {

            String myextra = "";
            if ( intent.hasExtra(get_rstring(R.string.bundleVarname_cbGotoSectionGuid))) {
                myextra = intent.getStringExtra(get_rstring(R.string.bundleVarname_cbGotoSectionGuid));
                intent.removeExtra(get_rstring(R.string.bundleVarname_cbGotoSectionGuid));
            }
            String myextra_bylabel = "";
            if ( intent.hasExtra(get_rstring(R.string.bundleVarname_cbGotoSectionLabel))) {
                myextra_bylabel = intent.getStringExtra(get_rstring(R.string.bundleVarname_cbGotoSectionLabel));
                intent.removeExtra(get_rstring(R.string.bundleVarname_cbGotoSectionLabel));
            }


            // A section guid wins over a label; the label is read and removed, but nothing is done
            // with it.
            if ( !myextra.equals("")) {

                // sections are rebuilt later, so just set the destination section as pending
                set_pendingSectionGuidstring(myextra);
            } else if ( !myextra_bylabel.equals("")) {
                // nothing to do with the section label for now
            }

            // the widget may ask for the popup of the entry it was clicked on
            if ( intent.hasExtra(get_rstring(R.string.widgetExtraVarname_wantsRemoteViewPopup))) {
                boolean wants_popup = intent.getBooleanExtra(get_rstring(R.string.widgetExtraVarname_wantsRemoteViewPopup), false);
                intent.removeExtra(get_rstring(R.string.widgetExtraVarname_wantsRemoteViewPopup));
                if ( wants_popup) {
                    // Looks up the entry named by the goto guid; an empty or unknown guid finds no
                    // entry, so no popup is shown.
                    EntryObject trueeobj = findEntryObjectByGuidstring(goto_guidstring);
                    if ( trueeobj != null)
                        trueeobj.do_remoteViewPopupOnClick();
                }
            }

            // An action of "add" opens the create dialog for the first type in the add menu.
            if  ( action.equals("add") ) {
                triggerAddFromOutsideActivityAction();
            }


        }


        if ( had_saved_data) {
            // With restored state present, a rebuild applies the pending section and other
            // restored values right away.
            rebuildEntriesAndNotifyChangedPages("processOnCreateIntentExtras");
        }


    }

    public void  changeCheck_RefreshForWidgets_AndReloadChangedDataFile_DoMajorRebuild() {
       super.changeCheck_RefreshForWidgets_AndReloadChangedDataFile_DoMajorRebuild();

       // After the base reload for widgets or a changed data file, a full section rebuild follows.
       rebuildEntriesAndNotifyChangedPages("changeCheck_RefreshForWidgets_AndReloadChangedDataFile_DoMajorRebuild");

    }

    // find the highest refresh level needed by the visible entries
    public int changeCheck_RefreshForNonTimerChanges_syncd() {
        // Category mode shows only categories, so no entry is asked in that case.
        int retval = super.changeCheck_RefreshForNonTimerChanges_syncd();


        // in category mode just return what the base found
        if ( get_incategorymode())
            return retval;


        // Only non-deleted entries that isItemVisible accepts are asked, and the highest level
        // returned wins.
        for ( EntryObject eobj : entryObjectList_internal) {
            if ( eobj.get_isdeleted())
                continue;
            // skip the stuff that's not visible
            if ( !isItemVisible(eobj))
                continue;

            int tmpLevel = eobj.changeCheck_RefreshForNonTimerChanges();
            if ( tmpLevel > retval)
                retval = tmpLevel;
        }

        return retval;
    }


    public void scheduleSubsequentAndroidAlarmFromOffline_Other() {
      super.scheduleSubsequentAndroidAlarmFromOffline_Other();

      // update the timers of all entry objects for the widget
      updateTimers_Generic_ForAllEntryObjects_Widget();
    }

    public void clickNotificationText() {
        super.clickNotificationText();

        // Opens the Reminders section; with no reminders category the guid is empty, no section is
        // found and nothing happens.
        gotoSectionByGuidstr(get_specialsectionguid_reminders());
    }

    public void queueRebuildRefresh() {
        super.queueRebuildRefresh();

        // The base queueing is followed right away by a full rebuild here.
        rebuildEntriesAndNotifyChangedPages("queueRebuildRefresh");
    }


    /**
     * These delegate to sectionsVisible; indices are positions in the visible list, which is the
     * page order.
     */
    public ArrayList<SectionObject> get_visibleSectionList() {
        return sectionsVisible.get_SectionList();
    }

    public int get_visibleSectionCount() {
        return sectionsVisible.get_SectionCount();
    }

    public String get_visibleSectionTabLabel(int i) {
        return sectionsVisible.get_SectionTabLabel(i);
    }

    public String get_visibleSectionGuidstring(int i) {
        return sectionsVisible.get_SectionGuidstring(i);
    }

    public SectionObject find_currentSectionObject() {
        // Returns null when the current guid names no visible section, as after that section is
        // hidden or removed.
        return sectionsVisible.findSectionObjectByGuidstring(get_currentSectionGuidstring());
    }

    public SectionObject findSectionObjectByGuidstring(String sectionCheckGuidstring) {
        return sectionsVisible.findSectionObjectByGuidstring(sectionCheckGuidstring);
    }

    public int findSectionPageNumberByGuidstring(String g) {
        // Index of the section in the visible list, the page number used by the pager.
        return sectionsVisible.findSectionIndexByGuidstring(g);
    }


    void set_showResortNowMenuItem(boolean val) {
        // Skips the menu invalidation when the value does not change.
        if ( flag_showResortNowMenuItem == val)
            return;
        flag_showResortNowMenuItem = val;
        updateResortNowMenuItemVisibility();
    }

    public boolean get_shouldHideReviseButtons() {
        // Revise buttons always show in category mode, whatever the preference says.
        return get_prefhelperl().get_option_hiderevisebutton() && !incategorymode;
    }

    public boolean get_shouldUseReminderCategory() {
        return get_resources().getBoolean(R.bool.program_flag_show_remindertab);
    }

    public boolean get_shouldHideBulkCheckButtons() {
        // Bulk checkboxes show only when the preference is on and not in category mode.
        return !flag_showBulkCheckmarks || incategorymode;
    }

    public boolean get_incategorymode() {
        return incategorymode;
    }

    public void set_incategorymode(boolean val) {
        // Only sets the flag; toggleSectionEdit is what also restores the favorite section and
        // rebuilds.
        incategorymode = val;
    }


    // when set, an empty section is kept if it is the current or pending section
    static boolean DEF_dontHideCurrentSectionEvenIfEmpty;

    public boolean get_showResortNowMenuItem() {
        return flag_showResortNowMenuItem;
    }




    public String get_sectiontag_all() {
        // Special section tags come from string resources; each special tag is expected to start
        // with the special prefix so calcSuggestedNewObjectTag can exclude it.
        return get_rstring(R.string.specialSectionTagAll);
    }

    public String get_sectiontag_untagged() {
        return get_rstring(R.string.specialSectionTagUntagged);
    }

    public String get_sectiontag_reminders() {
        return get_rstring(R.string.specialSectionTagReminders);
    }

    public String get_sectiontag_special_prefix() {
        return get_rstring(R.string.specialSectionTagPrefix);
    }

    public String get_sectiontag_categoryholder() {
        return get_rstring(R.string.specialSectionTagCategoryHolder);
    }

    public SectionObject get_specialsectionobject_all() {
        return specialsectionobject_all;
    }

    public SectionObject get_specialsectionobject_untagged() {
        return specialsectionobject_untagged;
    }

    public SectionObject get_specialsectionobject_reminders() {
        return specialsectionobject_reminders;
    }

    public String get_specialsectionguid_all() {
        // Empty string when there is no All section.
        return get_sectionGuidStringofSectionObject(get_specialsectionobject_all());
    }

    public void set_specialsectionobject_all(SectionObject obj) {
        specialsectionobject_all = obj;
    }

    public void set_specialsectionobject_untagged(SectionObject obj) {
        specialsectionobject_untagged = obj;
    }

    public void set_specialsectionobject_reminders(SectionObject obj) {
        specialsectionobject_reminders = obj;
    }


    public String get_separator_entrytypename() {
        // The SectionStarter type id, used to find the prototype for the separators inserted into
        // the All section.
        return EntryObject_SectionStarter.get_static_class_uniqueidstr();
    }

    public int getViewTypeCount_etype() {
        // Equals the number of registered types, because each registration takes the next id; with
        // just the 21 core types that is 21.
        return  unique_entrytype_viewid_counter;
    }

    public int generate_entrytype_uniqueviewid() {
        // Post-increment: the first type gets 0, and after the 21 core types ids 0 to 20 are taken
        // and the counter is 21.
        return unique_entrytype_viewid_counter++;
    }


    public void set_currentSectionGuidstring(String val) {
        // Outside category mode every section change also becomes the favorite; in category mode
        // the favorite keeps the last normal section.
        currentSectionGuidstring = val;

        // outside of category mode, remember the section as the favorite
        if ( !get_incategorymode())
            set_favoriteSectionGuidstring(val);
    }

    public String get_currentSectionGuidstring() {
        return currentSectionGuidstring;
    }

    public void set_favoriteSectionGuidstring(String val) {
        favoriteSectionGuidstring = val;
    }

    public String get_favoriteSectionGuidstring() {
        return favoriteSectionGuidstring;
    }

    public String get_pendingSectionGuidstring() {
        return pendingSectionGuidstring;
    }

    public void set_pendingSectionGuidstring(String val) {
        pendingSectionGuidstring = val;
    }

    public void set_flag_hidesectionlist(boolean val) {
        flag_hidesectionlist = val;
    }

    public boolean get_flag_hidesectionlist() {
        return flag_hidesectionlist;
    }

    public String get_specialsectionguid_reminders() {
        // Empty string when no reminders category exists.
        return get_specialsectionguid_byTagstring(get_sectiontag_reminders());
    }

    public String get_specialsectionguid_byTagstring(String tagstring) {
        // Scans the entry list directly because the tag hashmap is only filled during a build; the
        // first category object with exactly this explicit tag matches, deleted or not.
        EntryObject_Category tagcategory = findEntryCategoryObjectByTagDirectSearch(tagstring);
        if ( tagcategory == null)
            return "";

        return tagcategory.get_guidstring();
    }


    public int get_current_granularity_level() {
        return current_granularity_level;
    }


    public long get_current_graularity_timerinterval() {
        return current_graularity_timerinterval;
    }

    // these are two semantic names for the same thing
    public int get_current_granularity_level_asnicetimelevel() {
        // Same field as get_current_granularity_level, under a second name.
        return current_granularity_level;
    }


    public long get_current_graularity_timerinterval_granularity() {
        return current_graularity_timerinterval_granularity;
    }



    public String get_sectionGuidStringofSectionObject(SectionObject sectionobj) {
        // Null section gives an empty guid, which callers compare against.
        if ( sectionobj == null)
            return "";
        return sectionobj.get_guidstring();
    }


    public boolean isCurrentSectionTheAllSection() {
        // False when there is no All section, since its empty guid is compared with the current
        // guid; it is also true if both are empty.
        return ( get_specialsectionguid_all().equals(get_currentSectionGuidstring()));
    }


    int get_entrycount() {
        // Counts every entry in the list, virtually deleted ones included.
        return entryObjectList_internal.size();
    }

    public void makeCoreEntryTypes() {
        // the section starter is used for the separators injected into section lists
        addEntryTypeObject(new EntryObject_SectionStarter(this));

        addEntryTypeObject(new EntryObject_SimpleString(this));
        addEntryTypeObject(new EntryObject_Slider(this));
        addEntryTypeObject(new EntryObject_Checkbox(this));
        addEntryTypeObject(new EntryObject_Category(this));
        addEntryTypeObject(new EntryObject_CategoryHeader(this));
        addEntryTypeObject(new EntryObject_Toggle(this));
        addEntryTypeObject(new EntryObject_Switch(this));
        addEntryTypeObject(new EntryObject_Dropdown(this));
        addEntryTypeObject(new EntryObject_RadioGroup(this));
        addEntryTypeObject(new EntryObject_Clock(this));
        addEntryTypeObject(new EntryObject_LastTime(this));
        addEntryTypeObject(new EntryObject_LastStreak(this));
        addEntryTypeObject(new EntryObject_UpDown(this));
        addEntryTypeObject(new EntryObject_CheckboxLeft(this));

        addEntryTypeObject(new EntryObject_Memo(this));
        addEntryTypeObject(new EntryObject_MemoCard(this));
        addEntryTypeObject(new EntryObject_ProgressBar(this));
        addEntryTypeObject(new EntryObject_ProgressBarOfLife(this));
        addEntryTypeObject(new EntryObject_RatingBar(this));
        addEntryTypeObject(new EntryObject_PointScorer(this));


    }

    public void addEntryTypeObject(EntryObject eobj) {
        // Type ids must be unique; a second type with the same id stops the program with an
        // AssertionError rather than shadowing the first.
        if ( findEntryTypeObjectByTypeIdStr(eobj.get_class_uniqueidstr()) != null)  {
            throw new AssertionError("codybones Fatal error: in addEntryTypeObject asked to add an entry type object that has same uniquestr id as another: " + eobj.get_class_uniqueidstr());
        }
        // The view id is assigned only after the uniqueness check, so a rejected type does not use
        // up an id.
        eobj.set_class_uniqueviewid( generate_entrytype_uniqueviewid());
        entryTypeObjectList.add(eobj);
    }

    public EntryObject findEntryTypeObjectByTypeIdStr(String s) {
        // Linear scan in registration order, returning null when no prototype has that id.
        for ( EntryObject eobj:entryTypeObjectList ) {
            if ( eobj.get_class_uniqueidstr().equals(s)) {
                return eobj;
            }
        }
        return null;
    }

    public EntryObject findEntryObjectByGuidstring(String guid) {
        // Scans the whole list instead of stopping at the first match so duplicates are found and
        // repaired on the way.
        EntryObject retval = null;
        for ( EntryObject eobj:entryObjectList_internal ) {
            if ( eobj.get_guidstring().equals(guid)) {
                // On a duplicate, the earlier match gets a corrected guid and the later one is
                // returned; for entries A then B both with guid g, A is renamed, B is returned,
                // and the structure is marked dirty.
                if ( retval != null) {
                    logError("ERROR: duplicate entry by guid (" + guid + ") object found:" + eobj.get_displaylabel()  +". CORRECTING PREVIOUS GUID.");
                    retval.correctDuplicatedGuid();
                    set_dirty_structure("corecting duplicate guid",  true);

                }
                retval = eobj;
            }
        }

        return retval;
    }

    public void  buildHashmapCategoryObjectsByTag() {
        // Two passes over non-deleted category objects; the first maps each full explicit tag
        // string, so those keys take priority.
        clearHashmapCategoryObjectsByTag();

        // add the explicit categories first.
        for ( EntryObject eobj:entryObjectList_internal ) {
           if ( eobj.get_isdeleted() || !eobj.get_iscategoryobject())
                continue;

           hashmapCategoryEntryObjectsByTag.put(eobj.get_tagstring_explicit(), (EntryObject_Category) eobj );
        }
        for ( EntryObject eobj:entryObjectList_internal ) {
           if ( eobj.get_isdeleted() || !eobj.get_iscategoryobject())
                continue;

            // Second pass: a category with several tags also claims each single tag not already
            // taken; for categories "work" and "work, home", "work" keeps the first and "home"
            // goes to the second.
            List<String> sectionTabStringList = CbUtils.buildTagStringListFromString(eobj.get_tagstring_explicit());

            // categories with multiple tags also map each single tag, unless it is already taken
            if ( sectionTabStringList.size() > 1) {
               for (String x : sectionTabStringList) {
                   String dest_tabstring = x.trim();
                   if ( !hashmapCategoryEntryObjectsByTag.containsKey(dest_tabstring))
                       hashmapCategoryEntryObjectsByTag.put(dest_tabstring, ((EntryObject_Category) eobj) );
               }
           }

        }

    }

    public EntryObject_Category findHashmapCategoryObjectByTag(String tag) {
        // Returns null for an unknown tag, including whenever the map has been cleared.
        if ( hashmapCategoryEntryObjectsByTag.containsKey(tag)) {
            return hashmapCategoryEntryObjectsByTag.get(tag);
        }
        return null;
    }

    public void clearHashmapCategoryObjectsByTag() {
        hashmapCategoryEntryObjectsByTag.clear();
    }

    public EntryObject_Category findEntryCategoryObjectByTagOrMakeNewEntrySection(String tagstring, String newblankentrysectionlabel) {
        // Uses the hashmap only, so buildHashmapCategoryObjectsByTag must have run first for
        // existing categories to be found.
        EntryObject_Category retval = findEntryCategoryObjectByTag(tagstring);

        if ( retval == null) {
            // A new category gets the normalized label, the tag as given, and timestamps and a
            // guid, and it marks the data dirty.
            retval = new EntryObject_Category(this);

            retval.set_displaylabel(normalizeLabel(newblankentrysectionlabel));
            retval.set_tagstring_explicit(tagstring);
            retval.manualNewSetTimestampsAndGuid_TryNonrandom(this);
            entryObjectList_internal.add(retval);
            set_dirty_data("findEntryCategoryObjectByTagOrMakeNewEntrySection", true);


            // keep the hashmap in sync
            hashmapCategoryEntryObjectsByTag.put(retval.get_tagstring_explicit(), retval );


        }
        return retval;
    }

    public EntryObject_Category findEntryCategoryObjectByTag(String tag) {
        return findHashmapCategoryObjectByTag(tag);
    }

    public EntryObject_Category findEntryCategoryObjectByTagDirectSearch(String tagstring) {
        // Linear scan over all entries, deleted ones included, returning the first category whose
        // explicit tag equals the argument exactly.
        for (EntryObject eobj : entryObjectList_internal ) {
        if ( !eobj.get_iscategoryobject())
              continue;
        if ( !eobj.get_tagstring_explicit().equals(tagstring))
              continue;
        return (EntryObject_Category) eobj;
        }

        return null;
    }


    public void fillEntryListFromSection(SectionObject sobj, EntryObjectListA elist, boolean prepend_separator) {
      // A null section leaves the target list empty instead of failing.
      if ( sobj != null) {
          replaceContentsWithArrayList_Entries(elist, sobj.containedentrycache, prepend_separator);
      }
      else {
          elist.clear();
      }
    }

    public void replaceContentsWithArrayList_Entries(EntryObjectListA elist, EntryObjectListA source_list, boolean prepend_separator) {
        // Replaces the contents; section starter entries are copied only when prepend_separator is
        // true.
        elist.clear();
        for ( EntryObject eobj : source_list ) {

            if ( !prepend_separator &&  eobj instanceof EntryObject_SectionStarter )
                continue;

            elist.add(eobj);


        }
    }

    public void hideAllEmptySections() {
        sectionsVisible.hideAllEmptySections(this);
    }

    public void hideSectionIfNoEntries(SectionObject sobj) {
        // Only sections with no entries are removed.
        if ( sobj.get_entrycount() != 0)
            return;

        // optionally keep the current or pending section even when it is empty
        if ( DEF_dontHideCurrentSectionEvenIfEmpty && (sobj.get_guidstring().equals(currentSectionGuidstring) ||
                                                        sobj.get_guidstring().equals(pendingSectionGuidstring))) {
            return;
        }

        sectionsVisible.removeSectionObject(sobj);
    }

    public void clearAllSectionContainments() {
        sectionsVisible.clearAllSectionContainments();
    }


    public void setSectionFlagClearOthers(SectionObject sobj_oninterest) {
        sectionsVisible.setSectionFlagClearOthers(sobj_oninterest);
    }

    // called by the adapter when it wants to fill or create a view for a section
    // uses the convertView if it is non null to avoid allocating a new one
    public View getViewFromSection(SectionObject sobj, Context contextptr, View convertView, ViewGroup parent) {

        View retval = null;

        // Reuses the adapter's recycled view when there is one and builds a new layout only
        // otherwise.
        if ( convertView != null)
            retval = convertView;
        else
            retval = sobj.buildLayoutView(contextptr);

        if ( sobj == null)
            throw new AssertionError("codybones Fatal error: in getViewFromSection and sobj is null");

        // Data is filled on every call, so a recycled view shows this section and not the one it
        // held before.
        sobj.FillViewWithData(retval);

        return retval;
    }


    @Override
    public boolean loadDataFromStream_syncd_Other(InputStream inputStream, boolean do_erase_internal, boolean mark_new, EmImportResultSummary resultsum, int version, JsonObject jo) throws Exception {
        // With do_erase_internal each incoming entry is merged into an existing one with the same
        // guid; without it every entry is appended.
        super.loadDataFromStream_syncd_Other(inputStream, do_erase_internal, mark_new, resultsum, version, jo);

        // mark_new decides whether a merge may undelete an existing deleted object.
        boolean merge_newfile = mark_new;
        // Entries virtually deleted before this time are dropped during a merging load instead of
        // being kept.
        long cutoff_age_todelete = calc_virtualDeleteCutoffDate();


        if ( do_erase_internal) {
            // Indexes every existing entry by guid, deleted ones included, so incoming entries can
            // find their counterpart.
            buildHashmapEntryObjectsByGuid(true);
        }

        // One adapter instance deserializes every entry and the held edit object.
        Serializer_EntryObject entryobjadapter = new Serializer_EntryObject(this);

        if ( version < 2) {
            // old files have a section list, which is skipped
            JsonArray sectionslist = jo.getAsJsonArray(get_rstring(R.string.serializeVarName_sectionlist));
            for ( JsonElement entryjel: sectionslist) {
                // doing nothing
            }

        }

        // load the array of entry objects
        JsonArray entrieslist = jo.getAsJsonArray(get_rstring(R.string.serializeVarName_entrylist));
        for ( JsonElement entryjel: entrieslist) {
            // A null result is logged and skipped, so one bad element does not stop the load.
            EntryObject newentry = entryobjadapter.deserializeFromElement(entryjel);
            if ( newentry != null) {


                // Derived values are computed right after deserialization, before the entry is
                // added or merged.
                newentry.computeInternalParameters();

                if ( !do_erase_internal) {
                   // old data may contain duplicate guids, so make them unique
                   if (version < 2 && findHashmapEntryObjectByGuid(newentry.get_guidstring()) != null ) {
                       // The guid gets "_dupe_" and a random UUID appended, so two entries never
                       // share a guid after the load.
                       newentry.guidstring =  newentry.guidstring + "_dupe_" + UUID.randomUUID().toString();
                    }

                    entryObjectList_internal.add(newentry);
                    // Only live entries count as added in the import summary.
                    if ( resultsum != null && !newentry.get_isdeleted())
                        resultsum.inc_added();
                } else {
                    // A deleted entry past the cull age is not added or merged, so it disappears
                    // from the data.
                    if ( newentry.get_isdeleted() && get_doCullVirtualDeletes() && calc_isVirtuallyDeletedObjectReadyForCulling(newentry, cutoff_age_todelete)) {
                        // leave it behind to be culled
                        continue;

                    } else {
                        // Otherwise the entry is added if its guid is new or merged into the
                        // existing one.
                        addOrMergeTempEntryOjbect(newentry, merge_newfile, resultsum);
                    }



                    }
            } else {
              logError("Error deserializing main entry item: " + entryjel.toString());
            }
        }


        try {
            // load lastEditEntryObject, with a bit of guarding
            JsonObject levo_jo = jo.getAsJsonObject(get_rstring(R.string.serializeVarName_lastEditEntryObject));
            if ( !levo_jo.isJsonNull()) {
                EntryObject newentry = entryobjadapter.deserializeFromElement(levo_jo);
                if ( newentry != null) {
                    // A held object from the file replaces the current one; a bad or null value
                    // releases it instead.
                    set_lastEditEntryObject(newentry);
                } else {
                    logError("Error deserializing last editing object: " + levo_jo.toString());
                    release_lastEditEntryObject();
                }
            } else {
                release_lastEditEntryObject();
            }
        } catch (Exception exex ) {

        }

        // if this was an old file version: normalize tagstrings
        if ( version < 4 ) {
          // Files older than version 4 get every entry's explicit tag string normalized.
          normalizeAllEntryTags();

        }

        if ( do_erase_internal) {
            // The guid index is only needed during the load and is emptied here.
            clearHashmapEntryObjectsByGuid();
        }


        return true;
    }



    public void addOrMergeTempEntryOjbect(EntryObject tempEntryObj, boolean do_merge_changes, EmImportResultSummary resultsum) {
        // Looks up only in the guid hashmap, so buildHashmapEntryObjectsByGuid must have run
        // first.
        EntryObject existingObjWithSameGuid = findHashmapEntryObjectByGuid(tempEntryObj.get_guidstring());
        if ( existingObjWithSameGuid == null) {
            logMessage("In addOrMergeTempEntryOjbect with object not found so adding (" + tempEntryObj.get_displaylabel() + " guid=" + tempEntryObj.get_guidstring() + " isdel = " + Boolean.toString(tempEntryObj.get_isdeleted()));
            entryObjectList_internal.add(tempEntryObj);
            // A new object is appended as is; only live ones count as added.
            if ( resultsum != null && !tempEntryObj.get_isdeleted())
                resultsum.inc_added();
            return;
        }
        // Otherwise the existing object keeps its identity and takes over the newer parts, then
        // recomputes its derived values.
        mergeNewEntryObjectIntoExisting(tempEntryObj, existingObjWithSameGuid, do_merge_changes, resultsum);
        existingObjWithSameGuid.computeInternalParameters();
    }


    public EntryObject createEntryObjectFromClassIdAndClassVersion(String class_uniqueid, Integer class_version_in) {
        // The class version argument is not read; only the type id picks the prototype.
        EntryObject eobj = findEntryTypeObjectByTypeIdStr(class_uniqueid);
        if ( eobj == null) {
            logError("Failed in createEntryObjectFromClassIdAndClassVersion to find findEntryTypeObjectByTypeIdStr, trying to fall back on simple string");
            // An unknown type id falls back to a simple string entry so the data is not lost.
            eobj = findEntryTypeObjectByTypeIdStr(EntryObject_SimpleString.get_static_class_uniqueidstr());
        }
        if ( eobj == null) {
            logError("Failed in createEntryObjectFromClassIdAndClassVersion on second attempt.");
            return null;
        }

        // New entries come from the prototype's factory, not from the prototype itself.
        return eobj.makeNewEntryObject(this);
    }


    void normalizeAllEntryTags() {
        for ( EntryObject eobj : entryObjectList_internal) {
            // Normalizes in place across all entries, deleted ones included.
            eobj.set_tagstring_explicit( normalizeTagstring(eobj.tagstring_explicit) );
        }
    }



    public String calc_sectionStyle() {
        /* internal value based on preference value and orientation. */
        String retval = get_prefhelperl().get_option_sectionlist_style();

        // this preference setting has an auto value that is based on orientation
        if ( retval != null && retval.equals(get_rstring(R.string.option_sectionlist_style_val_auto))) {
            // Auto picks the tab bar in portrait and the sidebar in any other orientation.
            if ( get_resources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                retval = get_rstring(R.string.option_sectionlist_style_val_tabbar);
            } else {
                retval = get_rstring(R.string.option_sectionlist_style_val_sidebar);
            }

        }

        return retval;
    }

    public void editEntryObject(EntryObject eobj, View itemview) {
        // dialog title
        String dialog_title = get_rstring(R.string.dialogTitleEdit);
        // Title hint is the entry's label, or the type hint when the label is empty; with an empty
        // label and type hint "Checkbox" the title becomes the edit title, a space, and
        // "Checkbox".
        String objtypehint = eobj.get_displaylabel();
        if ( objtypehint.equals("")) {
           objtypehint = eobj.get_class_displayhintlabel();
        }

        if ( !objtypehint.equals("")) {
            dialog_title = dialog_title + " " + objtypehint;
        }

        // The dialog is given only the guid, so the object must have one before the dialog opens.
        eobj.createUniqueGuidIfNeeded();

        dialogEditEntryObject(eobj, itemview, dialog_title, false);
    }

    void createEntryObject(EntryObject etypeobj, View itemview) {
        String objtypehint = etypeobj.get_class_displayhintlabel();
        // New-object titles use the type hint in upper case, after the create title and a space.
        String dialog_title = get_rstring(R.string.dialogTitleCreateNew) + " " + objtypehint.toUpperCase();

        // create the new object and hold it while it is being edited
        EntryObject newobj = makeAndHoldNewEditObject(etypeobj);
        // set to default object tag
        newobj.set_tagstring_explicit(calcSuggestedNewObjectTag());

        dialogEditEntryObject(newobj, itemview, dialog_title, true);
    }



    EntryObject makeAndHoldNewEditObject(EntryObject etypeobj) {

        // A previously held object is dropped; since it was never added to the list, it is
        // discarded.
        if ( lastEditEntryObject != null)
          lastEditEntryObject = null;

        // Created from the prototype and held, not yet added to entryObjectList_internal; that
        // happens on save through addVisibleNewEntryObject.
        EntryObject newobj = etypeobj.makeNewEntryObject(this);

        // hold it as the object being edited
        set_lastEditEntryObject(newobj);

        newobj.createUniqueGuidIfNeeded();

        // Marking the data dirty lets a save include the held object, which is written on its own
        // key.
        set_dirty_data("In makeAndHoldNewEditObject.", true);

        // Returns the held reference, which is the object just created.
        return lastEditEntryObject;
    }

    void set_lastEditEntryObject(EntryObject val) {
        lastEditEntryObject = val;
    }

    EntryObject get_lastEditEntryObject() {
        return lastEditEntryObject;
    }

    void release_lastEditEntryObject() {
        lastEditEntryObject = null;
    }

    // shows the edit dialog; the result is handled asynchronously by the dialog
    boolean dialogEditEntryObject(EntryObject eobj, View viewToUpdateOnDonePotentially, String dialog_title, boolean newobjectasyet) {

        // The dialog gets only the title, the new-object flag and the guid, and resolves the
        // object itself; the save is reported later through doneObjectEditSave.
        DialogFragment newFragment = new EditDialogFragment();

        Bundle args = new Bundle();
        args.putString("dialogtitle", dialog_title);
        args.putBoolean("flag_objectisnew", newobjectasyet);
        if ( eobj != null)
           args.putString("eobjGuidString", eobj.get_guidstring());
        newFragment.setArguments(args);

        // remember the view to update when the dialog is done
        set_lastEditEntryView(viewToUpdateOnDonePotentially);

        newFragment.show(get_activity().getFragmentManager(), "tag");

        // Returns false in every case; the outcome arrives asynchronously.
        return false;
    }


    void set_lastEditEntryView(View v) {
        lastEditEntryView = v;
    }

    View get_lastEditEntryView() {
        return lastEditEntryView;
    }


    // called when the edit dialog of an existing or new object is saved
    void doneObjectEditSave(EntryObject eobj_edit, View viewToUpdate, View dialogView, boolean isnewobject) {


        // set everything back on the object from the edit fields
        boolean retval_didproductiveWork = eobj_edit.saveEditsFromView(dialogView);

        // keep category label and tag in sync when one of them is blank
        if ( eobj_edit.get_iscategoryobject()) {
            // Keeps category label and tag consistent: a label with a blank tag copies the label
            // into the tag, and a tag with a blank label gets a normalized label; "Groceries" with
            // no tag gets tag "Groceries".
            if ( ! eobj_edit.get_displaylabel().equals("") && eobj_edit.get_tagstring_explicit().equals("")) {
                eobj_edit.set_tagstring_explicit(eobj_edit.get_displaylabel());

            } else if ( eobj_edit.get_displaylabel().equals("") && ! eobj_edit.get_tagstring_explicit().equals("") ) {
                eobj_edit.set_displaylabel(normalizeLabel(eobj_edit.get_tagstring_explicit()));
            }
        }

        // The tag is normalized after the sync above, so a tag copied from the label is normalized
        // too.
        eobj_edit.set_tagstring_explicit(normalizeTagstring(eobj_edit.get_tagstring_explicit()));

        // Derived values are recomputed before any view or rebuild reads them.
        eobj_edit.computeInternalParameters();


        // As defined here calcCurrentSectionEditAffectsOtherSections returns true, so the
        // single-row refresh is reached only when a subclass overrides it to false.
        if ( !retval_didproductiveWork && !calcCurrentSectionEditAffectsOtherSections() && !isnewobject && viewToUpdate != null) {
            // just refresh the single view
            eobj_edit.fillViewWithData(viewToUpdate);


            // Forces a redraw of the row that was just refilled.
            viewToUpdate.invalidate();


        } else if ( isnewobject) {
            // A new object is added to the list and rebuilt into the view, then no longer held.
            addVisibleNewEntryObject(eobj_edit);
            release_lastEditEntryObject();
        } else {
            // Every other edit gets a full rebuild, since the change may move the entry between
            // sections.
            rebuildEntriesAndNotifyChangedPages("doneObjectEditSave");
        }

        // Saves soon after each edit.
        considerAutoSaveData( true);

        // Timers for this entry are updated, then the next alarm is rescheduled for the soonest
        // one.
        updateTimers_Generic_ForEntryObject(eobj_edit);
        scheduleForSoonestTimer(false);


    }

    /**
     * Hook that decides whether an edit needs a full rebuild; returning false allows the
     * single-row refresh.
     */
    boolean calcCurrentSectionEditAffectsOtherSections() {
        return true;
    }

    String calcSuggestedNewObjectTag() {

        // in category mode we leave this blank
        if ( get_incategorymode())
            return "";

        // No current section means no suggestion.
        SectionObject s = find_currentSectionObject();
        if ( s == null) {
            return "";
        }
        // don't suggest the tag of a built in special section
        String sectiontag = s.get_sectiontagstring();
        // For current section "work" the new entry gets tag "work"; a tag starting with the
        // special prefix, such as that of All, gives an empty tag.
        if ( !sectiontag.startsWith(get_sectiontag_special_prefix())) {
           return sectiontag;
        }

        return "";
    }

    public void addVisibleNewEntryObject(EntryObject newobj) {


        // substitute an empty label
        if ( newobj.get_displaylabel().equals("") ) {
            // An empty label is replaced by the type's replacement label, normalized, when the
            // type offers one.
            String replacnelabel = newobj.get_BlankLabelReplacement();
            if ( !replacnelabel.equals(""))
               newobj.set_displaylabel(normalizeLabel(replacnelabel));
        }



        // add the created object to our list
        entryObjectList_internal.add(newobj);

        // redraw
        rebuildEntriesAndNotifyChangedPages("addVisibleNewEntryObject");

    }


    public void deleteVisibleEntryObjectWithConfirmation(EntryObject eobj, View view) {

        // Runs only on confirmation; with virtual deletes it also saves right away.
        DialogInterface.OnClickListener dialogClickListener_Delete = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteVisibleEntryObject(eobj, view, true);
                if (get_useVirtualDelete())
                    considerAutoSaveData(true);

            }
        };

        // The second dialog button opens the editor for the same entry instead.
        DialogInterface.OnClickListener dialogClickListener_Edit = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            editEntryObject(eobj, view);
            }
        };


        String confirmquestion = "";
        // Deleting a section also deletes entries that live only in it, so the prompt reports how
        // many with a dry run that deletes nothing.
        if ( eobj.get_iscategoryobject()) {

            // count what would be deleted along with the section, without deleting
            int delcount = deleteAllEntriesInCategoryObject(((EntryObject_Category) eobj), true);

            // The count is inserted into the section-delete text only when it is above zero;
            // otherwise the no-children text is used.
            if ( delcount > 0 ) {
                confirmquestion = String.format( get_rstring(R.string.dialogTextConfirmDeleteSectionWithChildCount), delcount);
            } else {
              confirmquestion = get_rstring(R.string.dialogTextConfirmDeleteSectionNoChild );
            }
        } else {
            // For entries, the prompt is the confirm text, a space, the lower-cased type hint and
            // a question mark.
            confirmquestion = get_rstring(R.string.dialogTextConfirmDelete) + " " + eobj.get_class_displayhintlabel().toLowerCase() + "?";
        }



        // The delete listener is the positive action and the edit listener the second button.
        confirmThenAct(get_rstring(R.string.dialogTitleConfirmDelete),
                confirmquestion,
                dialogClickListener_Delete,
                dialogClickListener_Edit
        );
    }



    // marks the object as deleted when using virtual deletes, otherwise removes it
    public void deleteVisibleEntryObject(EntryObject eobj, View view, boolean dorebuild) {

        logMessage("in deleteVisibleEntryObject 1.");

        // A category deletes its entries first, for real rather than as a dry run.
        if ( eobj.get_iscategoryobject()) {
          logMessage("in deleteVisibleEntryObject 2.");

          deleteAllEntriesInCategoryObject(((EntryObject_Category) eobj), false);
        }


        logMessage("in deleteVisibleEntryObject 3.");

        // A live entry is flagged deleted when virtual deletes are on; an entry already flagged,
        // or any entry when they are off, is removed from the list under its lock.
        if ( get_useVirtualDelete() && !eobj.get_isdeleted()) {
            logMessage("in deleteVisibleEntryObject 4.");

            eobj.virtualDelete();
            logMessage("in deleteVisibleEntryObject 5.");

        } else {
          synchronized (entryObjectList_internal )
          {
              logMessage("in deleteVisibleEntryObject 6.");
              entryObjectList_internal.remove(eobj);
            logMessage("in deleteVisibleEntryObject 7.");
          }
        }

        logMessage("in deleteVisibleEntryObject 8.");

        // Timers owned by the entry are removed in both cases.
        timermanager.removeAllOwnedByEntryObject(eobj);
        logMessage("in deleteVisibleEntryObject 9.");
        set_dirty_structure("deleteVisibleEntryObject", true);


        // Batch callers pass false and rebuild once after the whole batch.
        if ( dorebuild) {
            logMessage("in deleteVisibleEntryObject 10.");
            rebuildEntriesAndNotifyChangedPages("deleteVisibleEntryObject");
            logMessage("in deleteVisibleEntryObject 11.");
        }

    }


    // clear out all the data in the program and start with a blank slate
    public void doDeleteAllWithConfirm( ) {

        DialogInterface.OnClickListener dialogClickListener_DeleteAll = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears all data in place and rebuilds without restarting the activity.
                doDeleteAllDataWithoutRestart();
            }
        };

        String confirm_prompt_text = get_rstring( R.string.dialogTextConfirmDeleteAll );
        // In the All section the prompt text says that everything is shown there.
        if ( isCurrentSectionTheAllSection() )  {
            confirm_prompt_text = get_rstring( R.string.dialogTextConfirmDeleteAllInAll);
        }


        confirmThenAct(get_rstring(R.string.dialogTitleConfirmDeleteAll),
                confirm_prompt_text,
                dialogClickListener_DeleteAll,
                null
        );
    }


    public void doVisiblesDeleteWithConfirm( ) {
        // In the All section deleting the visible entries means deleting everything, so the
        // delete-all flow is used.
        if ( isCurrentSectionTheAllSection() )  {
            doDeleteAllWithConfirm();
            return;
        }

        DialogInterface.OnClickListener dialogClickListener_ResetVisibles = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doVisiblesDelete( );

            }
        };

        // The count excludes section separators.
        int cntcurvisibles = count_CurrentlyVisibleEntryObjectsInCurrentSection();

        confirmThenAct(get_rstring(R.string.dialogTitleConfirmVisiblesDelete),
                String.format( get_rstring(R.string.dialogTextConfirmVisiblesDelete), cntcurvisibles),
                dialogClickListener_ResetVisibles,
                null
        );
    }




    public void doVisiblesResetWithConfirm( ) {

        DialogInterface.OnClickListener dialogClickListener_ResetVisibles = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doVisiblesReset( );
            }
        };

        String reset_confirm_title = "";
        String restrictSelectionTextSnippet = "";
        // Title and text snippet depend on whether the current section is All.
        if ( isCurrentSectionTheAllSection() )  {
            reset_confirm_title = get_rstring( R.string.program_option_resetItemsConfirmTitleAll );
            restrictSelectionTextSnippet = get_rstring( R.string.program_option_resetItemsConfirmTextSnippetAll );
        } else {
            reset_confirm_title = get_rstring( R.string.program_option_resetItemsConfirmTitle);
            restrictSelectionTextSnippet = get_rstring(R.string.program_option_resetItemsConfirmTextSnippet);
        }

        int cntcurvisibles = count_CurrentlyVisibleEntryObjectsInCurrentSection();


        // Two passes: the snippet goes into the generic text first, then the count into the
        // result, so the text needs the snippet placeholder followed by the count placeholder.
        confirmThenAct(reset_confirm_title,
                String.format(String.format( get_rstring(R.string.dialogTextConfirmGeneric), restrictSelectionTextSnippet ), cntcurvisibles),
                dialogClickListener_ResetVisibles,
                null
        );
    }

    public void doDeleteAllDataWithoutRestart() {
        clearData();

        // Rebuilds views and timers over the now empty data.
        rebuildAndUpdate();
    }

    public void doDeleteDataFilesAndRestart() {
        // Deletes the data files, then restarts the activity without saving.
        doDeleteDataFiles();
        // prevent a needless save prompt for data that was just deleted
        set_flag_dosavedata(false);
        recreateRestartActivity(false);
    }


    public void doVisiblesDelete() {
        // Takes a snapshot of the current section's list, deletes each entry without rebuilding,
        // then rebuilds once.
        EntryObjectListA elist = calc_CurrentlyVisibleEntryObjectsInCurrentSection();
        int the_count = elist.size();
        for ( int i = 0; i < the_count; i++ ) {
            deleteVisibleEntryObject(elist.get(i), null, false);
        }
        rebuildAndUpdate();
    }

    // resets the values of the visible entries without removing them
    public void doVisiblesReset( ) {
        EntryObjectListA elist = calc_CurrentlyVisibleEntryObjectsInCurrentSection();
        int the_count = elist.size();
        for ( int i = 0; i < the_count; i++ ) {
            // Resets each value in place; the entries stay.
            elist.get(i).resetValue();
        }
        rebuildAndUpdate();
    }


    public void rebuildAndUpdate() {
        // Rebuilds first, then recomputes timers for the new model.
        rebuildEntriesAndNotifyChangedPages("rebuildAndUpdate");

        // deal with timers here in case we erased entry objects
        updateTimers_Generic_ForAllEntryObjects();
    }


    public void triggerAddMenu(EntryObject eobj ) {
        // Starts creation with no row to refresh.
        createEntryObject(eobj, null);
    }


    public List<String> calc_TagStringList() {
        ArrayList<String> retval = new ArrayList<String>();

        // tags of visible, non-automatic category objects
        for ( EntryObject eobj: entryObjectList_internal) {

            // Only visible, non-automatic categories contribute, so the special categories and
            // hidden ones are left out.
            if ( !isItemVisible(eobj))
                continue;


            if ( !eobj.get_iscategoryobject())
                continue;

            EntryObject_Category eobj_cat = (EntryObject_Category) eobj;
            if ( eobj_cat.get_isAutoCategory())
                continue;


            addTagStringsFromObjectToList_explicit(eobj, retval);

        }
        // followed by builtin section names
        String[] builtinSectionNames = get_rstringarray(R.array.builtinSectionNames);
        // Built-in names are appended after the category tags, skipping any already present.
        for ( String bisn:builtinSectionNames) {
            if ( retval.contains(bisn))
                continue;

            retval.add(bisn);
        }



        return retval;
    }

    void addTagStringsFromObjectToList_explicit(EntryObject eobj, ArrayList<String> retval) {
        // Each tag is trimmed and added only once, keeping the first-seen order.
        List<String> sectionTabStringList = eobj.getTagstringListExplicit();

        for (String x : sectionTabStringList) {
            String dest_tabstring = x.trim();
            if ( !retval.contains(dest_tabstring))
                retval.add(dest_tabstring);
        }
    }




    // move one entry in the list relative to a stationary one
    public void moveEntryInArrayList(EntryObject moveentry_obj, EntryObject stationary_obj, int index_stationary, int direction, EntryObjectListA obj_list) {

        // Positions come from indexOf, so both entries must be in the list.
        int idx_move = obj_list.indexOf(moveentry_obj);
        int idx_dest = obj_list.indexOf(stationary_obj);

        obj_list.remove(moveentry_obj);
        // Removing the moved entry shifts later entries left; for [A,B,C,D], moving A down past C
        // gives dest 2 to 1, then 2 with direction 1, giving [B,C,A,D].
        if ( idx_move < idx_dest )
          idx_dest--;

        // place after the stationary entry unless moving up
        if ( direction != -1 )
            idx_dest++;

        // out of range destinations go to the end or the start
        if ( idx_dest >= obj_list.size())
            obj_list.add(moveentry_obj);
        else {
            // A negative destination clamps to the front; one at or past the end appends.
            if ( idx_dest < 0 )
                idx_dest = 0;

            obj_list.add( idx_dest, moveentry_obj );
        }
    }

    public void moveEntryInInternalArrayList(EntryObject moveentry_obj, EntryObject stationary_obj, int index_stationary, int direction) {
        // Moves within the internal list, which is the user order.
        moveEntryInArrayList(moveentry_obj, stationary_obj, index_stationary, direction, entryObjectList_internal);

        // timestamp it as a structural change
        moveentry_obj.updateTimestamp_Modified_Structure();

    }

    public boolean calc_isVirtualSeparator(EntryObject e) {
        return e.get_isvirtual() && (e.get_class_uniqueidstr() == get_separator_entrytypename()) ;
    }

    public boolean calc_isVirtual(EntryObject entryobjval) {
        // True for objects made only for display, such as the separators inserted into the All
        // section.
        return entryobjval.get_isvirtual();
    }






    void nonVisibleRebuildAfterChanges() {
        // Model-only rebuild without any view work.
        buildSectionsFromObjectEntries();
    }



    public void rebuildEntriesAndNotifyChangedPages(String caller_name) {

        // when the app is paused there is no activity; it will rebuild on resume
        CodyBonesActivity act = this.get_activity();
        if ( act == null)
            return;


        // Logs the caller name.
        logMessage("In rebuildEntriesAndNotifyChangedPages called by: " + caller_name);

        // do the model rebuild
        nonVisibleRebuildAfterChanges();

        act.rebuildAfterOptionChanges();

        // update pager etc
        if ( has_pagefragment()) {
            EPageFragmentL pagefrag = get_pagefragmentl();

            // The pager refreshes its cached pages, then restores the section and positions.
            pagefrag.notifyCachedPagesMayHaveChanged();

            // in case the current section was erased by the rebuild
            if (fixupCurrentSectionGuidstring()) {
              pagefrag.doRestoreRememberedSectionByGuidstring(get_currentSectionGuidstring());
            }

            // position restore
            pagefrag.doPostRebuildStuff();
        }

        // other app specifics that should not be in this foundational class
        appDisplayAfterRebuild();

        adjustDisplayBasedOnMode();
    }

    /**
     * Empty hook for subclasses, run after each rebuild.
     */
    public void appDisplayAfterRebuild() {
    }


    public void notifyAboutSectionScrollPosition(SectionObject sectionobj, int node, int scrolloffset) {
        // Position and offset are both stored under the section guid.
        String tag = sectionobj.get_guidstring();
        hashmapScrollPositions.put(tag, node);
        hashmapScrollOffsets.put(tag, scrolloffset);
    }

    public void restoreScrollPositionOfListviewForSectionTag(ListView lview, String tag) {
        if ( hashmapScrollPositions.containsKey(tag)) {
            // Both maps are written together, so an offset exists for any position found.
            int pos = hashmapScrollPositions.get(tag);
            int offset =hashmapScrollOffsets.get(tag);
            // A failure to restore the position is ignored.
            try{
                lview.setSelectionFromTop(pos, offset);
            } catch (Exception e) {

            }
        }
    }


    // build the categories and visible sections from the objects
    public void buildSectionsFromObjectEntries() {
      synchronized (entryObjectList_internal )
      {
          // The lock is the same one save and load take, so a build never sees a half-loaded list.
          buildSectionsFromObjectEntries_syncd();
      }

    }

    /**
     * The caller must hold the entry list lock.
     */
    public void buildSectionsFromObjectEntries_syncd() {
        logMessage("Building sections entries.");

        // Entries and type prototypes are notified before any category or section is created.
        notifyAllEntryObjectsAboutOnPreBuildSections();

        // create categories for all tags in use, and the builtin categories
        createMissingEntryObjectCategoriesUsedInTags();

        // prepare the sections for placement of entries
        buildVisibleSectionList();

        // Section contents are cleared before entries are placed again.
        clearAllSectionContainments();


        SectionObject sectiontab_untagget = get_specialsectionobject_untagged();

        SectionObject sectiontab_allobject = get_specialsectionobject_all();



        boolean in_category_mode = get_incategorymode();


        // tracks whether entries landed in more than one section
        boolean seenmultiSection = false;
        // Together these detect entries landing in more than one section: a placement in a section
        // different from the previous one sets the flag, and with the flag set the All section is
        // filled.
        SectionObject lastseen_sectiontab = null;



        // Recorded as the applied filter, so hasSearchFilterChanged can tell when a rebuild is
        // needed.
        String searchfilter = getSearchFilter();
        lastSearchFilterApplied = searchfilter;

        // hash map of section tagstring to list of sections
        buildHashmapSectionObjectListByTag();

        // One pass over all entries; each skipped entry is marked as not recently visible.
        for ( EntryObject eobj: entryObjectList_internal) {


            // which tags define the placement depends on the mode we are in
            String perform_category_tag_placement;

            // Category mode places only categories, all in the category holder section.
            if ( in_category_mode) {
                if (!eobj.get_iscategoryobject())
                  continue;

                EntryObject_Category eobj_cat = (EntryObject_Category) eobj;

                // invisible categories are skipped, except live automatic ones
                if ( !isItemVisible(eobj) && ( !eobj_cat.get_isAutoCategory() || eobj_cat.get_isdeleted())) {
                   // Automatic special categories still show when hidden, as long as they are not
                   // deleted.
                   eobj.set_RecentViewVisibility(false);
                   continue;
                }

                // An empty filter matches everything; otherwise the entry decides if it matches.
                if ( !searchfilter.equals("")) {
                    if (!eobj.matchesSearchFilter(searchfilter)) {
                        eobj.set_RecentViewVisibility(false);
                        continue;
                    }
                }

                perform_category_tag_placement = get_sectiontag_categoryholder();

                // Each shown category gets its entry count in its label.
                addExtraLabelContainmentCount(eobj_cat);
            } else {
                // category objects are not shown in normal mode
                if ( eobj.get_iscategoryobject())
                    continue;

                // Deleted, or hidden while hidden items are off, means not placed.
                if ( !isItemVisible(eobj)) {
                    eobj.set_RecentViewVisibility(false);
                    continue;
                }

                if ( !searchfilter.equals("")) {
                    if (!eobj.matchesSearchFilter(searchfilter)) {
                        eobj.set_RecentViewVisibility(false);
                        continue;
                    }
                }

                // Normal entries are placed by their combined tag string.
                perform_category_tag_placement = eobj.get_tagstring_combined();
            }


            // An entry tagged "work, home" goes to every section tagged "work" and every section
            // tagged "home".
            List<String> sectionTabStringList = CbUtils.buildTagStringListFromString(perform_category_tag_placement);

            // place it into ALL matching sections
            for (String x : sectionTabStringList) {
                String dest_tabstring = x.trim();

                // A blank tag places the entry in Untagged, if that section exists.
                if (dest_tabstring.equals(""))
                {
                    // the blank tag places the entry into the Untagged section
                    if ( sectiontab_untagget != null) {
                        sectiontab_untagget.add_ContainedEntryObject(eobj, true, true, false );
                        if ( lastseen_sectiontab != null && lastseen_sectiontab!=sectiontab_untagget)
                            seenmultiSection = true;
                        lastseen_sectiontab = sectiontab_untagget;
                    }
                    continue;
                }

                // Several sections may share a tag; all of them get the entry.
                ArrayList<SectionObject> sectionos  = findHashmapSectionObjectListByTag(dest_tabstring);
                if ( sectionos != null) {
                    for ( SectionObject sectionobj: sectionos) {
                        // Only a placement that the section accepts counts toward multi-section
                        // detection.
                        if (sectionobj.add_ContainedEntryObject(eobj, true, true, false))
                        {
                            if ( lastseen_sectiontab != null && lastseen_sectiontab!=sectionobj)
                                seenmultiSection = true;
                            lastseen_sectiontab = sectionobj;
                        }
                    }
                }
             }
        }

        // now sort each section
        if (!in_category_mode) {
            // Category mode keeps the categories in list order.
            doSortAllVisibleSections();
        }


        // Every section but All gets its info header now; All gets its own only when it is filled.
        Iterator<SectionObject> iterator = sectionsVisible.getIterator();
        while ( iterator.hasNext()) {
            SectionObject sobj = iterator.next();
            if ( sobj == sectiontab_allobject)
                continue;

            sobj.add_infotextheader();
        }

        // fill the All section with separators and the contents of the other sections
        if ( sectiontab_allobject != null && (seenmultiSection || !get_isMainAppVsWidget()) ) {

          // The widget fills All even when nothing is in more than one section.
          sectiontab_allobject.add_infotextheader();

          Iterator<SectionObject> iterator1 = sectionsVisible.getIterator();

          // Prototype of the section starter type, used to make one separator per section.
          EntryObject tmp_sep_obj_injectable_desprate_fltemplate = findEntryTypeObjectByTypeIdStr(get_separator_entrytypename());

          while ( iterator1.hasNext()) {
            SectionObject sobj = iterator1.next();

            // prevent adding the section to itself
            if ( sobj == sectiontab_allobject)
                continue;

            // skip empty sections when they are hidden, and an empty untagged section
            if ( (get_prefhelperl().get_option_hide_empty_sections() || sobj == sectiontab_untagget) && sobj.get_entrycount()==0)
                continue;

            // The main app always adds separators; the widget only when entries span sections.
            if ( get_isMainAppVsWidget() || seenmultiSection) {

                // make a virtual separator object for this section
                EntryObject_SectionStarter separator_shared = (EntryObject_SectionStarter)tmp_sep_obj_injectable_desprate_fltemplate.makeNewEntryObject(this);
                // Flagged virtual so it counts as display-only.
                separator_shared.set_is_virtual(true);

                separator_shared.set_displaylabel(sobj.get_displaylabel());
                separator_shared.set_tagstring_explicit(sobj.get_sectiontagstring());
                // The separator carries the section's label, tag and guid.
                separator_shared.set_guidstring(sobj.get_guidstring());

                // Marked first when it is the first thing added to All.
                separator_shared.set_isfirst( sectiontab_allobject.is_empty());


                sectiontab_allobject.add_ContainedEntryObject(separator_shared, false, false, false);
            }

            // Each section's entries are appended after its separator; an entry in two sections
            // appears twice in All.
            for ( EntryObject eobj : sobj.containedentrycache ) {
              sectiontab_allobject.add_ContainedEntryObject(eobj, true, false, false);
            }
          }

        }

        // Only the main app hides empty special sections and, by preference, all empty sections.
        if ( get_isMainAppVsWidget() ) {
            if ( sectiontab_untagget != null)
               hideSectionIfNoEntries(sectiontab_untagget);
            if ( sectiontab_allobject != null)
               hideSectionIfNoEntries(sectiontab_allobject);
            if ( get_prefhelperl().get_option_hide_empty_sections())
               hideAllEmptySections();

            if ( !in_category_mode) {
                // Logs whether the reminders section exists and its counts.
                SectionObject tmpreminder = get_specialsectionobject_reminders();
                if (tmpreminder == null) {
                    logMessage("DEBUG - REMINDERS NOT FOUND.");
                } else {
                    logMessage("DEBUG - REMINDERS FOUND entrycount =" + Integer.toString(tmpreminder.get_entrycount() ) + " label=" + tmpreminder.get_displaylabel() + " real count = " + Integer.toString(tmpreminder.get_containcount()));
                }
            }
        }








        // hide the section list when only a single section is shown
        if ( sectionsVisible.get_SectionCount() <= 1) {
            // A single section or none hides the section list.
            set_flag_hidesectionlist(true);
        } else {
            set_flag_hidesectionlist(false);
        }

        // the section hashmap is only needed during the build
        clearHashmapSectionObjectListByTag();


        // the current section may have disappeared
        fixupCurrentSectionGuidstring();

        // The build just sorted every section, so the resort item is hidden.
        set_showResortNowMenuItem(false);

        notifyAllEntryObjectsAboutOnPostBuildSections();

        // Timers are rescheduled after visibility changed.
        scheduleForSoonestTimer(false);

    }

    // add the count of contained entries to the category label
    public void addExtraLabelContainmentCount(EntryObject_Category eobj_cat) {
        // A count of 3 gives "(3)" and 0 gives "(none)".
        int entry_count_inc_hidden = calcVisibleEntriesMatchingCategoryTags(eobj_cat.get_tagstring_combined());
        String countstring = entry_count_inc_hidden == 0 ? "none" :Integer.toString(entry_count_inc_hidden) ;

        eobj_cat.set_extralabelinfo("(" + countstring + ")");
    }

    public void updateResortNowMenuItemVisibility() {
        if ( !has_activity())
          return;
        // Invalidating the options menu makes the activity rebuild it with the new resort item
        // state.
        get_activity().invalidateOptionsMenu();
    }

    public void doSortAllVisibleSections() {

        // only sort when the sort mode is not user order
        if ( !get_prefhelperl().get_option_sortmode_isnonuser()) {
            // User order leaves the sections as placed.
            return;

        }

        // All is skipped because it was filled from sections that are already sorted.
        SectionObject sectiontab_allobject = get_specialsectionobject_all();

        String sortmode = get_prefhelperl().get_option_sortmode();
        Iterator<SectionObject> iterator = sectionsVisible.getIterator();
        while ( iterator.hasNext()) {
            SectionObject sobj_to_sort = iterator.next();

            // the all section is not sorted here
            if ( sobj_to_sort ==sectiontab_allobject)
                continue;

            // Each other section is sorted by the current sort mode.
            sobj_to_sort.doSort(sortmode);
        }
    }

    public void createMissingEntryObjectCategoriesUsedInTags( ) {
        // Both hashmaps are built first so findEntryCategoryObjectByTagOrMakeNewEntrySection can
        // find existing categories.
        buildHashmapEntryObjectsByGuid(false);
        buildHashmapCategoryObjectsByTag();

        // Index loop over a fixed count, because new categories are appended to the same list
        // during the loop; a for-each would fail on that change, and new categories are not
        // visited.
        int objcnt = entryObjectList_internal.size();
        for ( int i = 0; i < objcnt; i++ ) {

            EntryObject eobj = entryObjectList_internal.get(i);
            if ( !isItemVisible(eobj))
                continue;

            if ( eobj.get_iscategoryobject())
                continue;


            List<String> sectionTabStringList = CbUtils.buildTagStringListFromString(eobj.get_tagstring_combined());

            for (String x : sectionTabStringList) {
                String dest_tabstring = x.trim();

                if ( dest_tabstring.equals(""))
                    continue;

                // Every non-blank tag of a visible non-category entry gets a category, labelled
                // with the tag.
                findEntryCategoryObjectByTagOrMakeNewEntrySection(dest_tabstring, dest_tabstring);

            }

        }

        // make sure the special categories exist
        EntryObject_Category tobasemodify = null;
        // The All and Untagged categories always exist and are marked automatic.
        tobasemodify = findEntryCategoryObjectByTagOrMakeNewEntrySection(get_sectiontag_all(), get_rstring(R.string.specialSectionTitleAll));
        tobasemodify.set_isAutoCategory(true);

        tobasemodify = findEntryCategoryObjectByTagOrMakeNewEntrySection(get_sectiontag_untagged(), get_rstring(R.string.specialSectionTitleUntagged));
        tobasemodify.set_isAutoCategory(true);

        // The Reminders category exists only when the resource flag enables it.
        if ( get_shouldUseReminderCategory()) {

            tobasemodify = findEntryCategoryObjectByTagOrMakeNewEntrySection(get_sectiontag_reminders(), get_rstring(R.string.specialSectionTitleReminders));
            tobasemodify.set_isAutoCategory( true );

        }


        // Both maps are cleared once the pass is done.
        clearHashmapEntryObjectsByGuid();
        clearHashmapCategoryObjectsByTag();


    }

    public void buildVisibleSectionList() {
        if ( !get_incategorymode()) {
            // Outside category mode the specials are reset so the build sets them fresh; in
            // category mode they keep their previous values, which the category counts use.
            specialsectionobject_all = null;
            specialsectionobject_untagged = null;
            specialsectionobject_reminders = null;
        }
        // Builds in the current mode, showing hidden sections only when the show-hidden flag is
        // on.
        sectionsVisible.build(this, get_incategorymode(), flag_showHidden);
    }

    int calcVisibleEntriesMatchingCategoryTags(String tagstring) {

        // Special tags count their section's entries directly; a missing section counts as 0.
        if ( tagstring.equals(get_sectiontag_all())) {
            return calcVisibleEntriesInSectionObject(specialsectionobject_all);

        } else if ( tagstring.equals( get_sectiontag_untagged()))  {
            return calcVisibleEntriesInSectionObject(specialsectionobject_untagged);
        } else if ( tagstring.equals(get_sectiontag_reminders())) {
            return calcVisibleEntriesInSectionObject(specialsectionobject_reminders);
        }

        List<String> tab_tag_list = CbUtils.buildTagStringListFromString(tagstring);

        // The tags are trimmed so the comparison below ignores spaces.
        ArrayList<String> tab_tag_arr = new ArrayList<String>();
        for ( int i = 0; i < tab_tag_list.size(); i++ ) {

            tab_tag_arr.add( tab_tag_list.get(i).trim() );
        }


        int count = 0;
        // Counts non-deleted non-category entries, hidden ones included, that share at least one
        // tag; each entry counts once because of the break. For tags "a, b", entries "a" and "a,
        // b" give 2.
        for ( EntryObject eobj: entryObjectList_internal) {

            if ( eobj.get_iscategoryobject() || eobj.get_isdeleted())
                continue;

            List<String> item_tag_list = CbUtils.buildTagStringListFromString( eobj.get_tagstring_combined());

            for ( String item_tag : item_tag_list ) {
                item_tag = item_tag.trim();
                if ( tab_tag_arr.contains( item_tag ) ) {
                    count++;
                    break;
                }
            }
        }

        return count;
    }


    public int calcVisibleEntriesInSectionObject(SectionObject sectionobj) {
        // A null section counts as 0 entries.
        if ( sectionobj == null)
            return 0;
        return sectionobj.get_entrycount();
    }



    public void toggleSectionEdit() {
        // The mode flips first, so after leaving category mode the favorite is restored and the
        // setter records it again.
        set_incategorymode(!get_incategorymode());
        if ( !get_incategorymode()) {
           restore_favoriteSectionGuidstring();
        }

        // A full rebuild shows either categories or entries.
        rebuildEntriesAndNotifyChangedPages("toggleSectionEdit");
    }


    // restore the section that was current before section edit mode
    public void restore_favoriteSectionGuidstring() {
        // The favorite only updates outside category mode, so it still holds the section shown
        // before edit mode.
        String retore_section_guidstring = get_favoriteSectionGuidstring();

        // An empty favorite leaves the current section as it is.
        if ( !retore_section_guidstring.equals("") ) {
          set_currentSectionGuidstring(retore_section_guidstring);
        }
    }


    public EntryObjectListA get_EntryObjectsForAddMenu() {
       // in category mode only categories can be added
       if ( get_incategorymode()) {
           // In category mode the add menu offers only the category prototype.
           EntryObjectListA tmplist = new EntryObjectListA();
           tmplist.add( findEntryTypeObjectByTypeIdStr(EntryObject_Category.get_static_class_uniqueidstr()));
           return tmplist;
       }


       return entryTypeObjectListForMenus;

    }

    public void addEntryTypeToMenuCreatableListByTypeIdStr(String typeIdStr) {
        EntryObject eobj = findEntryTypeObjectByTypeIdStr(typeIdStr);
        // Reports a fatal error for an unknown id, since the menu list must only hold registered
        // types.
        if ( eobj == null) {
           throwFatalAssertionError("codybones Fatal error: addEntryTypeToMenuCreatableListByTypeIdStr could not find entrytype by id: '" + typeIdStr + "'." );
        }


        entryTypeObjectListForMenus.add(eobj);
    }

    public void buildHashmapEntryObjectsByGuid(boolean include_deleted) {
        // Starts from an empty map; with include_deleted false, deleted entries are left out.
        clearHashmapEntryObjectsByGuid();

        for ( EntryObject eobj:entryObjectList_internal ) {
           if ( !include_deleted && eobj.get_isdeleted())
                continue;

            // Duplicate guids overwrite earlier ones, so the last entry with a guid wins.
            hashmapEntryObjectsByGuid.put(eobj.get_guidstring(), eobj );
        }
    }

    public EntryObject findHashmapEntryObjectByGuid(String guid) {
        // Returns null for an unknown guid or a cleared map.
        if ( hashmapEntryObjectsByGuid.containsKey(guid)) {
            return hashmapEntryObjectsByGuid.get(guid);
        }
        return null;
    }

    public void clearHashmapEntryObjectsByGuid() {
        hashmapEntryObjectsByGuid.clear();
    }


    public void mergeNewEntryObjectIntoExisting(EntryObject tempobject, EntryObject existingobj, boolean handle_addvdeldel, EmImportResultSummary resultsum) {
        logMessage("In mergeNewEntryObjectIntoExisting with TEMP object (" + tempobject.get_displaylabel() + " guid=" + tempobject.get_guidstring() + " isdel = " + Boolean.toString(tempobject.get_isdeleted()));
        logMessage("In mergeNewEntryObjectIntoExisting with EXISTING object (" + existingobj.get_displaylabel() + " guid=" + existingobj.get_guidstring() + " isdel = " + Boolean.toString(existingobj.get_isdeleted()));

        // Merging different types is fatal.
        if ( !tempobject.get_class_uniqueidstr().equals(existingobj.get_class_uniqueidstr()) ) {
            throw new AssertionError("codybones Fatal error: In mergeNewEntryObjectIntoExisting with two different entry object types (" + tempobject.get_class_uniqueidstr() + " , " + existingobj.get_class_uniqueidstr() + ").");
        }

        // Structure and data are merged separately, each only when the incoming timestamp is
        // strictly newer.
        boolean did_structure_update = false;
        boolean marked_as_deleted = false;
        // merge the structure if the incoming one is newer
        if ( tempobject.get_timestamp_modified_structure() > existingobj.get_timestamp_modified_structure()  ) {
            // A newer deleted copy counts as a deletion in the summary when the existing one is
            // live.
            if ( !existingobj.get_isdeleted() && tempobject.get_isdeleted() ) {
                marked_as_deleted = true;
                logMessage("In mergeNewEntryObjectIntoExisting - marking object as DELETED.");
            }

            // Structure is copied from the newer incoming object.
            existingobj.copymerge_structure(tempobject);
            if ( resultsum != null ) {
              did_structure_update = true;
              if ( marked_as_deleted) {
                  resultsum.inc_deleted();
              } else {
                resultsum.inc_updated_structure();
                logMessage("In mergeNewEntryObjectIntoExisting - marking object STRUCTURE as UPDATED.");
              }
            }
        } else {
            logMessage("Current object structure is newer, no structure merge.");

            // a manual import of an older undeleted object undeletes a newer deleted one
            if ( handle_addvdeldel && existingobj.get_isdeleted() && !tempobject.get_isdeleted() ) {
                // A manual import of a live copy undeletes the newer deleted existing one.
                existingobj.unVirtualDelete();
                resultsum.inc_undeleted();
                logMessage("In mergeNewEntryObjectIntoExisting - undeleting object due to manual import of older undleted over newer deleted.");
            }
        }

        // do a data merge if the data is newer
        if ( tempobject.get_timestamp_modified_data() > existingobj.get_timestamp_modified_data()  ) {
            // Newer data is copied over.
            existingobj.copymerge_data(tempobject);
            if ( resultsum != null ) {

                // An object whose structure was updated is not counted again for its data.
                if ( !did_structure_update) {
                    resultsum.inc_updated_state();
                    logMessage("In mergeNewEntryObjectIntoExisting - marking object DATA as updated.");
                }
            }
        } else {
            logMessage("Current object data is newer, no data merge.");
        }




    }





    public void buildHashmapSectionObjectListByTag() {
        // The section tag hashmap is owned by sectionsVisible and is only filled during a build.
        sectionsVisible.buildHashmap();
    }

    public ArrayList<SectionObject> findHashmapSectionObjectListByTag(String tag) {
        return sectionsVisible.findHashmapSectionObjectListByTag(tag);
    }

    public void clearHashmapSectionObjectListByTag() {
        sectionsVisible.clearHashmap();
    }


    // refresh the visible views showing this entry object, on the ui thread
    public void forceVisibleViewsRefreshDataForEntryObject(final EntryObject eobj, final View skipviewint) {
        logMessage("In forceVisibleViewsRefreshDataForEntryObject for " + eobj.get_displaylabel());

        if ( !has_activity())
            return;

        // The refresh runs on the UI thread, and pause and fragment state are checked there at run
        // time.
        get_activity().runOnUiThread(new Runnable() {
            public void run() {
                boolean retval = false;
                if ( !get_isapppaused() && has_pagefragment())  {
                   retval = get_pagefragmentl().forceVisibleViewsRefreshDataForEntryObject(eobj, skipviewint);
                }

                // no visible view was refreshed
                if ( !retval) {
                   // When no visible row was refreshed, the entry is marked as not recently
                   // visible.
                   eobj.set_RecentViewVisibility(retval);
                }
            }
        });

    }

    public void updateTimers_Generic_ForAllEntryObjects() {
        // The widget uses its own variant without scheduling.
        if ( !get_isMainAppVsWidget())
            return;

        // Every entry, deleted ones included, has its timers either updated or removed, then the
        // soonest timer is scheduled.
        for ( EntryObject eobj : entryObjectList_internal) {
            updateTimers_Generic_ForEntryObject(eobj);
        }
        scheduleForSoonestTimer(false);
    }

    public void updateTimers_Generic_ForAllEntryObjects_Widget() {
        // Same per-entry timer update without the guard or the scheduling.
        for ( EntryObject eobj : entryObjectList_internal) {
            updateTimers_Generic_ForEntryObject(eobj);
        }
    }

    public void updateTimers_Generic_ForEntryObject(EntryObject eobj) {
        // Invisible entries lose their timers; visible ones recompute theirs.
        if ( !isItemVisible(eobj)) {
            timermanager.removeAllOwnedByEntryObject(eobj);
        } else {
            eobj.updateTimers_Generic();
        }
    }



    public SectionObject findTrueSectionContainingEntryObject(SectionObject sobj_last, EntryObject eobj_new, int direction) {
        SectionObject retval = null;

        // An empty guid means the entry is in the last section, so that section is returned.
        String retval_target_guidstr = sobj_last.findTrueSectionGuidstrContainingEntryObject( eobj_new, direction);

        if ( retval_target_guidstr.equals("")) {
           // stay on this section
           return sobj_last;
        }


        // May be null when the target section is not in the visible list.
        retval = findSectionObjectByGuidstring(retval_target_guidstr);


        return retval;
    }

    // category functions

    // list of live category objects, optionally updating their count labels
    public ArrayList<EntryObject_Category> calc_CategoryEntryList(boolean update_counts) {
        // Returns non-deleted categories in list order, updating their count labels only when
        // asked.
        ArrayList<EntryObject_Category> retval = new ArrayList<EntryObject_Category>();
        for ( EntryObject eobj:entryObjectList_internal ) {
            if (!eobj.get_iscategoryobject())
                continue;
            if (eobj.get_isdeleted())
                continue;

            EntryObject_Category eobj_cat = (EntryObject_Category)eobj;

            // update the count
            if ( update_counts) {

                int entry_count_inc_hidden = calcVisibleEntriesMatchingCategoryTags(eobj_cat.get_tagstring_combined());
                // Count labels are formatted as in addExtraLabelContainmentCount.
                String countstring = entry_count_inc_hidden == 0 ? "none" :Integer.toString(entry_count_inc_hidden) ;
                eobj_cat.set_extralabelinfo("(" + countstring + ")");
            }
            retval.add(eobj_cat);
        }

        return retval;
    }


    public static ArrayList<String> calc_LabelArrayFromCategoryArray( ArrayList<EntryObject_Category> ary) {
        ArrayList<String> retval = new ArrayList<String>();

        for ( EntryObject_Category eobj:ary ) {
            // The label, dropdown and guid arrays keep the input order, so index i in each refers
            // to the same category.
            retval.add(eobj.get_displaylabel_forlistviewentry());
        }

        return retval;
    }

    public static ArrayList<String> calc_LabelArrayFromCategoryArray_forDropDownChooser( ArrayList<EntryObject_Category> ary) {
        ArrayList<String> retval = new ArrayList<String>();

        for ( EntryObject_Category eobj:ary ) {
            retval.add(eobj.get_displaylabel_forDropDownChooser());
        }

        return retval;
    }

    public static ArrayList<String> calc_ValueArrayFromCategoryArray( ArrayList<EntryObject_Category> ary) {
        ArrayList<String> retval = new ArrayList<String>();

        for ( EntryObject_Category eobj:ary ) {
            retval.add(eobj.get_guidstring());
        }

        return retval;
    }

    int findIndexOfGuidInCategoryArray(ArrayList<EntryObject_Category> ary, String guidstr) {

        // Index of the first category with the guid, or -1.
        int retval = 0;
        for ( EntryObject_Category eobj:ary) {

            if ( eobj.get_guidstring().equals(guidstr)) {
                return retval;
            }

            retval++;
        }

        return -1; // no result
    }

    String calcGuidFromIndexInCategoryArray(ArrayList<EntryObject_Category> ary, int i) {
        // Out of range gives an empty guid.
        if ( i < 0 || i >= ary.size()) {
            return "";
        }

        EntryObject_Category eobj = ary.get(i);
        return eobj.get_guidstring();

    }

    void updateTemporalGranularityFromOption() {
        String sgran = get_prefhelperl().get_option_temporal_granularity();

        // The preference string becomes a level, and the level becomes the timer interval and its
        // granularity.
        current_granularity_level = ETimerManager.convertTemporalGranularityLevelStringToLevelVal( sgran);
        current_graularity_timerinterval = ETimerManager.convertTemporalGranularityLevelToSafeTimerInterval(current_granularity_level);
        current_graularity_timerinterval_granularity = ETimerManager.convertTemporalGranularityLevelToSafeTimerIntervalGranularity(current_granularity_level);
    }



    // go to a section by setting it as pending and rebuilding
    public void gotoSectionByGuidstr(String sectionguid) {

        // An unknown guid finds no section, so gotoSection returns without rebuilding.
        gotoSection( findSectionObjectByGuidstring(sectionguid));
    }

    public void gotoSection( SectionObject sobj) {

        if ( sobj == null)
            return;

        // The section becomes pending, and the rebuild's fixup makes it current.
        set_pendingSectionGuidstring(sobj.get_guidstring());
        rebuildEntriesAndNotifyChangedPages("gotoSection" + sobj.get_guidstring());

    }


    public int deleteAllEntriesInCategoryObject(EntryObject_Category cat, boolean justphaseoutvalue ) {
        // Deletes by the category's explicit tag string.
        return deleteAllEntriesByTag( cat.get_tagstring_explicit(), justphaseoutvalue);
    }

    // deletes entries that only live in sections of the given tags; with justphaseoutvalue it only counts them
    public int deleteAllEntriesByTag(String removetagstring, boolean justphaseoutvalue ) {

        // The tag string is trimmed before splitting and comparing.
        removetagstring = removetagstring.trim();

        List<String> removetagstringlist = CbUtils.buildTagStringListFromString(removetagstring);

        logMessage("in deleteAllEntriesByTag with '" + removetagstring + "'");

        EntryObjectListA deletebash_list = new EntryObjectListA();

        // An empty tag string deletes nothing and returns 0.
        if ( removetagstringlist == null || removetagstringlist.size() == 0 || removetagstring.equals("")) {

            logMessage("Category taglist is empty, tagstring = '" + removetagstring + "'.");
            return 0;
        }

        // build a separate section list, not in category mode and including hidden items
        SectionListHelper slh = new SectionListHelper();
        // A separate section list, built outside category mode and including hidden sections,
        // counts how many sections use each tag without touching the visible list.
        slh.build(this, false, true);
        slh.buildHashmap();


        // The tag is stripped from surviving entries only when it is a single tag used by exactly
        // one section; otherwise it is cleared and no entry loses a tag.
        if ( removetagstringlist.size() == 1 ) {
            ArrayList<SectionObject> sectionobjlist = slh.findHashmapSectionObjectListByTag(removetagstring);
            if ( sectionobjlist == null ) {
                logMessage("in deleteAllEntriesByTag could not find sectionobject list even 1 item by tag = '" + removetagstring + "'");

                removetagstring = "";
            } else {
                logMessage("count of sectiontabs with this is '" + Integer.toString(sectionobjlist.size()) + "'");

                // only remove the tag from objects when exactly one section uses it
                if ( sectionobjlist.size() != 1) {
                    removetagstring = "";
                }
            }

        } else {
            removetagstring = "";
        }

        logMessage("Removetagstring = '" + removetagstring + "'");

        int countdeleted = 0;
        // Each live non-category entry survives if any explicit tag is not being removed, or is
        // removed but still used by more than one section; removing "work" (one section), "work,
        // home" survives as "home", and "work" alone is deleted.
        for ( EntryObject eobj:entryObjectList_internal) {

            if ( eobj.get_iscategoryobject() || eobj.get_isdeleted())
                continue;

            String objsucceedcurrenttagsetting = eobj.get_tagstring_explicit();
            logMessage( "Examining object '" + eobj.get_displaylabel() + "' with guid = '" + eobj.get_guidstring() + "' and tag '" + objsucceedcurrenttagsetting + "'.");

            List<String> objsucceedcurrenttags = CbUtils.buildTagStringListFromString(objsucceedcurrenttagsetting);
            boolean seenat_least_one = false;
            for ( String tocheck_tagstr:objsucceedcurrenttags) {
                tocheck_tagstr = tocheck_tagstr.trim();

                logMessage( "Examing tagstring of object " + eobj.get_displaylabel() + " with tag " + tocheck_tagstr);

                if ( removetagstringlist.contains(tocheck_tagstr)) {
                    ArrayList<SectionObject> sectionobjlist = slh.findHashmapSectionObjectListByTag(tocheck_tagstr);

                    // a removed tag used by at most one section does not keep the object
                    if ( sectionobjlist == null || sectionobjlist.size() <= 1) {
                        // This tag does not keep the entry, so the next one is checked.
                        continue;
                    }
                }

                // this tag keeps the object alive
                seenat_least_one = true;
                break;
            }

            if ( !seenat_least_one ) {
               logMessage( "this object can be deleted: " + eobj.get_displaylabel());

                // Collected for deletion, counted either way.
                deletebash_list.add(eobj);

                countdeleted++;

            } else if ( !removetagstring.equals("") ) {
                // object stays, but drop the removed tag from it
                if ( !justphaseoutvalue) {

                    // The removed tag is stripped only when this is not a dry run and the entry
                    // has it.
                    if (objsucceedcurrenttags.contains(removetagstring)) {

                        logMessage("Want to remove from object.");
                        ArrayList<String> tmp_remaining_final_objstagstring_list = CbUtils.buildTagStringArrayListFromString(objsucceedcurrenttagsetting);
                        tmp_remaining_final_objstagstring_list.remove(removetagstring);
                        logMessage("old tagstring is:" + objsucceedcurrenttagsetting);
                        String tmp_objstagstring = CbUtils.buildCommaStringFromStringList(tmp_remaining_final_objstagstring_list);
                        logMessage("new tagstring settings is:" + tmp_objstagstring);
                        eobj.set_tagstring_explicit(tmp_objstagstring);
                    }
                }
            }
        }


        // Deletion happens after the loop because without virtual deletes it removes from the list
        // being looped over.
        if ( !justphaseoutvalue ) {
            for ( EntryObject eobj:deletebash_list ) {
                deleteVisibleEntryObject( eobj, null, false);

            }
            logMessage("deleteAllEntriesByTag deleted count:" + Integer.toString(countdeleted));
        }

        // The dry run returns the same count as a real delete would.
        int retval = deletebash_list.size();

        // The temporary section list is only used in this call and is cleared before returning.
        slh.clear();

        return retval;
    }


    public void sadmin_addtestitems() {
        // Adds 100 simple string test entries.
        int num_to_add = 100;

        addTestItems( num_to_add, EntryObject_SimpleString.get_static_class_uniqueidstr());
    }

    public void addTestItems(int num_to_add, String entryobjtypestr) {
      synchronized (entryObjectList_internal )
      {
          // Runs under the list lock like the other list builders.
          addTestItems_syncd( num_to_add, entryobjtypestr);
      }

    }

    public void addTestItems_syncd(int num_to_add, String entryobjtypestr) {
        EntryObject egen = findEntryTypeObjectByTypeIdStr(entryobjtypestr);

        // Entries are split into five bands; with 100, x is 20, entry 0 gets "testsec1", entry 45
        // gets testsec1 to testsec3, and entry 99 gets all five.
        int x = num_to_add / 5;

        for ( int i = 0; i < num_to_add; i++ ) {
            EntryObject newobj = egen.makeNewEntryObject(this);
            newobj.set_displaylabel("Test object #" + Integer.toString(i+1));

            // later items get tagged into more test sections
            int cursection = i/x;
            String sectionlist = "";
            for ( int j = 0; j <= cursection; j++ ) {
                if ( !sectionlist.equals(""))
                   sectionlist += ",";
                sectionlist += "testsec" + Integer.toString(j+1);
            }


            newobj.set_tagstring_explicit(sectionlist);

            // Marked as edited so the timestamps are set.
            newobj.updateTimestamp_Edited();
            entryObjectList_internal.add(newobj);
        }
        rebuildEntriesAndNotifyChangedPages("addTestItems_syncd");

    }


    public long calc_virtualDeleteCutoffDate() {
        // Multiplying on a long avoids int overflow: 730 days in milliseconds is 63,072,000,000,
        // well past the int range.
        long cullage_millis = get_virtualdelete_culldays();
        cullage_millis *= 1000;
        cullage_millis *= 60;
        cullage_millis *= 60;
        cullage_millis *= 24;

        // Cutoff is now minus the cull age.
        return ETimerManager.get_nowtime() - cullage_millis;
    }

    public boolean calc_isVirtuallyDeletedObjectReadyForCulling(EntryObject delobj, long cutoffagedate) {
        // the structure modification date records when the object was deleted
        long objdate = delobj.get_timestamp_modified_structure();
        return ( objdate < cutoffagedate);
    }

    public int cullVirtuallyDeletedEntries( boolean overrideallanyway) {


        long cutoffagetoculldate = calc_virtualDeleteCutoffDate();


        EntryObjectListA tocull_list = new EntryObjectListA();

        // Collects first and removes afterwards, so the list is not changed while being looped
        // over; overrideallanyway culls every deleted entry whatever its age.
        for ( EntryObject delobj: entryObjectList_internal ) {

            if ( !delobj.get_isdeleted())
                continue;

            // overrideallanyway culls regardless of age
            if ( overrideallanyway || calc_isVirtuallyDeletedObjectReadyForCulling(delobj, cutoffagetoculldate))
                tocull_list.add(delobj);
        }

        int countdead = tocull_list.size();
        for ( EntryObject delobj:tocull_list) {
            logMessage("Permanently deleting virtually deleted object: " + delobj.get_displaylabel() + " guid:" + delobj.get_guidstring());
            entryObjectList_internal.remove(delobj);

        }


        // Dirty only when something was removed.
        if ( tocull_list.size() > 0) {
            set_dirty_structure("cullVirtuallyDeletedEntries", true);
        }

        return countdead;
    }

    /**
     * Counts virtually deleted entries still in the list.
     */
    public int countDeleted() {
        int countdeleted = 0;
        for ( EntryObject delobj: entryObjectList_internal ) {
            if ( !delobj.get_isdeleted())
                continue;
            countdeleted++;
        }
        return countdeleted;
    }




    public EntryObjectListA calc_CurrentlyVisibleEntryObjectsInCurrentSection() {
        SectionObject cursection = find_currentSectionObject();
        EntryObjectListA elist = new EntryObjectListA();
        // Separators are included, as in the section's own list.
        fillEntryListFromSection(cursection,elist, true);
        return elist;
    }

    public int count_CurrentlyVisibleEntryObjectsInCurrentSection() {
        SectionObject cursection = find_currentSectionObject();
        EntryObjectListA elist = new EntryObjectListA();
        // Same list, with separators left out of the count.
        fillEntryListFromSection(cursection,elist, true);
        int count = 0;
        for ( EntryObject eobj:elist ) {
            if ( eobj instanceof EntryObject_SectionStarter)
                continue;
            count++;
        }
        return count;

    }



    // prefer the all section, then untagged, then the first non empty section
    public SectionObject pickBestOrFirstNonEmptySection() {

        // Three passes in order of preference: All, then Untagged, then the first section with
        // entries; null when none fits.
        Iterator<SectionObject> iterator = sectionsVisible.getIterator();
        while ( iterator.hasNext()) {
            SectionObject sobj = iterator.next();
            if ( sobj == get_specialsectionobject_all())
                return sobj;
        }

        Iterator<SectionObject> iterator1 = sectionsVisible.getIterator();
        while ( iterator1.hasNext()) {
            SectionObject sobj = iterator1.next();
            if ( sobj == get_specialsectionobject_untagged())
                return sobj;
        }

        Iterator<SectionObject> iterator2 = sectionsVisible.getIterator();
        while ( iterator2.hasNext()) {
            SectionObject sobj = iterator2.next();
            if ( sobj.get_entrycount() > 0 )
                return sobj;
        }

        return null;

    }




    public void doView_toggleReviseButtons() {
        // Flips the stored preference, saves it and rebuilds, then reports the new state.
        get_prefhelperl().set_option_hiderevisebutton( !get_prefhelperl().get_option_hiderevisebutton());

        enforceViewPreferenceChange();

        if ( get_prefhelperl().get_option_hiderevisebutton()) {
            String browsemodelabel = "Revision buttons are now hidden from view.";
            showToast(browsemodelabel);
        } else {
            String browsemodelabel = "Now showing revision buttons.";
            showToast(browsemodelabel);
        }
    }


    public void doView_toggleHiddens() {

        // The new flag comes from the stored preference, not the cached field.
        flag_showHidden =  !get_prefhelperl().get_option_enable_show_hidden();
        get_prefhelperl().set_option_enable_show_hidden( flag_showHidden);



        enforceViewPreferenceChange();

        if ( get_prefhelperl().get_option_enable_show_hidden()) {
            String browsemodelabel = "Now showing hidden items.";
            showToast(browsemodelabel);
        } else {

            String browsemodelabel = "Items marked 'hidden' are no longer being shown.";
            showToast(browsemodelabel);
        }
    }

    public void doView_toggleBulkCheckmarks() {

        // Flips and stores the bulk checkmark preference.
        flag_showBulkCheckmarks =  !get_prefhelperl().get_option_enable_show_bulkCheckmarks();
        get_prefhelperl().set_option_enable_show_bulkCheckmarks( flag_showBulkCheckmarks);

        if ( get_prefhelperl().get_option_enable_show_bulkCheckmarks()) {
            String browsemodelabel = "Now showing bulk selector checkboxes, and bulk section.";
            showToast(browsemodelabel);
        } else {

            String browsemodelabel = "Hiding bulk selector checkboxes.";
            showToast(browsemodelabel);
            // Hiding the bulk checkboxes also unchecks every entry.
            clearBulkCheckboxes();
        }

        enforceViewPreferenceChange();

    }


    public void doView_toggleEmptySections() {
        // Flips the hide-empty-sections preference, then rebuilds.
        get_prefhelperl().set_option_hide_empty_sections( !get_prefhelperl().get_option_hide_empty_sections());

        enforceViewPreferenceChange();

        if ( get_prefhelperl().get_option_hide_empty_sections()) {
            String browsemodelabel = "Empty sections are now hidden from view.";
            showToast(browsemodelabel);
        } else {

            String browsemodelabel = "Now showing all sections, even empty ones.";
            showToast(browsemodelabel);
        }

    }

    // save the view preferences and rebuild the ui
    public void enforceViewPreferenceChange() {

        // View options are saved before the refresh, so they persist.
        get_prefhelperl().saveToPreferences_ViewOptions();

        // A rebuild refresh and then a data redraw of visible rows.
        refreshAfterPreferenceChange(true);

        forceVisibleViewsRefreshData();
    }


    public void updateSearchBarVisibility() {
        // No page fragment or view means there is no search bar to update.
        EPageFragment pagefrag = get_pagefragment();
        if ( pagefrag == null)
            return;

        View vf = pagefrag.getView();
        if ( vf == null)
            return;

        final EntryManagerL em = this;
        final LinearLayout layout_search = (LinearLayout) vf.findViewById(R.id.layout_search);
        final EditText searchedit = (EditText) vf.findViewById(R.id.edit_search);

        // The editor is filled from the stored last search before visibility is set.
        setEditorSearchTextFromLastSearch();
        layout_search.setVisibility(get_prefhelperl().get_option_show_search() ? LinearLayout.VISIBLE : LinearLayout.GONE);

        ImageButton searchclose_btn = (ImageButton) vf.findViewById(R.id.button_searchClose);
        searchclose_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                em.doView_toggleSearch();
            }
        });


        ImageButton searchclear_btn = (ImageButton) vf.findViewById(R.id.button_searchClear);
        searchclear_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                em.doClearSearchEdit();

            }

        });

        searchedit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search or done hides the keyboard, stores the text and asks for a quick rebuild.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE  ) {

                    // close the keyboard
                    InputMethodManager imm = (InputMethodManager)get_activity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchedit.getWindowToken(), 0);

                    saveLastSearchText(getEditorSearchText());
                    queueRebuildSearchFilter(true);
                    return true;
                }
                return false;
            }
        });

        // Focus changes are ignored.
        searchedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // save the text whenever it changes, and queue a delayed filter rebuild
        searchedit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the text and restarts the slow timer, so typing with short gaps
                // ends in one rebuild 800 ms after the last key.
                saveLastSearchText(getEditorSearchText());
                queueRebuildSearchFilter(false);

            }
        });

    }


    // orders deleted objects first; returns 2 when neither is deleted
    public int prelimComparatorCheck(EntryObject a, EntryObject b) {
        // Deleted entries sort first; 2 means neither is deleted and the caller must compare
        // further.
        boolean adeleted = a.get_isdeleted();
        boolean bdeleted = b.get_isdeleted();
        if ( adeleted && bdeleted)
            return 0;
        if ( adeleted)
            return -1;
        if ( bdeleted)
            return 1;
        return 2;
    }

    // orders deleted objects and objects not of the given class first; returns 2 when both are live instances
    public int prelimComparatorCheck(EntryObject a, EntryObject b, Class c) {
        // Deleted entries and those not of class c sort first; 2 means both are live instances of
        // c.
        boolean askip = a.get_isdeleted() || !c.isInstance(a);
        boolean bskip = b.get_isdeleted() || !c.isInstance(b);
        if ( askip && bskip)
            return 0;
        if ( askip)
            return -1;
        if ( bskip)
            return 1;
        return 2;
    }


    public Comparator<EntryObject> getCustomSortComparator(String sortmode) {
        // No custom sort here; subclasses may return a comparator.
        return null;
    }


    static public ArrayList<String> build_sortmode_choices(Resources rsrc, boolean containRandomChoice) {
        // Base and app choices are joined in the same order as the values, so labels and values
        // line up by index.
        ArrayList<String> retval= new ArrayList<String> (Arrays.asList(rsrc.getStringArray(R.array.sortmode_choices)));
        ArrayList<String> retvalApp= new ArrayList<String> (Arrays.asList(rsrc.getStringArray(R.array.sortmode_choices_app)));
        retval.addAll(retvalApp);

        if ( containRandomChoice) {
           // Appended last in both lists, so the label "Random" pairs with the value "showIndex".
           retval.add("Random");
        }
        return retval;
    }

    static public ArrayList<String> build_sortmode_choicevalues(Resources rsrc, boolean containRandomChoice) {
        ArrayList<String> retval= new ArrayList<String> (Arrays.asList(rsrc.getStringArray(R.array.sortmode_choicevalues)));
        ArrayList<String> retvalApp= new ArrayList<String> (Arrays.asList(rsrc.getStringArray(R.array.sortmode_choicevalues_app)));
        retval.addAll(retvalApp);


        if ( containRandomChoice) {
          retval.add("showIndex");
        }
        return retval;
    }




    public boolean offerRandomSortMode() {
        // Random sort is offered only outside the main app.
        return ( !get_isMainAppVsWidget());
    }

    public void doChangeSortMode(String newsortmode) {
        // Stores the new mode, saves view options and rebuilds.
        get_prefhelperl().set_option_sortmode(newsortmode);

        enforceViewPreferenceChange();
    }



    // apply a pending section, or fall back to a valid section when the current one is gone
    public boolean fixupCurrentSectionGuidstring() {
        logMessage("Trying to fixupCurrentSectionGuidstring to " + get_currentSectionGuidstring() + " and pending = " + get_pendingSectionGuidstring());

        // The pending guid is cleared before use, so it is acted on at most once.
        String testcurrentsectionguid = get_pendingSectionGuidstring();
        set_pendingSectionGuidstring("");

        logMessage("IN fixupCurrentSectionGuidstring SEEING IF FOUND PENDING GUID OF " + testcurrentsectionguid);

        boolean retval = false;

        // A pending guid is applied only if it differs from the current one and the section
        // exists.
        if ( !testcurrentsectionguid.equals("") && !testcurrentsectionguid.equals(get_currentSectionGuidstring())) {
            SectionObject sobjcheck  = findSectionObjectByGuidstring(testcurrentsectionguid);
            if ( sobjcheck != null) {
                logMessage("FOUND PENDING GUID OF " + testcurrentsectionguid);

                set_currentSectionGuidstring(testcurrentsectionguid);
                retval = true;
            } else {
                logMessage("COULD NOT FIND PENDING GUID OF " + testcurrentsectionguid);
            }
        }

        // If nothing was applied and the current section is gone, the best remaining section is
        // chosen; returns true only when the current section changed.
        if ( !retval && find_currentSectionObject() == null ) {
            SectionObject lastsobj = pickBestOrFirstNonEmptySection();
            if ( lastsobj != null) {
                set_currentSectionGuidstring(lastsobj.get_guidstring());
                retval = true;
            }
        }

        return retval;
    }




    public String setFixReturnCurrentSectionGuidstr(String sectionguidstr) {
        // Sets and then corrects, returning the guid that ends up current.
        set_currentSectionGuidstring(sectionguidstr);
        fixupCurrentSectionGuidstring();
        return  get_currentSectionGuidstring();
    }

    public void notifyAllEntryObjectsAboutOnPreBuildSections() {

        // Type prototypes are notified first, then each live entry.
        for (EntryObject eobj: entryTypeObjectList) {
            eobj.notifyEntryObjectClassTypeObjectAboutOnPreBuildSections();
        }

        for ( EntryObject eobj:entryObjectList_internal ) {
            if ( eobj.get_isdeleted())
                continue;

            eobj.OnPreBuildSections();
        }
    }
    /**
     * Empty hook, run at the end of each section build.
     */
    public void notifyAllEntryObjectsAboutOnPostBuildSections() {

    }



    /**
     * Empty hook for setting a string value by guid.
     */
    public void setEntryObjectStringValueByGuid(String guidstring, String overwrite_value) {
    }

    public int calcMaxTextViewLabelWidthForEntryTypeClass(TextView tmpedit, String entrytypeclassuniqueidstr, boolean cur_section_only) {
        // an empty entrytypeclassuniqueidstr matches all entry types
        Rect bounds = new Rect();
        // Measured with the text view's own paint, so the width matches how the label renders.
        Paint textPaint = tmpedit.getPaint();

        EntryObjectListA elist;
        if ( cur_section_only) {
            SectionObject tmpsection_obj = find_currentSectionObject();
            // With no current section, all entries are measured.
            elist = tmpsection_obj == null ? entryObjectList_internal : tmpsection_obj.get_containedentrycache();
        } else {
            elist = entryObjectList_internal;
        }

        int maxwidth = 0;
        for ( EntryObject eobj : elist ) {
          if ( !isItemVisible(eobj))
              continue;


          if ( !entrytypeclassuniqueidstr.equals("") && !eobj.get_class_uniqueidstr().equals(entrytypeclassuniqueidstr))
              continue;


          String mystring = eobj.get_displaylabel_forlistviewentry();
          textPaint.getTextBounds(mystring, 0, mystring.length(), bounds);
          // The right edge of the text bounds is taken as the width in pixels.
          int textwidthinpx = bounds.right;
          if ( textwidthinpx > maxwidth)
            maxwidth = textwidthinpx;
        }
        // 50 being the right padding that we want
        return maxwidth + 50;

    
    }

    public void triggerAddFromOutsideActivityAction() {
        // use the first entry type of the add menu
        triggerAddMenu( get_EntryObjectsForAddMenu().get(0) );
    }


    public String getSearchFilter() {
        // The filter is empty when search is hidden or in the widget, so those builds show every
        // entry.
        if ( !get_prefhelperl().get_option_show_search())
            return "";
        if ( !get_isMainAppVsWidget())
            return "";
        return get_prefhelperl().get_option_last_search();
    }

    public void doClearSearchEdit() {
        // Clearing the text triggers the text watcher, which queues a slow rebuild.
        saveLastSearchText("");
        setEditorSearchTextFromLastSearch();
    }

    public void doView_toggleSearch() {
        // Flips and saves the search preference.
        get_prefhelperl().set_option_show_search( !get_prefhelperl().get_option_show_search());
        get_prefhelperl().saveToPreferences_ViewOptions();

        if ( get_prefhelperl().get_option_show_search()) {
            EditText searchedit = getSearchEdit();
            if ( searchedit == null)
                return;

            // start with an empty search and bring up the keyboard
            saveLastSearchText("");
            setEditorSearchTextFromLastSearch();
            searchedit.requestFocus();
            InputMethodManager imm = (InputMethodManager)get_activity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        // The bar is updated, then a quick rebuild applies the new filter.
        updateSearchBarVisibility();
        queueRebuildSearchFilter(true);
    }

    public void doUpdateSearchFilterNow() {
        // Drops any queued update before rebuilding, so it does not run again.
        removePendingSearchUpdates();
        rebuildEntriesAndNotifyChangedPages("doUpdateSearchFilterNow");
    }

    // rebuild after a short delay, or a longer one while typing
    public void queueRebuildSearchFilter(boolean quick) {
        // Nothing is queued if the filter equals the last one applied.
        if ( !hasSearchFilterChanged())
            return;

        removePendingSearchUpdates();
        // 100 ms for a quick rebuild, 800 ms while typing.
        int delay = quick ? 100 : DEF_SearchUpdateDelay;
        searchUpdateHandler.postDelayed(searchUpdateRunnable, delay);
    }

    public void removePendingSearchUpdates() {
        searchUpdateHandler.removeCallbacks(searchUpdateRunnable);
    }

    public boolean hasSearchFilterChanged() {
        // Compares the current filter with the one the last build used.
        return !lastSearchFilterApplied.equals(getSearchFilter());
    }

    public EditText getSearchEdit() {
        EPageFragment pagefrag = get_pagefragment();
        if ( pagefrag == null)
            return null;

        View vf = pagefrag.getView();
        if ( vf == null)
            return null;

        // Null when the fragment or its view is not available.
        return (EditText) vf.findViewById(R.id.edit_search);
    }

    public String getEditorSearchText() {
        EditText searchedit = getSearchEdit();
        if ( searchedit == null)
            return "";
        // Empty string when the editor is missing.
        return searchedit.getText().toString();
    }

    public void setEditorSearchTextFromLastSearch() {
        EditText searchedit = getSearchEdit();
        if ( searchedit == null) {
            logError("Canot set setSearchEditTextFromLastSearch because searchedit not found.");
            return;
        }
        searchedit.setText(get_prefhelperl().get_option_last_search());
        // The cursor goes to the end of the text.
        searchedit.setSelection(get_prefhelperl().get_option_last_search().length());
    }

    public void saveLastSearchText(String text) {
        // Only stores the text in preferences; no rebuild here.
        get_prefhelperl().set_option_last_search(text);
    }

    public boolean isItemVisible(EntryObject eobj) {
        // Deleted entries are never visible, and hidden ones only when showing hidden items.
        if ( eobj.get_isdeleted())
            return false;
        return flag_showHidden || !eobj.get_ishidden();
    }

    public void objectChangeNeedsRebuildOrVisibilityChange(EntryObject eobj, String reason) {
        // Rebuilds views, then rebuilds again with timers through RebuildAfterDataChanges.
        rebuildEntriesAndNotifyChangedPages(reason);
        RebuildAfterDataChanges();
    }

    public void fastHideObjectFromView(EntryObject eobj) {
        showToast("ERROR: ATTENTION: THIS OPTTION IN objectChangesMayNeedRebuildOrVisibilityChange is not implemented yet.");
        eobj.set_RecentViewVisibility(false);
        updateTimers_Generic_ForEntryObject(eobj);
        scheduleForSoonestTimer(false);
    }

    public void reRandomizeEntryIndexes() {
        // Shuffles 1..n and assigns the values to entries in list order; with three entries they
        // might get 2, 3 and 1.
        List<Integer> indexlist = getOrderedIndexList();
        Collections.shuffle(indexlist);
        setEntryIndexesFromList(indexlist);
    }

    public void OrderEntryIndexes() {
        // Assigns 1..n in list order.
        setEntryIndexesFromList(getOrderedIndexList());
    }

    // list of 1..entrycount
    List<Integer> getOrderedIndexList() {
        // One index per entry, deleted ones included, starting at 1.
        int count = entryObjectList_internal.size();
        List<Integer> retval = new ArrayList<Integer>(count);
        for ( int i = 1; i <= count; i++ ) {
            retval.add(i);
        }
        return retval;
    }

    void setEntryIndexesFromList(List<Integer> indexlist) {
        // The list must hold at least as many values as there are entries.
        int i = 0;
        for ( EntryObject eobj : entryObjectList_internal) {
            eobj.set_showIndex(indexlist.get(i));
            i++;
        }
        // Marked dirty so the new show indexes are saved.
        set_dirty_data("setting showIndexes", true);
    }

    public String get_lastEntrySlideGuid() {
        return lastEntrySlideGuidstring;
    }

    public void set_lastEntrySlideGuid(String val) {
        lastEntrySlideGuidstring = val;
    }


    @Override
    public boolean loadSimpleImportDataFromStream_syncd(InputStream inputStream, EmImportResultSummary resultsum) throws Exception {
        // The input is read as UTF-8, one line at a time.
        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));


        String fileformatval = "";
        String tagvallist = "";
        String errormsg = "";

        int line_num = 0;
        String line;
        while ( (line = r.readLine()) != null ) {

            line_num++;
            if ( line == null)
              continue;

            // skip blank lines and // comments
            line = line.trim();

            // Blank lines and // comments are skipped.
            if ( line.equals("") )
                continue;
            if ( line.startsWith("//"))
                continue;

            // @NAME:value directives
            if ( line.startsWith("@")) {
                // Directives are @NAME:value with the @ removed.
                line = line.substring(1);
                // Limit 2 keeps any colons in the value, so "@TAG: a:b" gives name TAG and value
                // "a:b".
                String[] directiveparts = line.split(":", 2);
                String varname = "";
                String varval = "";

                if ( directiveparts.length >= 2) {
                    varname = directiveparts[0];
                    varval = directiveparts[1];
                } else {
                    varname = line;
                }

                varname = varname.trim();
                varval = varval.trim();

                // Names are case-insensitive, so "@fileformat" works.
                varname = varname.toUpperCase();

                if ( varname.equals("FILEFORMAT")) {
                    fileformatval = varval;
                } else if ( varname.equals("TAG") || varname.equals("TAGS")) {
                    // TAG or TAGS sets the tags for the following lines and may change partway
                    // through the file.
                    tagvallist = varval;
                } else {
                    // unknown directive
                    errormsg = String.format("Syntax error.  Unknown @ directive on line %d: '%s'.", line_num, varname, varname.length());
                    // An unknown directive stops parsing; the error is thrown after the loop.
                    break;
                }


                continue;
            }

            // A data line before any FILEFORMAT directive is an error.
            if ( fileformatval.equals("")) {
                errormsg = "Unknown file format for import data.  Should be json or simple text that whose first line starts with @FILEFORMAT:#.";
                break;
            }


            // turn escaped newlines into real ones
            line = line.replace("\\n  ", "\n");
            // The escaped newline with two spaces is replaced first, then with one, then bare, so
            // an escape with its following indent becomes one newline.
            line = line.replace("\\n ", "\n");
            line = line.replace("\\n", "\n");
            line = line.trim();



            // Builds the entry from the line using the current tags and file format.
            EntryObject eobj = makeNewEntryObjectFromSimpleLineImport(tagvallist, line, fileformatval);

            if ( eobj ==	null) {
                errormsg = String.format("Import error.  Failed to import line %d: '%s'.", line_num, line);
                break;
            }

            // skip duplicates of existing items
            if (isObjSimpleImportDuplicate(eobj, false /* only match against live elements */)) {
                // A duplicate of a live entry is counted and skipped.
                if ( resultsum != null)
                    resultsum.inc_duplicate();

                continue;
            }


            // undelete a deleted duplicate instead of adding a new object
            EntryObject dupemerge_obj = undeleteFirstObjSimpleImportDuplicate(eobj);
            // A deleted duplicate is undeleted and used instead of adding a new entry.
            if ( dupemerge_obj != null ) {
                eobj = dupemerge_obj;
            } else {
                entryObjectList_internal.add(eobj);
            }





            // Guid and timestamps are ensured on both new and undeleted entries.
            eobj.createUniqueGuidIfNeeded();

            eobj.fixupTimestampsIfNeeeded();



            // Undeleted entries are counted as added as well.
            if ( resultsum != null) {
                resultsum.inc_added();
            }


        }
        // On error the exception is thrown after the loop, so entries added before the error stay
        // in the list.
        if ( !errormsg.equals("")) {
            throw new Exception("Error parsing import file: " + errormsg);
        }


        // Everything is marked dirty so it is saved and rebuilt.
        set_dirty_all("after simple import",  true);

        return true;

    }


    public boolean isObjSimpleImportDuplicate(EntryObject tempobj, boolean include_deleted) {
        // Only live entries are compared unless include_deleted is set.
        for ( EntryObject eobj  : entryObjectList_internal ) {



            if ( !include_deleted && eobj.get_isdeleted())
              continue;

            if ( eobj.isSimpleImportDuplicateOfUs(tempobj))
                return true;
        }
        return false;
    }

    public EntryObject undeleteFirstObjSimpleImportDuplicate(EntryObject tempobj) {
        // The first duplicate that is deleted is undeleted and returned, and live duplicates are
        // passed over; returns null if no deleted duplicate exists.
        for ( EntryObject eobj  : entryObjectList_internal ) {
            if ( !eobj.isSimpleImportDuplicateOfUs(tempobj))
              continue;

            if ( eobj.get_isdeleted()) {
                eobj.unVirtualDelete();
                return eobj;
            }
        }
        return null;
    }

    @Override
    public void doEmptyTrashAndCompact() {
        // Culls every deleted entry whatever its age and shows how many were removed.
        showToast(String.format("Compacting complete. Removed %d previously deleted items.", cullVirtuallyDeletedEntries(true)));
    }

    @Override
    public void viewFileStatistics() {
        String msg = "File: " + get_manager_absfilename() + "\n\n";
        // The size is shown in units of 1000 bytes.
        msg += String.format("File size on disk: %dk.\n", calcDataFileSize() / 1000L);
        msg += "\n";
        msg += String.format("Node count: %d.\n", entryObjectList_internal.size());
        int countdeleted = countDeleted();
        // The deleted count is shown only when it is above zero.
        if ( countdeleted > 0)
            msg += String.format("  Deleted nodes: %d (Empty Trash from tool menu to permanently remove).\n", countdeleted);
        showSimpleDialog("Data file statistics", msg);
    }

    long calcDataFileSize() {
        // save first so the size on disk is current
        saveDataToDefaultFile_ifDirty();
        return CbUtils.calcFileSize(get_manager_absfilename());
    }

    public void updateBulkCheckForEntryObject(EntryObject eobj, View view) {
        // Queues a delayed rebuild and marks the data dirty.
        queueRebuildRefreshDelayed();
        set_dirty_data("bulkCheckToggle", true);
    }

    public void clearBulkCheckboxes() {
        // Unchecks every entry, deleted ones included.
        for ( EntryObject eobj : entryObjectList_internal) {
            eobj.set_isBulkChecked(false);
        }
    }

    /**
     * Empty hook for object changes.
     */
    public void objectChangesMayNeedRebuildOrVisibilityChange(EntryObject eobj, String reason) {
    }
}
