/*
 * Core engine of a data-keeping Android app. Subclasses supply the entry data through hook
 * methods, while this class handles file persistence, lifecycle glue, sync, notifications and
 * small UI helpers. init wires up context, preferences, the timer manager and a delayed saver. The
 * activity then drives preMainViewSetup, restoreState/loadFromBundle and postMainPageSetup, and
 * lifecycle calls funnel into appPauseStateChanges, which saves dirty data and starts a sync
 * export or import. Data is one JSON object, written by saveDataToStream_syncd through a
 * temp-file-then-rename step and read by loadDataFromStream_syncd, both under the same lock, with
 * subclass hooks at fixed points. The same class also runs headless for alarms and widgets, where
 * isMainAppVsWidget is false and the manager is read-only.
 */
package com.quabevan.codybones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Abstract base that concrete apps extend. They must supply makePreferenceHelper and
 * makeEntryManager, and may override the empty hook methods to add their own JSON content, rebuild
 * steps and import logic.
 */
public abstract class EntryManager {

    //   this class handles the core of the program

    static final String DEF_SyncPathPrefix = "sync";
    /**
     * Size bound handed to EmUserLog; init passes half of it (25000) as the second size argument.
     */
    static final long DEF_UserLog_FileSizeLimit = 50000;
    static final boolean DEF_UserLogClearOnCreate = true;
    /**
     * One hour in milliseconds: 1000*3600 = 3,600,000.
     */
    static final long DEF_MinTimeBetweenAutoTimerSave = 1000*3600;
    /**
     * Three seconds, given for both timing arguments of the EmDelayer that runs save-if-dirty
     * after data changes.
     */
    static final long DEF_dirtySaveDelayerDelayMs = 3*1000;
    /**
     * Character cap for notificationtext. truncateNotificationTextIfTooLong cuts longer text back
     * to the end of a whole item.
     */
    static final int DEF_MaxNotificationTextLength = 1024;
    /**
     * Delay in ms for the one-shot Timer in queueDelayedSaveAndPushIfDirty. Unlike its neighbours
     * it is an instance field, so a subclass can change it.
     */
    int DEF_SaveTimerDelay = 5000;
    static final boolean DEF_WipeObjectContentsOnVirtualDelete = false;

    /**
     * Values compared against the sync mode preference. setupSyncHelperFromPreferences picks the
     * helper type from them, and any other value except disabled raises a fatal assertion.
     */
    static final String DEF_Option_Syncmode_Disabled = "disabled";
    static final String DEF_Option_Syncmode_Privatefolder = "privatefolder";
    static final String DEF_Option_Syncmode_Publicfolder = "publicfolder";
    static final String DEF_Option_Syncmode_DropboxApi = "dropboxapi";

    /**
     * Severity levels ordered so a larger number means more work. Callers combine two results with
     * Math.max or a greater-than test to keep the more severe one.
     */
    static final int DEF_ChangeCheckResponse_NoChange = 0;
    static final int DEF_ChangeCheckResponse_ViewsNeedRefresh = 1;
    static final int DEF_ChangeCheckResponse_MajorRebuild = 2;


    /**
     * Null when the manager runs from an alarm receiver, because processReceiveAlarmNotification
     * passes null. UI paths therefore guard with has_activity or get_activity checks.
     */
    CodyBonesActivity parent_activity;
    Context parent_context;
    EPageFragment pageFragment;
    CodyBonesPreferenceHelper prefhelper;
    Class alarmReceiverClass;
    Class widgetProviderClass;
    ETimerManager timermanager;
    String label;
    String notificationtext;
    boolean flag_dosavedata;
    /**
     * Together with dirty_data, this decides whether saveDataToDefaultFile_ifDirty writes
     * anything. init starts both as true, and updateAfterDefaultFileLoadOrSave clears both.
     */
    boolean dirty_structure;
    boolean dirty_data;
    /**
     * Holds the theme string last applied. Starting it empty lets update_visualtheme apply the
     * first theme without restarting the activity.
     */
    String visualtheme_previous;
    String visualtheme_current;
    /**
     * Written into every data file header, and taken back from a file only when a load replaces
     * existing data.
     */
    long autosync_lastfiledate;  //a time value that we track to use to indicate which progam written to file last, helps us decide on autosync


    EmDelayer dirtySaveDelayer;  //a delayer to make sure we don't save too often from multiple actions in timely fashion

    /**
     * Starts true and is flipped only inside appPauseStateChanges, which acts only when the
     * requested state differs from this one.
     */
    boolean isapppaused;
    boolean appisreadyfordisplay;


    //signatures of data files already processed by sync
    HashMap<String,String> filesighash;

    String manager_basename;    //use this to identify the program for file naming etc...
    String manager_basename_initialdata;


    EmSyncHelper synchelper;
    boolean isMainAppVsWidget;  //distinguish normal app from widget so we can disable most features

    /**
     * Kept in memory only: neither the save nor the load path in this class writes these maps to
     * the data file.
     */
    HashMap<String,Integer> userDataHash_int;
    HashMap<String,String> userDataHash_string;


    EmUserLog userlog;

    /**
     * One-shot timer replaced on every queueDelayedSaveAndPushIfDirty call, so only the latest
     * scheduled save runs.
     */
    Timer delayedSaveTimer = null;
    /**
     * HTML fragment of dated history rows, newest first. It is saved and loaded with the data
     * file.
     */
    String historyLog = "";
    boolean flag_showHistoryLogAsTable = true;
    /**
     * Id of the download whose completion should trigger an import; -1 means none is queued.
     */
    long queuedImportDownloadId = -1;

    /**
     * Path and modification time of the last file loaded in replace mode. The widget change check
     * reloads the file when its date on disk gets newer.
     */
    String lastLoadedDatafile_Name = "";
    long lastLoadedDatafile_Date = 0;
    long lastSaveOrLoadDefaultDatafile_Date = 0;
    protected boolean secretAdminMode = false;


    /**
     * Compared in calc_needsExportRefresh: an export is due when the last export time is older
     * than the last save time.
     */
    long lastDefaultFileExportDate = 0;
    long lastDefaultFileSaveDate = 0;

    /**
     * Cached by calc_CurrentConnectivityStatus and read by calc_enable_autosync and
     * calc_connectivitystring, so they are only as fresh as the last refresh.
     */
    boolean connectivity_onbattery = false;
    boolean connectivity_onwifi = false;

    /**
     * A non-null value means the receiver is currently registered on the activity.
     * resetupSyncConnectivityReceivers and unregisterSyncConnectivityReceivers keep that pairing.
     */
    EmReceiverWifiConnection breceiver_wifi = null;
    EmReceiverPowerConnection breceiver_power = null;

    /**
     * Must run before any other instance method. parent_context is set before set_manager_basename
     * because that call reads a string resource, and prefhelper exists before the delayer is
     * built. The user log is created only in main-app mode and stays null otherwise. The delayer
     * captures get_activity() now, which is null in alarm runs. initFinishes is the subclass hook,
     * called last once every field is set.
     */
    public void init(Bundle savedInstanceState, String advlabel, CodyBonesActivity nparent_activity, Class nalarmReceiverClass, Context nparent_context, String manager_basename, boolean nisMainAppVsWidget) {
        label = advlabel;
        parent_activity = nparent_activity;
        parent_context = nparent_context;
        alarmReceiverClass=nalarmReceiverClass;
        set_manager_basename(manager_basename);

        if (nisMainAppVsWidget) {
            userlog = new EmUserLog(label+" "+get_manager_basename(),parent_activity,get_userlog_filename(),DEF_UserLog_FileSizeLimit,DEF_UserLog_FileSizeLimit/2,get_report_email(),savedInstanceState==null);
        }

        flag_dosavedata=true;
        dirty_structure=dirty_data=true;
        // Replaced a few lines below by set_isMainAppVsWidget with the real argument.
        isMainAppVsWidget=true;

        timermanager = new ETimerManager(this);
        visualtheme_current="";
        visualtheme_previous = visualtheme_current;
        notificationtext="";

        autosync_lastfiledate=0;

        prefhelper=makePreferenceHelper();
        prefhelper.init(get_context());

        isapppaused=true; //default know state
        appisreadyfordisplay=false; //false til onResume where ready

        set_isMainAppVsWidget(nisMainAppVsWidget);

        filesighash = new HashMap<String, String>();
        userDataHash_int = new HashMap<String, Integer>();
        userDataHash_string = new HashMap<String, String>();

        setup_dirtySaveDelayer();

        initFinishes();
    }

    public void showToast(String themsg) {
        Toast toast = Toast.makeText(get_context(), themsg, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToastStatic(Activity activity, String themsg) {
        Toast toast = Toast.makeText(activity, themsg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Toasts must be created on the main thread; this lets timer and background code, such as
     * throwFatalAssertionError, show one. An activity is required.
     */
    public void showToastOnUiThread(final String msg) {
        get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(get_context(), msg, Toast.LENGTH_LONG);
                toast.show();
            }});
    }


    /**
     * Logged at error level like logError; only the text prefix differs, and every line carries
     * the process id.
     */
    public static void logMessage(String msg) {
        Log.e("codybones",get_processIdPrefix() + "LOG MESSAGE: " + msg );
    }


    public static void logDebug(String msg) {
        Log.d("codybones", get_processIdPrefix() + "DEBUG: " + msg);
    }

    public static void logError(String msg) {
        Log.e("codybones",get_processIdPrefix() + "ERROR MESSAGE: " + msg );
    }

    /**
     * logTrace and logTrace2 discard their argument, so calling them costs only the string
     * building at the call site.
     */
    public static void logTrace(String msg) {
    }

    public static void logTrace2(String msg) {
    }

    public static void logTimerMsg(String msg) {
        Log.e("codybones",get_processIdPrefix() + "++++TIMER MESSAGE++++: " + msg );
    }


    public static String get_processIdPrefix() {
        // Example for process id 1234: "[1234] ".
        return "[" +Integer.toString( android.os.Process.myPid()) + "] ";   //prefix log output with the process id
    }


    public CodyBonesActivity get_activity() {
        return parent_activity;
    }

    public Context get_context() {
        return parent_context;
    }

    /**
     * Needs an attached activity, so callers such as calc_CurrentConnectivityStatus work only
     * while one exists.
     */
    public Context get_application_context() {
        return get_activity().getApplicationContext();
    }

    public EPageFragment get_pagefragment() {
        return pageFragment;
    }

    public Class get_alarmReceiverClass() {
        return alarmReceiverClass;
    }



    public Resources get_resources() {
        return get_context().getResources();
    }


    public boolean has_activity() {
        return parent_activity!=null;
    }

    public boolean has_pagefragment() {
        return pageFragment!=null;
    }


    public Class get_WidgetProviderClass() {
        return widgetProviderClass;
    }

    public void set_prefFileName(String filename) {
        prefhelper.set_prefFileName(filename);
    }

    abstract public CodyBonesPreferenceHelper makePreferenceHelper();


    public CodyBonesPreferenceHelper get_prefhelper() {
        return prefhelper;
    }


    //so we can fall apart more elegantly when no activity
    public Class get_MainActivityClassFallback() {
        return CodyBonesMainActivity.class;
    }

    public void set_isMainAppVsWidget(boolean nisMainAppVsWidget) {
        isMainAppVsWidget=nisMainAppVsWidget;
    }

    public boolean get_isMainAppVsWidget() {
        return isMainAppVsWidget;
    }


    /**
     * Read-only is the widget/alarm mode. Saving, sync helper creation and connectivity receivers
     * are all skipped while this is true.
     */
    public boolean get_isReadOnly() {
        return (isMainAppVsWidget==false);
    }


    /**
     * Returns null in widget mode. The cast assumes the main app's activity is a
     * CodyBonesMainActivity.
     */
    public CodyBonesMainActivity get_mainActivity() {
        if( get_isMainAppVsWidget() == false ) {
            return null;
        }
        return (CodyBonesMainActivity)parent_activity;
    }


    /**
     * Does nothing without an activity or in widget mode, so shared code paths can call it
     * unconditionally.
     */
    public void refreshMainDisplay(boolean ifEnoughTimeElapsed) {
        if( get_activity() == null ) {
            return;
        }
        if( get_isMainAppVsWidget() == false ) {
            return;
        }

        get_mainActivity().refreshMainDisplay(ifEnoughTimeElapsed);
    }


    public void postInit() {
    }


    /**
     * Lowercases with the default locale; no trimming or splitting is done.
     */
    public static String normalizeTagstring(String mytagstring) {
        String normalizedtags = mytagstring.toLowerCase();
        return normalizedtags;
    }


    //take raw entered label and adjust- for example now capitalize first letter
    public static String normalizeLabel(String rawval) {
        // Capitalises the first character after each space character and lowercases the rest.
        // Example "hello WORLD": 'h' becomes 'H' and "ello" stays lowercase. The space re-arms
        // capitalize and is appended unchanged. 'W' is title-cased and "ORLD" becomes "orld",
        // giving "Hello World".
        final StringBuilder result = new StringBuilder();
        boolean capitalize = true;
        for (final char ch : rawval.toCharArray()) {
            if (Character.isSpaceChar(ch)) {
                capitalize = true;
            } else if (capitalize) {
                capitalize = false;
                result.append(Character.toTitleCase(ch));
                continue;
            }
            result.append(Character.toLowerCase(ch));
        }
        return result.toString();
    }


    //
    //      BEGIN SECTION - basename and related
    //

    public void set_manager_basename(String nbname) {
        // The initial-data name is derived here once, so a later basename change must go through
        // this setter. It reads a string resource, so a context must already be set.
        manager_basename = nbname;
        manager_basename_initialdata=manager_basename+get_rstring(R.string.fileSuffix_initialdata);
    }

    public String get_manager_basename() {
        return manager_basename;
    }

    /**
     * Name of the data file used by the older naming scheme. It ignores the basename, so every
     * manager shares it. loadDataFromDefaultFile falls back to it and saveDataToDefaultFile
     * removes it.
     */
    public String get_manager_basefilename_old() {
        return "entrymanager" + get_manager_datafileextension();
    }

    public String get_manager_basename_initialdata() {
        return manager_basename_initialdata;
    }

    public String get_manager_datafileextension() {
        return get_rstring(R.string.fileExtension_json);
    }

    /**
     * Layout is <basename>_data<ext>. The dated export variant below inserts "_" and the formatted
     * time before the extension.
     */
    public String get_manager_basefilename() {
        return get_manager_basename()+"_data" + get_manager_datafileextension();
    }

    public String get_manager_basefilename_withdate() {
        return get_manager_basename()+"_data_" + get_currentdatetimestring_forfilename() + get_manager_datafileextension();
    }


    public String get_manager_basefilename_initialdata() {
        return get_manager_basename_initialdata() + get_manager_datafileextension();
    }

    /**
     * App-private internal storage, which holds the default data file, the fired-alarm id list and
     * the user log.
     */
    public String get_manager_appfiledir() {
        return get_context().getFilesDir().getAbsolutePath();
    }


    //only works if config allows
    public String get_manager_publicappfiledir() {
        // Resolves to <public Downloads dir>/<basename>. The public sync folder is a "sync"
        // subfolder of it.
        return get_environment_directory_documents()+File.separator+get_manager_basename();
    }

    public String get_environment_directory_documents() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public String get_manager_fileAssetBaseDataFilePath() {
        return get_rstring(R.string.fileAssetBaseDataFilePath);
    }


    public String get_manager_absfilename() {
        return get_manager_appfiledir() + File.separator + get_manager_basefilename();
    }


    public String get_manager_absfilename_old() {
        return get_manager_appfiledir() + File.separator + get_manager_basefilename_old();
    }


    public String get_manager_assetfilepath_initialdata() {
        return get_manager_fileAssetBaseDataFilePath() + File.separator + get_manager_basefilename_initialdata();
    }

    public String get_SuggestedSaveFileNameFromDir(String dir) {
        return dir + File.separator + get_manager_basefilename_withdate();
    }


    /**
     * File in which the timer manager keeps ids of alarms that already fired; follow-up alarm runs
     * read it back.
     */
    public String get_manager_absPreviouslyAlarmedGuidListFilename() {
        return get_manager_appfiledir()+File.separator+get_manager_basename()+"_palarms"+get_manager_datafileextension();
    }

    public void set_flag_dosavedata(boolean newval) {
        flag_dosavedata=newval;
    }

    public boolean get_flag_dosavedata() {
        return flag_dosavedata;
    }

    public String get_rstring(int resid) {
        return get_resources().getString(resid);
    }


    public boolean get_rbool(int resid) {
        return get_resources().getBoolean(resid);
    }

    public int get_rint(int resid) {
        return get_resources().getInteger(resid);
    }

    public String[] get_rstringarray(int resid) {
        return get_resources().getStringArray(resid);
    }


    /**
     * Written to every data file header. loadDataFromStream_syncd treats an absent value as 0 and
     * reads the processed-file hash only from version 6 on.
     */
    public int get_codybonesFileVersion() {
        return get_resources().getInteger(R.integer.codybonesFileVersion);
    }


    public ETimerManager get_timermanager() {
        return timermanager;
    }

    public void set_alarmReceiverClass(Class nalarmReceiverClass) {
        alarmReceiverClass=nalarmReceiverClass;
    }

    public void registerGBuilderStreamAdapters(GsonBuilder gbuilder) {
    }

    public void set_pageFragment(EPageFragment npageFragment) {
        pageFragment=npageFragment;
    }


    public void set_WidgetProviderClass(Class nwidgetProviderClass) {
        widgetProviderClass=nwidgetProviderClass;
    }

    /**
     * Receives the widget provider name carried in the alarm bundle, which is an empty string when
     * the bundle lacked the key.
     */
    void set_WidgetProviderClassByName(String nwidgetProviderClassName) {
        Class widgetClass = ETimerManager.findClassByName(nwidgetProviderClassName);
        set_WidgetProviderClass(widgetClass);
    }



    public String get_lastLoadedDatafile_Name() {
        return lastLoadedDatafile_Name;
    }


    public Class get_MainActivityClass() {
        //this may get called where no activity
        if( get_activity() == null) {
            return get_MainActivityClassFallback();
        }
        return get_activity().getClass();
    }


    public boolean get_dirty_any() {
        return dirty_structure || dirty_data;
    }

    public long get_autosync_lastfiledate() {
        return autosync_lastfiledate;
    }

    public void set_autosync_lastfiledate(long nautosync_lastfiledate) {
        autosync_lastfiledate=nautosync_lastfiledate;
    }

    public boolean get_appisreadyfordisplay() {
        return appisreadyfordisplay;
    }

    public void set_appisreadyfordisplay(boolean nset) {
        appisreadyfordisplay=nset;
    }


    /**
     * Appends Object.toString to the label passed to init, so separate manager instances can be
     * told apart in logs.
     */
    public String get_label() {
        return label+": "+toString();
    }


    String get_report_email() {
        return get_rstring(R.string.program_report_email);
    }


    /**
     * Each dirty setter logs its caller tag, so the log shows which path marked or cleared the
     * data.
     */
    public void set_dirty_structure(String entry, boolean val) {
        logMessage("CALLED set_dirty_structure: "+Boolean.toString(val) + " from "+entry);
        dirty_structure=val;
    }

    public void set_dirty_data(String entry, boolean val) {
        logMessage("CALLED set_dirty_data: "+Boolean.toString(val) + " from "+entry);
        dirty_data=val;
    }

    public void set_dirty_all(String entry, boolean val) {
        logMessage("CALLED set_dirty_all: "+Boolean.toString(val) + " from "+entry);
        dirty_structure=val;
        dirty_data=val;
    }



    public void forceRebuildMenu() {
        if( has_activity() ==true ) {
            get_activity().forceRebuildMenu();
        }
    }


    /**
     * Puts nothing into the Bundle and reports success; state survives through the data file and
     * onSaveInstanceState instead.
     */
    public boolean saveToBundle(Bundle toBundle) {
        logMessage("Ignoring standard saveToBundle");
        return true;
    }


    public boolean loadFromBundle(Bundle frombundle) {
        // The data file is always loaded first. Instance fields then come from the bundle when one
        // exists, or otherwise from the persistent-state hook, which is empty in this class.
        logMessage("loading in standard loadFromBundle");

        loadLastSettings();

        if( frombundle != null ) {
            onRestoreInstanceState(frombundle);
        } else {
            loadInstanceState_Persistant();
        }
        return true;
    }


    /**
     * Returns whether the saved file was loaded. When it was not, the bundled initial-data asset
     * is loaded instead, but the return value still reports false.
     */
    public boolean loadLastSettings(){
        boolean retval = loadDataFromDefaultFile(false);
        if( retval == false ) {
            createInitialDataNoPreviousFound();
        }
        return retval;
    }

    public boolean createInitialDataNoPreviousFound() {
        //take the initial data asset so we have something to move forward with
        boolean retval=false;
        try {
            retval = loadDataFromAssetPath(get_manager_assetfilepath_initialdata(), true, false);
            logMessage("Codybones: return from load data from asset.");
            // Marking everything dirty makes the next save-if-dirty write the asset data out as
            // the user's own file. It is set even when the asset load returned false.
            set_dirty_all("createInitialDataNoPreviousFound", true);
        } catch (Exception ex) {
            showToast(ex.toString());
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        return retval;
    }


    /**
     * Skipped entirely when saving is switched off or in read-only mode. Otherwise persistent
     * instance state is saved first, then the data file only if a dirty flag is set.
     */
    public void saveStateIfDirty(Bundle tobundleornull) {
        logMessage("In emanager - saveState");
        if( get_flag_dosavedata() == false ) {
            return;
        }

        if( get_isReadOnly() == true ) {
            return;
        }

        saveInstanceState_Persistant();
        saveDataToDefaultFile_ifDirty();
    }



    public void restoreState(Bundle frombundle) {
        logMessage("In emanager - restoreState");
        loadFromBundle(frombundle);
    }




    /**
     * Keys come from string resources and must match those read in onRestoreInstanceState.
     * Subclasses add their own keys through onSaveInstanceState_Other.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(get_rstring(R.string.serializeVarName_notificationtext), notificationtext);
        outState.putBoolean(get_rstring(R.string.serializeVarName_secretAdminMode), secretAdminMode);
        outState.putLong(get_rstring(R.string.serializeVarName_autosync_lastfiledate), autosync_lastfiledate);
        outState.putLong(get_rstring(R.string.serializeVarName_lastDefaultFileSaveDate), lastDefaultFileSaveDate);
        outState.putLong(get_rstring(R.string.serializeVarName_lastDefaultFileExportDate), lastDefaultFileExportDate);


        onSaveInstanceState_Other(outState);
        saveInstanceState_Persistant();
    }

    public void onSaveInstanceState_Other(Bundle outState) {
    }



    /**
     * Bundle getters return false or 0 for absent keys, so a bundle without these entries resets
     * the flag and dates rather than keeping them.
     */
    public void onRestoreInstanceState( Bundle savedInstanceState) {
        notificationtext = savedInstanceState.getString(get_rstring(R.string.serializeVarName_notificationtext));
        secretAdminMode = savedInstanceState.getBoolean(get_rstring(R.string.serializeVarName_secretAdminMode));
        autosync_lastfiledate = savedInstanceState.getLong(get_rstring(R.string.serializeVarName_autosync_lastfiledate));
        lastDefaultFileSaveDate = savedInstanceState.getLong(get_rstring(R.string.serializeVarName_lastDefaultFileSaveDate));
        lastDefaultFileExportDate = savedInstanceState.getLong(get_rstring(R.string.serializeVarName_lastDefaultFileExportDate));
        onRestoreInstanceState_Other(savedInstanceState);
        informFrontPanelOfRestoredState();
    }

    public void onRestoreInstanceState_Other( Bundle savedInstanceState) {
    }

    /**
     * Unpausing here means the onResume call that follows usually finds the state unchanged.
     */
    public void onStart() {
        logMessage("In emanager - onStart");

        appPauseStateChanges(false,false);
        adjustDisplayBasedOnMode();
    }


    public void onPause() {
        logMessage("In emanager - onPause");
        appPauseStateChanges(true,false);
    }

    /**
     * appPauseStateChanges returns true only if the manager was still paused. After onPause then
     * onResume it was, so views refresh. After onStop, onStart has already unpaused it, so nothing
     * refreshes here. Every posted system notification is cleared, and the sync helper is
     * initialised only now that display is ready.
     */
    public void onResume() {
        logMessage("In emanager - onResume");
        if( appPauseStateChanges(false,false)==true ) {
            forceVisibleViewsRefreshData();
        }
        cancelAllAndroidAlarmNotifications(get_context());
        set_appisreadyfordisplay(true);
        if( synchelper != null ) {
            synchelper.init();
        }
    }


    public void onStop() {
        logMessage("In emanager - onStop");
        // Same transition as onPause.
        appPauseStateChanges(true,true);
    }

    public void OnMaybeUnPause() {
        logMessage("In emanager - OnMaybeUnPause");
    }


    public void OnCreateFinishes() {
        logMessage("In emanager - OnCreateFinishes");
        // Runs the doneUnbundle hook, which is empty in this class.
        doneUnbundle();
    }


    public void informFrontPanelOfRestoredState() {
        if( has_pagefragment()==true ) {
            get_pagefragment().informAboutRestoredState();
        }
        hideShowNotificationArea();
    }




    public void update_lastDefaultFileExportDate() {
        // Times come from ETimerManager.get_nowtime and are compared only with each other in
        // calc_needsExportRefresh.
        lastDefaultFileExportDate=ETimerManager.get_nowtime();
    }


    public void update_lastSaveDefaultDatafile_Date() {
        lastDefaultFileSaveDate=ETimerManager.get_nowtime();
    }

    /**
     * Synchronized on this, the same monitor get_saveloadSynchronizationObject returns, so the
     * nested stream save re-enters it. Dirty state is captured before writing, because
     * updateAfterDefaultFileLoadOrSave clears it afterwards. The autosync export receives that
     * earlier value and runs before the flags are cleared.
     */
    public synchronized boolean saveDataToDefaultFile() {
        String mytargetfile = get_manager_absfilename();
        boolean beforedirty = get_dirty_any();

        boolean retval = saveDataToFile(mytargetfile);
        if( retval == true ) {
            update_lastSaveDefaultDatafile_Date();

            if( synchelper != null && calc_enable_autosync() == true ) {
                synchelper.autoSyncExportOnFileChange(mytargetfile,beforedirty);
            }

            updateAfterDefaultFileLoadOrSave();

            //remove the datafile of the older naming scheme
            if( get_manager_absfilename() != get_manager_absfilename_old() ) {
                if (doesFileExist(get_manager_absfilename_old()) == true) {
                    new File(get_manager_absfilename_old()).delete();
                }
            }
        }
        return retval;

    }


    /**
     * Tries the current file name first, and a success clears the dirty flags. Otherwise it tries
     * the old name and, if that loads, marks everything dirty so the next save writes the new name
     * and removes the old file. Any exception, including the RuntimeException loadDataFromFile
     * raises, becomes a toast and false.
     */
    public boolean loadDataFromDefaultFile(boolean keepExisting) {
        try {
        	boolean retval = loadDataFromFile(get_manager_absfilename(),true,keepExisting, false,null);
            if( retval == true ) {
                updateAfterDefaultFileLoadOrSave();
            } else {
                retval = loadDataFromFile(get_manager_absfilename_old(),true,keepExisting,false, null);
                if( retval == true ) {
                    set_dirty_all("loadDataFromDefaultFile_old", true);
                }
            }

            return retval;

        } catch (Exception ex) {
            showToast("Error loading file: "+ex.toString());
            return false;

        }

    }




    /**
     * Writes to <path><tmp ext> and checks the result is non-empty. It then moves the current file
     * to <path><bak ext> and renames the temp file into place. If that last rename fails, the
     * backup is renamed back. A FileNotFoundException, such as a missing directory or no
     * permission, gives a toast and false; other exceptions are rethrown. Widgets are refreshed
     * only on success.
     */
    public boolean saveDataToFile( String basefilepath ) {
        boolean saveretval=false;
        String saveFail="";
        FileOutputStream outputStream=null;

        String tmpfilename = basefilepath+get_rstring(R.string.fileExtension_tmp);
        String baktmpfilename = basefilepath+get_rstring(R.string.fileExtension_bak);

        File tmpfile = new File(tmpfilename);
        File bakfile = new File(baktmpfilename);
        File origfile= new File(basefilepath);

        try {

            if( tmpfile.exists() == true ) {
                tmpfile.delete();
            }
            outputStream = new FileOutputStream(tmpfilename); //will not append - will create new if not exist
            saveretval=saveDataToStream(outputStream);

            if( saveretval == false ) {
                saveFail = "Returned from saveDataToStream false.";
            } else {
                // Closing first puts the bytes on disk before the length check.
                // saveDataToStream_syncd has already closed the stream through its writer, and
                // closing a FileOutputStream again does nothing.
                outputStream.close();

                if (tmpfile.length() <= 0) {
                    saveretval = false;
                    saveFail = "Written file was empty.";
                }

            }

            if( saveretval == true ) {

                // The old backup is removed first because File.renameTo can fail when the target
                // already exists.
                if( bakfile.exists()==true ) {
                    bakfile.delete();
                }
                // The result is not checked: on a first save there is no original file to move.
                origfile.renameTo(bakfile);

                //now move new one into place
                boolean rename_ok = tmpfile.renameTo(origfile);
                if (rename_ok==false ) {
                    bakfile.renameTo(origfile);
                    saveFail = "Rename from '"+tmpfilename+"' failed.";
                    saveretval=false;
                }

            }

            if( saveretval == false ) {
                showToast("ERROR: Failed to save data to file '" + basefilepath + "' ("+saveFail+").");
            }



        } catch (FileNotFoundException fileExceptionBad)
        {
            showToast("ERROR: Failed to save data file -- probably do not have permission to save files to target directory ("+basefilepath+").");
            fileExceptionBad.printStackTrace();
        } catch( Exception ex ) {
            showToast("ERROR: Failed to save data to file '" + basefilepath + "': ("+ex.toString()+").");
            throw new RuntimeException(ex);

        } finally {

            //ensure no half written file is left behind
            if( tmpfile.exists() == true ) {
                // After a successful rename the temp file no longer exists, so this deletes only a
                // leftover from a failed attempt.
                tmpfile.delete();
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException exbastype) {
                    exbastype.printStackTrace();
                }
            }
        }

        if( saveretval == true ) {
            sendNotifyWidgetsToRefresh();
        }
        return saveretval;
    }

    /**
     * allowMissingFile chooses between returning false and throwing for an absent file. Input that
     * is not a JSON object is reopened and passed to the simple-import loader. This class's loader
     * throws, which lands in the generic catch and is rethrown as RuntimeException unless a
     * subclass overrides it. Only a replacing load (keepExisting false) records the path and date
     * that widget change checks use.
     */
    public boolean loadDataFromFile(String basefilepath, boolean allowMissingFile, boolean keepExisting, boolean isSimpleImport, EmImportResultSummary summaryreport) throws Exception {

        boolean retval = false;

        if( doesFileExist(basefilepath) == false) {
            if( allowMissingFile == false ) {
                throw new Exception("codybones exception: File '" + basefilepath + "' does not exist.");
            } else {
                return false;
            }
        }
        FileInputStream inputStream=null;
        try
        {
            inputStream = new FileInputStream (basefilepath);

            retval = loadDataFromStream(inputStream,keepExisting, isSimpleImport, summaryreport);

            if( retval == false ) {
                //not a regular data file, retry as a simple import file
                inputStream.close();
                inputStream = null;
                // The JSON attempt consumed the first stream, so the retry needs a fresh one from
                // the start of the file.
                inputStream = new FileInputStream (basefilepath);
                retval = loadSimpleImportDataFromStream(inputStream, summaryreport);

            }
        }  catch (FileNotFoundException fileExceptionBad)
        {
            if( allowMissingFile == false ) {
                throw new RuntimeException(fileExceptionBad);
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
            showToast(ex.toString());
            throw new RuntimeException(ex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exbasetype) {
                    exbasetype.printStackTrace();
                }
            }

        }

        if( retval == true && keepExisting == false ) {
            setLastLoadedFileInfo(basefilepath);
        }

        return retval;
    }


    /**
     * Like loadDataFromFile, but reads from the APK assets. An IOException, including a missing
     * asset, returns false when allowMissingFile is true. There is no simple-import retry and no
     * last-file tracking.
     */
    public boolean loadDataFromAssetPath( String path, boolean allowMissingFile, boolean keepExisting) throws Exception {
        boolean retval=false;
        InputStream inputStream=null;
        try
        {
            inputStream = get_context().getAssets().open(path);

            retval = loadDataFromStream(inputStream, keepExisting, false, null);

        }  catch (IOException fileExceptionBad)
        {
            if( allowMissingFile == false ) {
                throw new RuntimeException(fileExceptionBad);
            }
        } catch( Exception ex ) {
            showToast(ex.toString());
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exbasetype) {
                    exbasetype.printStackTrace();
                }
            }

        }
        return retval;
    }


    public boolean doesFileExist( String path ) {
        return (new File(path)).exists();
    }

    public boolean saveDataToStream(OutputStream targetstream) throws Exception {

        // The lock object can be overridden through get_saveloadSynchronizationObject. Loads and
        // change checks take the same object, so in this class they run one at a time with saves.
        synchronized (get_saveloadSynchronizationObject()) {
            return saveDataToStream_syncd(targetstream);
        }

    }


    public Object get_saveloadSynchronizationObject() {
        return this;
    }


    /**
     * Builds one JSON object in a fixed order. The header comes first (version, autosync time,
     * write time, device name), then the _Other hook, the processed-file hash, notification text
     * and history log, and finally the app hook. Closing the writer also closes targetstream. The
     * method returns true in every case; failures surface as exceptions.
     */
    public boolean saveDataToStream_syncd(OutputStream targetstream) throws Exception {
        boolean retval = true;

        OutputStreamWriter outputwriter = new OutputStreamWriter (targetstream);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        registerGBuilderStreamAdapters(gsonBuilder);
        Gson gson = gsonBuilder.create();

        JsonObject streamroot = new JsonObject();

        //stream header
        streamroot.addProperty(get_rstring(R.string.serializeVarName_codyBonesFileVersion), get_codybonesFileVersion());
        streamroot.addProperty(get_rstring(R.string.serializeVarName_autosync_lastfiledate), autosync_lastfiledate);
        streamroot.addProperty(get_rstring(R.string.serializeVarName_writedate), ETimerManager.get_nowtime());
        streamroot.addProperty(get_rstring(R.string.serializeVarName_devicename), get_devicename_nice());
        logMessage("Saved autosync_lastfiledate to file: " + ETimerManager.convertTimeToStringForLog(autosync_lastfiledate));

        saveDataToStream_syncd_Other(targetstream,gson,streamroot);

        JsonElement jsesh = syncProcessedFileHash_buildJsonElementForSave();
        streamroot.add(get_rstring(R.string.serializeVarName_synchelper_processedFileHash), jsesh);

        streamroot.addProperty(get_rstring(R.string.serializeVarName_notificationtext), notificationtext);

        streamroot.addProperty(get_rstring(R.string.serializeVarName_historyLog), historyLog);


        saveDataToStream_syncd_AppAddToJson(streamroot);


        gson.toJson(streamroot, JsonObject.class, outputwriter);

        outputwriter.flush();
        outputwriter.close();
        return retval;
    }


    public boolean loadDataFromStream(InputStream sourcestream, boolean keepExisting, boolean isSimpleImport, EmImportResultSummary summaryreport) throws Exception {

        synchronized (get_saveloadSynchronizationObject()) {
            return loadDataFromStream_syncd(sourcestream,keepExisting, isSimpleImport, summaryreport);
        }
    }


    /**
     * A replacing load (keepExisting false) clears internal data before parsing, so a false return
     * for unparsable input leaves the data already cleared. The autosync time and processed-file
     * hash are taken only on a replacing load. The device name only feeds the summary report, and
     * the notification text is read only when a summary report is passed. A successful read ends
     * by updating the notification area.
     */
    public boolean loadDataFromStream_syncd(InputStream sourcestream, boolean keepExisting, boolean isSimpleImport, EmImportResultSummary summaryreport) throws Exception {
        boolean retval=true;

        if( keepExisting == false ) {
            clearInternalDataBeforeLoad();
        }

        // Read as UTF-8. The writer in saveDataToStream_syncd uses the platform default charset,
        // which is UTF-8 on Android.
        InputStreamReader inputreader = new InputStreamReader(sourcestream,"UTF-8");

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        JsonObject data_jsonobj=null;
        // Any parse failure leaves data_jsonobj null, which becomes the false return below. That
        // false is what makes loadDataFromFile retry the input as a simple import.
        try {
            data_jsonobj = gson.fromJson(inputreader, JsonObject.class);
        } catch( Exception ex ) {
            // ignore
        }


        if( data_jsonobj == null ) {
            return false; // no exception for bad data, just return false
        }


        int loaded_version;
        JsonElement versionelement= data_jsonobj.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_codyBonesFileVersion));
        if( versionelement == null ) {
            // A file without the version entry counts as version 0.
            loaded_version=0;
        } else {
            loaded_version=versionelement.getAsInt();
        }

        data_jsonobj.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_writedate));


        JsonElement jsource = null;
        if( summaryreport != null ) {
            jsource = data_jsonobj.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_devicename));
            if (jsource != null) {
                summaryreport.set_sourcehint(jsource.getAsString());
            }
        }


        if( keepExisting == false ) {
            JsonElement jlastautosyncdatefile = data_jsonobj.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_autosync_lastfiledate));
            if (jlastautosyncdatefile != null) {
                set_autosync_lastfiledate(jlastautosyncdatefile.getAsLong());
                logMessage("LOADED autosync_lastfiledate from file: " + ETimerManager.convertTimeToStringForLog(get_autosync_lastfiledate()));
            }
        }


        loadDataFromStream_syncd_Other(sourcestream,keepExisting, isSimpleImport, summaryreport, loaded_version, data_jsonobj);


        // Parse problems in the hash are logged and skipped rather than failing the whole load.
        if( keepExisting == false && loaded_version >= 6 ) {
            JsonObject jsonsesh=null;
            try {
                jsonsesh = data_jsonobj.getAsJsonObject(get_rstring(R.string.serializeVarName_synchelper_processedFileHash));
                if( syncProcessedFileHash_loadFromJsonElement(jsonsesh) == false ) {
                    logError("failed to parse serializeVarName_synchelper_processedFileHash.");
                }
            } catch( Exception ex ) {
                logError("couldnt read json serializeVarName_synchelper_processedFileHash: " + ex.toString());
            }

        }


        loadDataFromStream_syncd_AppGetFromJson(data_jsonobj, keepExisting);


        if( summaryreport != null ) {
            JsonElement jnotificationtext = data_jsonobj.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_notificationtext));
            if (jnotificationtext != null) {
                notificationtext = jnotificationtext.getAsString();
            }
        }


        JsonElement jhistorylog = data_jsonobj.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_historyLog));
        if( jhistorylog != null ) {
            historyLog = jhistorylog.getAsString();
        }

        inputreader.close();

        hideShowNotificationArea();

        return retval;
    }


    JsonElement syncProcessedFileHash_buildJsonElementForSave() {
        // Serialises the processed sync file signatures with a plain Gson, so adapters registered
        // through registerGBuilderStreamAdapters do not apply.
        JsonElement jsesh = new Gson().toJsonTree(filesighash);
        ulogMessage("In syncProcessedFileHash_buildJsonElementForSave saving json : " + jsesh.toString());
        return jsesh;
    }


    boolean syncProcessedFileHash_loadFromJsonElement(JsonElement jsesh) {
        ulogMessage("In syncProcessedFileHash_loadFromJsonElement loadFromJsonElement.");
        // Cleared first and then replaced by a newly parsed HashMap. When parsing throws, the
        // cleared map remains and false is returned.
        filesighash.clear();
        try {
            filesighash = new Gson().fromJson(jsesh, HashMap.class);
            ulogMessage("In syncProcessedFileHash_loadFromJsonElement Read element count: " + Integer.toString(filesighash.size()));
            return true;
        } catch( Exception ex ) {
            ulogError("Error trying to parse json of processedFileHash: " + ex.toString());
            return false;
        }
    }


    /**
     * Deletes only the default data file, not the old-name file, backups or logs, and returns
     * File.delete's result. In-memory timer data is cleared even when the delete fails.
     */
    public boolean doDeleteDataFiles() {
        boolean retval;
        String mytargetfile = get_manager_absfilename();
        File myabfilename=new File(mytargetfile);
        retval = myabfilename.delete();
        clearData();
        return retval;
    }


    public void clearData() {
        timermanager.clearData();
    }



    public void confirmThenAct( String msg, String detailmsg, DialogInterface.OnClickListener dialogClickListener_ok, DialogInterface.OnClickListener dialogClickListener_cancel) {
        confirmThenActStatic(get_activity(),msg,detailmsg,dialogClickListener_ok,dialogClickListener_cancel);
    }

    public static void confirmThenActStatic(Activity callingactivity,  String msg, String detailmsg, DialogInterface.OnClickListener dialogClickListener_ok, DialogInterface.OnClickListener dialogClickListener_cancel) {

        AlertDialog.Builder builder = new AlertDialog.Builder(callingactivity);

        builder.setTitle(msg);
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setMessage(detailmsg);

        String targetString = callingactivity.getResources().getString(R.string.buttonYes);
        builder.setPositiveButton(targetString, dialogClickListener_ok);

        targetString = callingactivity.getResources().getString(R.string.buttonNo);
        builder.setNegativeButton(targetString, dialogClickListener_cancel);

        AlertDialog dialogTwo = builder.create();
        // The dialog cannot be dismissed by touching outside, so it ends through one of the two
        // buttons or back.
        dialogTwo.setCanceledOnTouchOutside(false);
        dialogTwo.show();
    }


    /**
     * The null listener still gives a working OK button, because AlertDialog dismisses itself when
     * one of its buttons is pressed.
     */
    public void showSimpleDialog( String msg, String detailmsg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(get_activity());

        builder.setTitle(msg);
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setMessage(detailmsg);

        DialogInterface.OnClickListener simpleclickListener_ok = null;

        String targetString = get_activity().getResources().getString(R.string.buttonOk);
        builder.setPositiveButton(targetString, simpleclickListener_ok);

        AlertDialog dialogTwo = builder.create();
        dialogTwo.setCanceledOnTouchOutside(true);
        dialogTwo.show();
    }



    public void recreateRestartActivity(boolean startActivityIntent) {

        if( has_activity() == true ) {
            get_activity().recreateRestartActivity(startActivityIntent);
        }
    }


    public void adjustDisplayBasedOnMode() {
        // Called from onStart: the options menu is rebuilt, then the subclass refresh hook runs.
        forceRebuildMenu();
        appSpecificDisplayRefresh();
    }

    public void appSpecificDisplayRefresh() {
    }


    public void update_visualtheme() {
        //STEP 1: if hasnt changed, skip
        visualtheme_current = prefhelper.get_option_visualtheme();
        if (visualtheme_current.equals(visualtheme_previous) ) {
            return;
        }

        // Without an activity nothing is applied, yet step 3 still records the new value as
        // applied.
        if( has_activity() == true ) {
            // The theme is set on the activity and the application. An already inflated UI keeps
            // its old look until the restart below recreates it.
            setVisualThemeForActivity(get_activity(),true);
            //STEP 2: restart the activity only if a previous theme was already applied and differs
            if (visualtheme_previous.equals("") || visualtheme_previous.equals(visualtheme_current)) {
                //first time theme is applied
            } else {
                get_activity().recreateRestartActivity(true);
            }
        }

        //STEP 3: remember the new setting
        visualtheme_previous = visualtheme_current;

    }

    public void addThemeResourceIdToIntent(Intent intent) {
        // Puts the current theme id under the "themeResourceId" extra, which
        // setThemeForActivityFromIntent reads back in the started activity.
        intent.putExtra("themeResourceId",getCurrentThemeResourceId());
    }


    public static void setThemeForActivityFromIntent(Activity activity, Intent intent) {
        // Without the key, the activity's theme is left as it is.
        if( intent.getExtras().containsKey("themeResourceId") ) {
            activity.setTheme( intent.getExtras().getInt("themeResourceId") );
        }
    }


    public int setVisualThemeForActivity(Activity useactivity, boolean includeApplication) {
        //defaults to program's current string
        return setVisualThemeForActivityFromString(useactivity,visualtheme_current, includeApplication);
    }


    public int getCurrentThemeResourceId() {
        return getCurrentThemeResourceIdFromString(visualtheme_current);
    }


    public static int setVisualThemeForActivityFromString(Activity useactivity, String cprefRawTheme, boolean includeApplication) {

        int themeresid = getCurrentThemeResourceIdFromString(cprefRawTheme);

        useactivity.setTheme(themeresid);

        if( includeApplication== true ) {
            useactivity.getApplication().setTheme(themeresid);
        }

        logMessage("Setting visual theme resource id to " + Integer.toString(themeresid) + " app? " + Boolean.toString(includeApplication));

        return themeresid;
    }


    /**
     * Maps the preference string to a style. "dark" gives the dark style; "light", an empty string
     * and any unknown value give the light one.
     */
    public static int getCurrentThemeResourceIdFromString(String cprefRawTheme) {
        int themeresid;

        //default
        themeresid = R.style.cbThemeHoloLight;

        if( cprefRawTheme.equals("light") ) {
            themeresid = R.style.cbThemeHoloLight;
        } else if( cprefRawTheme.equals("dark") ) {
            themeresid = R.style.cbThemeHoloDark;
        }
        return themeresid;
    }


    abstract public EntryManager makeEntryManager();


    public void preMainViewSetup() {
        // Preferences are loaded first because the rebuild check and theme update in
        // enforceInitialPreferences read the values just cached.
        cachePreferences();
        enforceInitialPreferences();
    }


    public void postMainPageSetup() {
        cacheActivityReferences();
    }

    protected void cacheActivityReferences() {
        // The fragment comes from the activity once its page is set up. With no activity it is
        // cleared, which turns every notification-area helper into a no-op.
        if( has_activity() == true ) {
            set_pageFragment(get_activity().get_pagefragment());
        } else {
            set_pageFragment(null);
        }
    }

    /**
     * Snapshots the four sync options, reloads all preferences, then compares. Any difference
     * rebuilds the sync helper and reports a major rebuild; e.g. switching from "disabled" to
     * "privatefolder" returns 2. With no difference, an existing but not-ready helper gets the
     * lighter refresh, but only once the app is displayable. Receivers are re-evaluated in every
     * case, since the same options decide whether they are needed.
     */
    public int cachePreferences() {
        int changeLevel;

        //remember sync related preferences so we can tell if they changed
        String cprefSyncMode_Pre = prefhelper.get_option_syncmode();
        Boolean cprefEnableAutoSyncPre = prefhelper.get_option_enable_autosync();
        Boolean cprefAutoSyncDisableBatteryPre = prefhelper.get_option_autosync_disable_battery();
        Boolean cpreAutoSyncDisableNonWifiPre = prefhelper.get_option_autosync_disable_nonwifi();

        changeLevel = cachePreferencesInnerLoad();

        if( cprefSyncMode_Pre.equals(prefhelper.get_option_syncmode()) == false
                || cprefEnableAutoSyncPre.booleanValue() != prefhelper.get_option_enable_autosync()
                || cprefAutoSyncDisableBatteryPre.booleanValue() != prefhelper.get_option_autosync_disable_battery()
                || cpreAutoSyncDisableNonWifiPre.booleanValue() != prefhelper.get_option_autosync_disable_nonwifi() ) {
            syncModeOrOptionChanges_Major();
            changeLevel = DEF_ChangeCheckResponse_MajorRebuild;
        } else if( (appisreadyfordisplay==true)
                && (synchelper != null)
                && (synchelper.get_isready()==false) ) {
            syncModeOrOptionChanges_Minor();
        }

        cachePreferences_Other();

        resetupSyncConnectivityReceivers();
        return changeLevel;
    }


    public int cachePreferencesInnerLoad() {
        // This base version only reloads values and always reports no change. Subclasses can
        // return a higher level.
        prefhelper.loadFromPreferences();

        return DEF_ChangeCheckResponse_NoChange;
    }


    public void syncModeOrOptionChanges_Major() {
        setupSyncHelperFromPreferences();
    }


    public void syncModeOrOptionChanges_Minor() {
        synchelper.onPreferenceChanges();
    }


    public void cachePreferences_Other() {
    }


    public void enforceInitialPreferences() {
        updateStuffAfterPreferencesUpdateCheckNeedsRebuild();
        update_visualtheme();
    }


    int updateStuffAfterPreferencesUpdateCheckNeedsRebuild() {
        return DEF_ChangeCheckResponse_NoChange;
    }


    public void syncCallbackResult(int resultcode) {
        synchelper.onSyncCallbackResult(resultcode);
    }

    /**
     * Example: rebuild false, cachePreferences returns 2 after a sync mode change, and the
     * subclass check returns 0. The max is 2, not NoChange, so a full rebuild is requested.
     * Everything is marked dirty and saved. In the writable app that save also triggers the widget
     * refresh that follows any successful file write.
     */
    public boolean refreshAfterPreferenceChange(boolean rebuild) {
        int changeLevel_prefs = cachePreferences();
        set_dirty_all("refreshAfterPreferenceChange",true);
        int changeLevel = updateStuffAfterPreferencesUpdateCheckNeedsRebuild();

        boolean requiresFullRebuild=false;
        if (rebuild == true || Math.max(changeLevel, changeLevel_prefs) != DEF_ChangeCheckResponse_NoChange) {
            requiresFullRebuild=true;
        }

        if(get_pagefragment() != null) {
            get_pagefragment().refreshAfterPreferenceChange(requiresFullRebuild);
        }

        update_visualtheme();
        refreshAfterPreferenceChange_Other();

        get_dirty_any();

        //now resave which will update listviews
        saveStateIfDirty(null);

        updateKeepScreenAwakePreference();

        return requiresFullRebuild;
    }

    public void refreshAfterPreferenceChange_Other() {
    }


    public void updateKeepScreenAwakePreference() {
        // Applies the keep-screen-on option to the current window, and does nothing unless an
        // activity with a window is attached.
        if( has_activity() == true && get_activity().getWindow() != null ) {
            if( prefhelper.get_option_keepScreenAwake() == true) {
                get_activity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                get_activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }



    public void nonCentralActivityFinalSetup() {
    }

    /**
     * Entry point for an alarm broadcast. It reads creation mode, widget class, notification index
     * and message type from the bundle with safe defaults, then re-initialises this manager
     * headless and loads data. Base mode starts with an empty list of fired alarms, follow-up mode
     * loads the stored list, and an unknown mode stops before anything is shown. A direct message
     * is then displayed, the next alarm scheduled and widgets refreshed.
     */
    public void processReceiveAlarmNotification(Class activity_mainclass, Class alarmReceiverClass, Context context, Bundle bundle) {

        ArrayList<String> previouslyAlarmedMomentIds = new ArrayList<String>();
        logTimerMsg("In processReceiveAlarmNotification - MEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEP.");
        String cbTimerCreationMode, cbTimerWidgetClassName, cbTimerMessageType;
        int cbtimerNotifyIndex;

        cbTimerCreationMode = "";
        if( bundle.containsKey( context.getString(R.string.bundleVarname_cbTimerCreationMode) ) ) {
            cbTimerCreationMode = bundle.getString(context.getString(R.string.bundleVarname_cbTimerCreationMode));
        }

        cbTimerWidgetClassName = "";
        if( bundle.containsKey( context.getString(R.string.bundleVarname_cbTimerWidgetClassName) ) ) {
            cbTimerWidgetClassName = bundle.getString(context.getString(R.string.bundleVarname_cbTimerWidgetClassName));
        }

        cbtimerNotifyIndex = 0;
        if( bundle.containsKey( context.getString(R.string.bundleVarname_cbTimerNotifyIndex) ) ) {
            cbtimerNotifyIndex = bundle.getInt(context.getString(R.string.bundleVarname_cbTimerNotifyIndex));
        }


        cbTimerMessageType = "";
        if( bundle.containsKey(context.getString(R.string.bundleVarname_cbTimerMessageType)) ) {
            cbTimerMessageType = bundle.getString(context.getString(R.string.bundleVarname_cbTimerMessageType));
        }
        logTimerMsg("processReceiveAlarmNotification creationmode = " + cbTimerCreationMode + " and messagetype = " + cbTimerMessageType);


        // Passing a null activity and false for main-app mode makes the manager read-only, so
        // save-if-dirty paths do nothing during this run.
        init(null,"processReceiveAlarmNotification",null,alarmReceiverClass,context,context.getResources().getString(R.string.program_datafilename),false);
        set_WidgetProviderClassByName(cbTimerWidgetClassName);

        simpleWidgetSetupLoadData();


        if( cbTimerCreationMode.equals(context.getString(R.string.bundleVarval_cbTimerCreationMode_Base)) ) {
            //default, do nothing special

        } else if( cbTimerCreationMode.equals(context.getString(R.string.bundleVarval_cbTimerCreationMode_Followup)) ) {
            //in followup mode, pick up the list of alarms that already went off
            get_timermanager().loadPreviouslyAlarmedGuidListFromFile(previouslyAlarmedMomentIds);

        } else {
            logTimerMsg("In processReceiveAlarmNotification - received UNKNOWN creationmode = " + cbTimerCreationMode );
            return;
        }


        if( cbTimerMessageType.equals(context.getString(R.string.bundleVarval_cbTimerMessageType_Direct)) ) {
            logTimerMsg("Got a direct message to display!");
            displayBundledAlarmNotificationNow(activity_mainclass,alarmReceiverClass,get_context(),bundle,true);
        }

        scheduleSubsequentAndroidAlarmFromOffline(activity_mainclass,cbTimerWidgetClassName,alarmReceiverClass,context,previouslyAlarmedMomentIds, cbtimerNotifyIndex);

        notifyWidgetsToRefresh(context,cbTimerWidgetClassName);
    }


    public static void displayBundledAlarmNotificationNow(Class activity_mainclass, Class alarmReceiverClass, Context context, Bundle bundle, boolean notifyWidgets){
        logTimerMsg("In displayBundledAlarmNotificationNow.");

        String messageString;
        // Absent or empty message and subject fall back to string resources: the default alarm
        // text and the program name. An absent index becomes 0.
        if (bundle.containsKey(context.getString(R.string.bundleVarname_cbTimerAlarmNotificationMessage))) {
            messageString= bundle.getString(context.getString(R.string.bundleVarname_cbTimerAlarmNotificationMessage));
        } else {
            messageString = "";
        }


        String subjectString;
        if (bundle.containsKey(context.getString(R.string.bundleVarname_cbTimerAlarmNotificationSubject))) {
            subjectString= bundle.getString(context.getString(R.string.bundleVarname_cbTimerAlarmNotificationSubject));
        } else {
            subjectString = "";
        }



        String widgetClassName = "";
        if (bundle.containsKey(context.getString(R.string.bundleVarname_cbTimerWidgetClassName))) {
            widgetClassName = bundle.getString(context.getString(R.string.bundleVarname_cbTimerWidgetClassName));
        }


        int notificationIndex = 0;
        if (bundle.containsKey(context.getString(R.string.bundleVarname_cbTimerNotifyIndex))) {
            notificationIndex = bundle.getInt(context.getString(R.string.bundleVarname_cbTimerNotifyIndex));
        }


        if( messageString.equals("") ) {
            messageString = context.getString(R.string.defaultAlarmNotificationString);
        }

        if( subjectString.equals("") ) {
            subjectString = context.getString(R.string.program_name);
        }

        displayBundledAlarmNotificationNow_Sendit(activity_mainclass,alarmReceiverClass,context, bundle, notifyWidgets,widgetClassName,subjectString,messageString, notificationIndex);
    }


    public static void displayBundledAlarmNotificationNow_Sendit(Class activity_mainclass, Class alarmReceiverClass, Context context, Bundle bundle, boolean notifyWidgets, String widgetClassName, String subjectString, String messageString, int notificationIndex){

        logMessage("-------------------------> In displayBundledAlarmNotificationNow_Sendit with " + messageString);

        // cancelAll removes every notification the app posted before the new one is shown. The
        // collapsed line shows the message with newlines turned into "... ", e.g. "line one\nline
        // two" becomes "line one... line two". BigTextStyle shows the full text when the
        // notification is expanded.
        Intent mainActivityIntent = new Intent(context, activity_mainclass);

        if( bundle != null ) {
            mainActivityIntent.putExtras(bundle);
        }

        //unique data so a new intent is not confused with a previous one
        mainActivityIntent.setData(Uri.withAppendedPath(Uri.parse("dummyuri://widget/id/"), String.valueOf(ETimerManager.get_nowtime())));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(activity_mainclass);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(mainActivityIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates its
        // extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        // Retrieve the notification manager service
        NotificationManager mNotificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationMgr.cancelAll();

        String singlelineMessage = messageString.replace("\n", "... ");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Channels exist from API 26 on. Lights, vibration and sound set here take effect only
        // when "appalerts" is first created; later calls with the same id do not change those
        // settings.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            NotificationChannel channel = new NotificationChannel("appalerts", "AppAlerts", NotificationManager.IMPORTANCE_HIGH);

            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // Patterns alternate off and on durations in ms, starting with a pause: wait 100,
            // vibrate 200, wait 300, and so on.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            addSoundForNotificationChannel(context,channel);
            mNotificationMgr.createNotificationChannel(channel);

        }


        Resources resources = context.getResources();

        builder.setContentIntent(pendingIntent)
                .setContentTitle(subjectString)
                .setContentText(singlelineMessage)

                .setSmallIcon(R.drawable.appicon)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.appicon))

                .setGroup(subjectString)  //use the subject as group

                .setChannelId("appalerts")
                .setAutoCancel(true)
        ;

        addSoundForNotification(builder, context);

        NotificationCompat.BigTextStyle bugtext = new NotificationCompat.BigTextStyle();
        bugtext.bigText(messageString);

        builder.setStyle(bugtext);


        Notification notification = builder.build();

        logMessage("In displayBundledAlarmNotificationNow displaying notification index = " + Integer.toString(notificationIndex) + "subject = "+subjectString+" and mesg = " + messageString);

        // Posting with the same notificationIndex replaces a notification that has that id.
        mNotificationMgr.notify(notificationIndex,notification);


        if( notifyWidgets == true ) {
            notifyWidgetsToRefresh(context,widgetClassName);
        }
    }




    /**
     * Acts only when the notificationSound resource is "default". It uses the default notification
     * sound, or the default ringtone when no notification sound is set. The pattern gives pause,
     * buzz, pause, buzz, pause, one second each.
     */
    public static void addSoundForNotification(NotificationCompat.Builder builder, Context context) {
        if( context.getString(R.string.notificationSound).equals("default") ) {
            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.FLAG_SHOW_LIGHTS | Notification.DEFAULT_VIBRATE);

            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if( notificationSound == null ) {
                notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

            }

            builder.setSound(notificationSound);

            long[] pattern = { 1000, 1000, 1000, 1000, 1000 };
            builder.setVibrate(pattern);

            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.FLAG_SHOW_LIGHTS | Notification.DEFAULT_VIBRATE);
        }

    }


    /**
     * Channel counterpart of addSoundForNotification. It changes the caller's red light colour to
     * gray and attaches the sound with notification-usage audio attributes.
     */
    public static void addSoundForNotificationChannel(Context context, NotificationChannel channel) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getString(R.string.notificationSound).equals("default") ) {
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if( notificationSound == null ) {
                notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

            }
            channel.setLightColor(Color.GRAY);
            channel.enableLights(true);

            channel.setSound(notificationSound, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build());
        }
    }

    //
    //  BEGIN MAIN TIMER / ANDROID ALARM EXECUTION OVERRIDABLES
    //

    public void scheduleSubsequentAndroidAlarmFromOffline(Class activity_mainclass, String cbTimerWidgetClassName, Class alarmReceiverClass, Context context, ArrayList<String> previouslyAlarmedMomentIds, int notificationindex) {

        logTimerMsg("In scheduleSubsequentAndroidAlarmFromOffline.");

        // The subclass hook runs before the timer manager schedules, so it can adjust data first.
        scheduleSubsequentAndroidAlarmFromOffline_Other();

        get_timermanager().scheduleOrDisplaySubsequent_OfflineAlarms(activity_mainclass,previouslyAlarmedMomentIds,notificationindex,true);
    }


    public void scheduleSubsequentAndroidAlarmFromOffline_Other() {
    }


    //
    //  END MAIN TIMER / ANDROID ALARM EXECUTION OVERRIDABLES
    //


    //
    //     BEGIN SECTION - user interface elements misc - notification area etc.
    //
    public void createInternalNotification(String messageString, String subjectString, TimerItemInterface entryObj) {
        // Internal notifications go into the in-app notification strip, not the system tray, and
        // always make the strip visible.
        addNotificationText(messageString,subjectString,entryObj,true);
    }



    public void clearNotificationText(boolean hide_notificationarea) {

        logMessage("Clearing notification text.");
        // Does nothing when the text is already empty, so the area is hidden only when text was
        // actually cleared.
        if( notificationtext.equals("") == false ) {
            notificationtext = "";
            updateNotificationTextview();
            if (hide_notificationarea == true) {
                hideNotificationArea();
            }
        }
    }


    public void addNotificationText(String messageString, String subjectString, TimerItemInterface entrystartcheck, boolean show_notificationarea) {

        // Items look like "<subject>..." and are joined by four spaces. An identical item already
        // present is left alone; otherwise earlier items for the same timer label are removed
        // first. Example: text "Tea: done..." plus subject "Tea: ready". The removal empties the
        // text, so the result is "    Tea: ready..." with its leading separator.
        String additiontext = subjectString+"...";
        if( notificationtext.equals("") == true ) {
            notificationtext = additiontext;
        } else if( notificationtext.contains(additiontext) == false ) {

            notificationtext = removeOldNotificationSubstring(additiontext,entrystartcheck);
            notificationtext += "    "+additiontext;
        }

        truncateNotificationTextIfTooLong();

        updateNotificationTextview();
        if( show_notificationarea == true ) {
            showNotificationArea();
        }

    }


    //removes any earlier notification for the same timer label from the notification text
    public String removeOldNotificationSubstring(String additiontext, TimerItemInterface entryobj) {
        String priorLabel = entryobj.get_timerDisplayLabel();
        // Prefixing "..." makes the first item look like the rest, so one regex matches any
        // "...<label>: <text without periods>...". Example: "Tea: done...    Eggs: boil..." with
        // label Tea becomes "...    Eggs: boil...". Cutting the leading dots gives "    Eggs:
        // boil...". A result of three characters or fewer holds only dots and returns empty.
        String instr = "..."+notificationtext;
        // Quoting makes labels containing regex characters, such as '+' or '(', match literally.
        String cleanlabel = Pattern.quote(priorLabel);
        String escapedRegex = "\\.\\.\\.[\\s]*"+cleanlabel+"[\\:]+[\\s]+[^\\.]*\\.\\.\\.";

        logMessage("Searching for regex: '"+escapedRegex+"' in '"+instr+".");
        instr = instr.replaceAll(escapedRegex,"...");
        logMessage("Done replace result1: '"+instr+"'.");

        if( instr.length() <= 3 ) {
            return "";
        }
        String firsthree = instr.substring(0,3);
        if( firsthree.equals("...") ) {
            instr = instr.substring(3);
        }
        logMessage("Done replace result2: '"+instr+"'.");

        return instr;
    }


    public void truncateNotificationTextIfTooLong() {

        // Walks back from index 1024 to the nearest '.', then past the whole run of dots, and
        // keeps everything before it plus "...". Example: if index 1024 falls inside "Eggs: boil"
        // after "Tea: done...", the text is cut after "Tea: done" and "..." is re-added. With no
        // '.' in the first 1025 characters, pos reaches -1 and the text becomes just "...".
        int notiftextlen = notificationtext.length();
        if( notiftextlen > DEF_MaxNotificationTextLength ) {
            //cut back to the end of the last complete item
            int pos = DEF_MaxNotificationTextLength;
            while( pos >= 0 && notificationtext.charAt(pos) != '.' ) {
                pos--;
            }
            while( pos >= 0 && notificationtext.charAt(pos) == '.' ) {
                pos--;
            }
            notificationtext = notificationtext.substring(0,pos+1)+"...";
        }
    }



    public void hideShowNotificationArea() {
        //hide if no text
        logMessage("DEBUG in hideShowNotificationArea");

        // Called after each load and state restore, so the strip matches whatever text was read
        // back.
        if( notificationtext.length() == 0) {
            hideNotificationArea();
        } else {
            showNotificationArea();
        }
    }

    public void hideNotificationArea() {
        logMessage("DEBUG in hideNotificationArea");
        // Without a page fragment or its view, as in widget and alarm runs or before the page
        // exists, these helpers return quietly.
        EPageFragment frg = get_pagefragment();
        if( frg== null ) {return;}
        View vw = frg.getView();
        if( vw == null ) { return; }

        LinearLayout liln = (LinearLayout)vw.findViewById(R.id.layout_notificationlayout);
        liln.setVisibility( View.GONE );
    }


    public void showNotificationArea() {
        logMessage("DEBUG in ShowNotificationArea");
        EPageFragment frg = get_pagefragment();
        if( frg== null ) {return;}
        View vw = frg.getView();
        if( vw == null ) { return; }

        logMessage("DEBUG in ShowNotificationArea 2");
        LinearLayout liln2 = (LinearLayout)vw.findViewById(R.id.layout_notificationlayout);
        if( liln2.getVisibility() != View.VISIBLE ) {
            liln2.setVisibility( View.VISIBLE );
        }
        updateNotificationTextview();


        // Listeners are attached each time the area is shown. setOnClickListener replaces the
        // previous listener, so they do not pile up. Text and strip both route to
        // clickNotificationText, and both close buttons clear the text and hide the strip.
        final EntryManager em = this;

        TextView tv = (TextView) vw.findViewById(R.id.textView_notification);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                em.clickNotificationText();
            }
        });

        liln2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                em.clickNotificationText();
            }
        });

        ImageButton closemsgbutton = (ImageButton)vw.findViewById(R.id.button_closenotification);
        closemsgbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                em.clearNotificationText(true);
            }
        });


        Button closemsgbutton2 = (Button)vw.findViewById(R.id.button_closenotification2);
        closemsgbutton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                em.clearNotificationText(true);
            }
        });


    }


    public void updateNotificationTextview() {
        EPageFragment frg = get_pagefragment();
        if( frg== null ) {return;}
        View vw = frg.getView();
        if( vw == null ) { return; }

        TextView tv = (TextView)vw.findViewById(R.id.textView_notification);
        tv.setText(notificationtext);
        // Selection is what lets a TextView with marquee ellipsizing scroll; the layout decides
        // whether that applies.
        tv.setSelected(true);
    }


    public void clickNotificationText() {
        // Hook for subclasses; the base class only logs.
        logMessage("clicked on notificationtext.");
    }



    public void updateAfterDefaultFileLoadOrSave() {
        // Runs after each successful default-file save or load. Clearing the flags here stops
        // save-if-dirty from writing the same data again.
        set_dirty_all("updateAfterDefaultFileLoadOrSave",false);
        lastSaveOrLoadDefaultDatafile_Date=ETimerManager.get_nowtime();
    }


    /**
     * Returns true only when a save happened and succeeded. Read-only mode and clean data both
     * give false.
     */
    public boolean saveDataToDefaultFile_ifDirty() {
        boolean retval = false;

        if( get_isReadOnly() == true ) {
            return false;
        }

        if( get_dirty_any() == true ) {
            retval = saveDataToDefaultFile();
        }


        return retval;
    }


    public static void cancelAllAndroidAlarmNotifications(Context ucontext) {
        // Clears every notification the app has posted; onResume calls it.
        NotificationManager nMgr = (NotificationManager) ucontext.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }


    public boolean get_secretAdminMode() {
        return secretAdminMode;
    }

    public void set_secretAdminMode(boolean n_secretAdminMode) {
        // The menu is rebuilt only when the value actually changes.
        boolean different = (n_secretAdminMode != secretAdminMode);

        secretAdminMode = n_secretAdminMode;
        if( different == true ) {
            forceRebuildMenu();
        }

    }



    /**
     * Copies in 1 KB chunks until read returns -1. The destination is overwritten, not appended.
     * The streams are closed in finally even when a read or write fails.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }


    public static void makePathIfNeeded(String pth) {
        File myFile = new File(pth);
        // mkdirs creates every missing parent folder. Its result is ignored, so an existing path
        // and an uncreatable one both pass silently.
        myFile.mkdirs();
    }

    /**
     * Never returns false. Success gives true; any failure is logged with descWhatDoing and
     * rethrown as RuntimeException.
     */
    public static boolean copyFileFromPaths(String srcPath, String dstPath, String descWhatDoing) {
        File src = new File(srcPath);
        File dst = new File(dstPath);
        try {
            copyFile(src,dst);
            return true;

        } catch (Exception ex) {

            logError("Error while trying to "+descWhatDoing+" from '" + srcPath + "' to '" + dstPath + "': " + ex.toString());
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }


    public void autoSyncExportNow(boolean dirty) {
        // Dirty state is read before the save, which clears it. With autosync on, the helper
        // exports only what it has pending. With autosync off, an export happens when data was
        // dirty or the last export predates the last save; otherwise it is skipped.
        boolean nowdirty = get_dirty_any();
        saveDataToDefaultFile_ifDirty();  //before export, make sure exportable copy is up to date

        if (synchelper != null) {

            if( calc_enable_autosync() == true ) {
                synchelper.autoSyncExportIfPending(dirty);
            } else if( nowdirty == true ) {
                ulogMessage("Exporting current file.");
                synchelper.autoSyncExport(dirty);
            } else if( calc_needsExportRefresh() == true ) {
                ulogMessage("Exporting current file.");
                synchelper.autoSyncExport(dirty);

            } else {
                ulogMessage("SKIPPING export of current file since it is not new.");

            }
        }

    }


    public void autoSyncImportNow(boolean dirty, boolean overridecheckbasedondate) {

        if (synchelper != null) {
            // Passes true as the first flag along with the caller's date-check override; without a
            // helper nothing happens.
            synchelper.autoSyncImportCheckAndPerform(true,overridecheckbasedondate,dirty);
        }

    }

    public void autoSyncDataFilesNow() {
        // Dirty state is read before anything saves. No helper or no connectivity ends the call
        // quietly. Autosync exports and then imports with the date check overridden. Manual sync
        // imports first, then exports and schedules a status report. It overrides the date check
        // only when there are no unsaved changes, so with unsaved edits it calls
        // autoSyncImportNow(true, false).
        boolean dirty = get_dirty_any();

        if( synchelper == null ) {
            return;
        }

        boolean connectivityavailabl = synchelper.checkConnectivityAndReconnectIfAppropriate(true);
        if( connectivityavailabl == false ) {
            return;
        }

        if( calc_enable_autosync() == false ) {
            showToast("Performing manual synchronization...");
        }

        if( calc_enable_autosync() == true ) {
            autoSyncExportNow(dirty);
            autoSyncImportNow(dirty,true);
        } else {
            autoSyncImportNow(dirty,!dirty);
            autoSyncExportNow(dirty);
            initiateCleverTimedSyncStatusReport();
        }
    }



    public boolean calc_needsExportRefresh() {
        // Without a helper the answer is true. Otherwise an export at 10:00 and a save at 10:05
        // give true, and equal times give false.
        if( synchelper == null ) {
            return true;
        }
        if( lastDefaultFileExportDate < lastDefaultFileSaveDate ) {
            ulogMessage("Returning true from calc_needsExportRefresh because lastDefaultFileExportDate = "+ETimerManager.convertTimeToStringForLog(lastDefaultFileExportDate)+" and lastDefaultFileSaveDate="+ETimerManager.convertTimeToStringForLog(lastDefaultFileSaveDate));
            return true;
        }
        ulogMessage("Returning false from calc_needsExportRefresh because lastDefaultFileExportDate = "+ETimerManager.convertTimeToStringForLog(lastDefaultFileExportDate)+" and lastDefaultFileSaveDate="+ETimerManager.convertTimeToStringForLog(lastDefaultFileSaveDate));
        return false;
    }


    public void initiateCleverTimedSyncStatusReport() {
        if( synchelper != null ) {
            synchelper.initiateCleverTimedSyncStatusReport();
        }
    }


    void setupSyncHelperFromPreferences() {

        //create a sync helper from preferences
        if( get_isReadOnly() == false && prefhelper.get_option_syncmode().equals( DEF_Option_Syncmode_Disabled )==false) {
            String prospective_location = get_manager_absfilename();
            calc_CurrentConnectivityStatus();
            logMessage("Setting up synchelper and autosync = "+ Boolean.toString(calc_enable_autosync()));
            if( synchelper != null ) {
                synchelper.releaseAllBeforeKill();
            }
            if( prefhelper.get_option_syncmode().equals(DEF_Option_Syncmode_Publicfolder) ) {
                synchelper = new EmSyncHelper_FileObserver(this,filesighash, prospective_location,calc_enable_autosync(), get_syncpath_public());
            } else if( prefhelper.get_option_syncmode().equals(DEF_Option_Syncmode_Privatefolder) ) {
                synchelper = new EmSyncHelper_FileObserver(this,filesighash, prospective_location,calc_enable_autosync(), get_syncpath_private());
            } else if( prefhelper.get_option_syncmode().equals(DEF_Option_Syncmode_DropboxApi) ) {
                synchelper = new EmSyncHelper_DropboxApi(this,filesighash,prospective_location,calc_enable_autosync());
            } else {
                throwFatalAssertionError("codybones Fatal error: unknown option_syncmode: '" +  prefhelper.get_option_syncmode()+"'.");
            }
            if( get_appisreadyfordisplay()==true ) {
                synchelper.init();
            }
        } else {
            if( synchelper != null ) {
                synchelper.releaseAllBeforeKill();
            }
            synchelper = null;
        }
        if( synchelper != null ) {
            synchelper.onPreferenceChanges();
        }
    }

    public String get_syncpath_public() {
        // Ends with a separator, e.g. <public Downloads>/B/sync/ for basename B. The private
        // variant uses internal storage the same way.
        return get_manager_publicappfiledir()+File.separator+DEF_SyncPathPrefix+File.separator;
    }

    public String get_syncpath_private() {
        return get_manager_appfiledir()+File.separator+DEF_SyncPathPrefix+File.separator;
    }




    public String get_devicename_nice() {

        // The option can be "." or " " to mean no name (empty), an empty string to use the device
        // fallback, or a name used as typed.
        String retval = prefhelper.get_option_devicename();

        //a single period or space means no device name
        if (retval.equals(".") || retval.equals(" ") ) {
            retval = "";
        } else {
            if( retval.equals("") ) {
                retval = getDeviceName_fallback();
            }
        }

        return retval;
    }

    public String getDeviceName_fallback() {

        // Avoids repeating the brand when the model already starts with it; the check is
        // case-sensitive. Example: manufacturer "acme" with model "acme x1" gives
        // normalizeLabel("acme x1") = "Acme X1". Model "X1 Pro" gives "Acme X1 Pro".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return normalizeLabel(model);
        } else {
            return normalizeLabel(manufacturer) + " " + model;
        }
    }



    public void changeSyncMode(String n_syncmode) {

        // The new mode is stored and persisted first, then the helper is rebuilt from it,
        // receivers are re-evaluated for the new options, and finally the menu is rebuilt.
        prefhelper.set_option_syncmode( n_syncmode );

        prefhelper.saveToPreferences_SyncMode();

        syncModeOrOptionChanges_Major();
        resetupSyncConnectivityReceivers();
        forceRebuildMenu();
    }

    public void reportFatalException(String advmsg, Exception ex) {

        // Reports the error by toast and dialog, then always rethrows it as RuntimeException, so
        // callers never continue past this call.
        ex.printStackTrace();

        showToast( "Fatal Error: Please report this error to support@reports.example - "+advmsg);

        showSimpleDialog("Fatal Error: Please report this error to support@reports.example", advmsg+": "+ex.toString());

        throw new RuntimeException(ex);

    }


    void setup_dirtySaveDelayer() {
        // The runnable re-checks dirtiness when it fires, so a change already saved by another
        // path costs nothing. The activity handed to the delayer is null in alarm runs.
        Runnable dowork = new Runnable() {
            @Override
            public void run() {
                //this will be called very soon after the data is changed
                logMessage("dirtySaveDelayer triggering dirtysavecheck.");
                saveDataToDefaultFile_ifDirty();
            }};

        dirtySaveDelayer = new EmDelayer(DEF_dirtySaveDelayerDelayMs, DEF_dirtySaveDelayerDelayMs, true, true, get_activity(), dowork );

        logMessage("SETTING UP dirtySaveDelayer.");

    }


    public void considerAutoSaveData(boolean out_of_norm) {
        logMessage("In considerAutoSaveData");

        // Read-only mode or clean data skip the delayer; otherwise a save is queued.
        if( get_isReadOnly() ) {
            return;
        }


        if (get_dirty_any() == false) {
            return;
        }

        dirtySaveDelayer.queueScheduleTimerTask(false);
    }


    public boolean calc_enable_autosync() {
        // Example: autosync on, disable-on-battery on and connectivity_onbattery true gives false,
        // even on wi-fi. The flags are cached, so call calc_CurrentConnectivityStatus first for a
        // fresh answer.
        if( prefhelper.get_option_enable_autosync() == false ) {
            return false;
        }
        if( prefhelper.get_option_autosync_disable_battery() == true && connectivity_onbattery == true ) {
            return false;
        }

        if( prefhelper.get_option_autosync_disable_nonwifi() == true && connectivity_onwifi == false ) {
            return false;
        }

        return true;
    }

    public void calc_CurrentConnectivityStatus() {
        // A null receiver with the sticky ACTION_BATTERY_CHANGED filter returns the last battery
        // broadcast without registering anything. Only USB and AC count as plugged. Any other
        // value, including the -1 default for a missing extra, counts as battery. Both service
        // lookups need an activity.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = get_application_context().registerReceiver(null, ifilter);

        // How are we charging?
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        if( usbCharge == false && acCharge == false ) {
            connectivity_onbattery = true;
        } else {
            connectivity_onbattery = false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) get_activity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            connectivity_onwifi = true;
        } else {
            connectivity_onwifi = false;
        }

        logMessage("On battery: "+Boolean.toString(connectivity_onbattery)+" On wifi: "+Boolean.toString(connectivity_onwifi));
    }


    public void autoSyncEnableMayDynamicallyChanges(boolean forceinit) {
        // Ignored while paused, since resuming refreshes connectivity. Example: prevstatus true,
        // then wi-fi drops with disable-on-non-wifi set. The recalculated value is false, a toast
        // reports it and the helper is rebuilt. forceinit skips the comparison and rebuilds
        // directly.
        if( get_isapppaused() == true ) {
            //dont bother if not even active
            logMessage("In autoSyncEnableMayDynamicallyChanges -- ignoring since we are paused.");
            return;
        }

        logMessage("In autoSyncEnableMayDynamicallyChanges -- recalculating.");
        boolean prevstatus = calc_enable_autosync();

        if( forceinit == false ) {

            calc_CurrentConnectivityStatus();

            if (prevstatus == calc_enable_autosync()) {
                return;
            }

            showAutoSyncStatus();
        }

        setupSyncHelperFromPreferences();
    }


    public void showAutoSyncStatus() {

        if( calc_enable_autosync() == true ) {
            showToast( "Autosync enabled: "+calc_connectivitystring()+".");
        } else {
            showToast( "Autosync disabled: "+calc_connectivitystring()+".");
        }
    }

    public String calc_connectivitystring() {

        // Example: on battery and without wi-fi gives "on battery power, no wi-fi connection".
        String retval="";

        if( connectivity_onbattery == true ) {
            retval += "on battery power";
        } else {
            retval += "powered by usb or charger";
        }

        if( connectivity_onwifi == true ) {
            retval += ", connected to wi-fi";
        } else {
            retval += ", no wi-fi connection";
        }

        return retval;
    }



    public String get_userlog_filename() {
        return get_manager_appfiledir()+File.separator+get_manager_basename()+"_log.txt";
    }



    public void resetupSyncConnectivityReceivers() {
        // Receivers are needed only in the writable main app, when autosync is on and depends on
        // power or wi-fi. The null checks keep the same receiver from being registered twice; in
        // every other case both are unregistered.
        if( get_isReadOnly()==false && get_isMainAppVsWidget() ) {
            //watch for power and network changes only when autosync depends on them
            if( prefhelper.get_option_enable_autosync()==true && ( prefhelper.get_option_autosync_disable_battery() == true||  prefhelper.get_option_autosync_disable_nonwifi()==true) ) {

                if (breceiver_wifi == null) {
                    logMessage("in resetupSyncConnectivityReceivers createing wifi receiver");
                    breceiver_wifi = new EmReceiverWifiConnection();
                    breceiver_wifi.setCodyBonesEntryManager(this);
                    IntentFilter mywifichangefilter = EmReceiverWifiConnection.buildIntentFilter();
                    get_activity().registerReceiver(breceiver_wifi, mywifichangefilter);
                }

                if (breceiver_power == null) {
                    logMessage("in resetupSyncConnectivityReceivers createing power receiver");
                    breceiver_power = new EmReceiverPowerConnection();
                    breceiver_power.setCodyBonesEntryManager(this);
                    IntentFilter mybattpowerfilter = EmReceiverPowerConnection.buildIntentFilter();
                    get_activity().registerReceiver(breceiver_power, mybattpowerfilter);
                }

            } else {
                unregisterSyncConnectivityReceivers();
            }

        }
    }

    public void unregisterSyncConnectivityReceivers() {

        // Both receivers were registered on the activity, so one must be attached. The fields are
        // nulled so a later resetup registers fresh receivers.
        logMessage("in unregisterSyncConnectivityReceivers");

        if( breceiver_wifi!=null ) {
            get_activity().unregisterReceiver(breceiver_wifi);
            breceiver_wifi = null;
        }

        if( breceiver_power!=null ) {
            get_activity().unregisterReceiver(breceiver_power);
            breceiver_power = null;
        }

    }




    //
    //   BEGIN userlog
    //

    public void viewUserLog() {
        if( userlog != null ) {
            userlog.launchViewActivity();
        }
    }


    public EmUserLog get_userlog() {
        return userlog;
    }


    public void addLineToUserLog(String msg, boolean add_date) {
        // Example result: "<now> - msg". The user log exists only when init ran in main-app mode.
        if( add_date == true ) {
            msg = ETimerManager.get_nowtime_asString()+" - "+msg;
        }
        userlog.addLine(msg);
    }



    /**
     * Forwards to the static logMessage; nothing reaches the EmUserLog file. The other ulog
     * methods below forward the same way.
     */
    public void ulogMessage(String msg) {
        logMessage(msg);
    }

    public void ulogMessage(String msg, boolean add_date) {
        if( add_date == true ) {
            msg = ETimerManager.get_nowtime_asString()+" - "+msg;
        }
        logMessage(msg);
    }


    public void ulogError(String msg) {
        logError(msg);
    }


    public void ulogDebug(String msg) {
        logDebug(msg);
    }

    public void ulogTimer(String msg) {
        logTimerMsg(msg);
    }

    //
    //   END userlog
    //




    public void save_userValue_int(String varname, int newval) {
        userDataHash_int.put(varname,Integer.valueOf(newval) );
    }

    public int load_userValue_int(String varname, int defval) {
        // Returns defval for a name never saved. Example: load_userValue_int("x", 7) gives 7 until
        // save_userValue_int("x", 3), then 3.
        int retval=defval;
        if( userDataHash_int.containsKey(varname) == true ) {
            retval = userDataHash_int.get(varname).intValue();
        }
        return retval;
    }


    void initForWidgetData(String prefFileName) {
        // Same sequence as simpleWidgetSetupLoadData, but a widget-specific preference file is set
        // first so the right preferences get cached.
        set_prefFileName(prefFileName);

        preMainViewSetup();
        restoreState(null);
        postMainPageSetup();
        nonCentralActivityFinalSetup();
    }

    /**
     * Empty in the base class; the delayed variant simply calls it.
     */
    public void queueRebuildRefresh() {
    }

    public void queueRebuildRefreshDelayed() {
        queueRebuildRefresh();
    }


    //smallest positive check interval among the entries, or -1 if none
    long calcNextWidgetShouldCheckIntervalForList( EntryObjectListA elist ) {

        long nextCheckIfDifferent, nextCheckInterval;

        // Example: entries reporting -1, 300 and 60 give 60. An empty list, or one where every
        // entry reports -1, gives -1. Zero counts as valid because the test is greater than -1.
        nextCheckIfDifferent = -1;

        for( EntryObject currentMCV : elist ) {

            nextCheckInterval = currentMCV.calcNextWidgetShouldCheckInterval();
            if( nextCheckInterval > -1 ) {

                if( (nextCheckInterval < nextCheckIfDifferent) || nextCheckIfDifferent == -1 ) {
                    nextCheckIfDifferent = nextCheckInterval;
                }
            }
        }

        return nextCheckIfDifferent;
    }


    public void queueDelayedSaveAndPushIfDirty() {

        // Each call cancels any pending timer and starts a new one, so a burst of calls yields one
        // save 5 s after the last call. The task runs on the Timer's own thread, and the save
        // re-checks dirtiness there.
        if( get_dirty_any() == false ) {
            return;
        }

        //set a timer with DEF_SaveTimerDelay ms delay, then save file
        if( delayedSaveTimer !=  null ) {
            delayedSaveTimer.cancel();
            delayedSaveTimer = null;
        }
        delayedSaveTimer = new Timer();

        TimerTask saveTask = new TimerTask() {
            @Override
            public void run() {
                saveDataToDefaultFile_ifDirty();
            }
        };


        delayedSaveTimer.schedule(saveTask, DEF_SaveTimerDelay);
    }


    public float calcScaledFontSize( float fontsize ) {
        // Example: a user scale of 1.5 turns 14 into 21.
        float useFontSize = fontsize*get_userFontScaleSize();
        return useFontSize;
    }


    public float calcScaledFontSizeGentle( float fontsize ) {
        //applies only half of the user scaling
        float useFontSize = fontsize*(get_userFontScaleSize()*0.5f+0.5f);
        return useFontSize;
    }


    public float get_userFontScaleSize() {
        return get_prefhelper().get_userFontScaleSize();
    }



    public float calcRescaleFontSize(View myview, float fontsize ) {
        // getTextSize returns pixels, so dividing by scaledDensity turns the size back into sp
        // before the user scale is applied. Example: 42 px at scaledDensity 3 is 14 sp, and a
        // scale of 1.5 gives 21 sp.
        fontsize /= myview.getContext().getResources().getDisplayMetrics().scaledDensity;
        fontsize = calcScaledFontSize(fontsize);
        return fontsize;
    }


    public void setFontSizeForView(TextView tv, float size) {
        // The single-argument setTextSize uses sp units.
        tv.setTextSize( size );
    }


    public void setScaledFontSizeForView(TextView tv, float size) {
        tv.setTextSize( TypedValue.COMPLEX_UNIT_SP, calcScaledFontSize(size) );
    }

    public void setScaledFontSizeForViewGentle(TextView tv, float size) {
        tv.setTextSize( TypedValue.COMPLEX_UNIT_SP, calcScaledFontSizeGentle(size) );
    }


    /**
     * Empty in the base class, so radio groups and spinners keep their sizes unless a subclass
     * overrides these.
     */
    public void reScaleFontSizeForRadioGroup(View vw, int resourcegroupid ) {
    }

    public void reScaleFontSizeByIdForSpinner(View vw, int resourcesspinnerid ) {
    }


    public void reScaleFontSizeByIdForTextView(View vw, int resourcetextviewid ) {

        if( vw==null ) {
            return;
        }

        TextView tv = (TextView)vw.findViewById( resourcetextviewid );
        reScaleFontSizeForView(tv);

    }



    /**
     * Starts from the view's current size, so applying it twice scales twice: with scale 1.5, 14
     * sp becomes 21 and then 31.5.
     */
    public void reScaleFontSizeForView(TextView tv) {

        if( tv==null ) {
            return;
        }

        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, calcRescaleFontSize(tv,tv.getTextSize()));

    }




    public void reScaleFontSizeByIdForButton(View vw, int resourcebuttonid ) {

        if( vw==null ) {
            return;
        }

        // Button extends TextView, so the same rescale applies to it.
        TextView tv = (Button)vw.findViewById( resourcebuttonid );
        reScaleFontSizeForView(tv);
    }


    public void setScaleFontSizeByIdForTextView(View vw, int resourcetextviewid, float fontsize, boolean gentle) {

        if( vw==null ) {
            return;
        }

        TextView tv = (TextView)vw.findViewById( resourcetextviewid );

        if( gentle==true ) {
            setScaledFontSizeForViewGentle(tv, fontsize);
        } else {
            setScaledFontSizeForView(tv, fontsize);
        }


    }



    public void throwFatalAssertionError(String advmsg) {
        String finalmsg =       get_resources().getString(R.string.program_label) + " - FATAL ERROR";
        // The toast is posted to the UI thread, and the short sleep gives it a chance to appear
        // before the throw. AssertionError is an Error, so catch(Exception) blocks up the stack do
        // not stop it.
        showToastOnUiThread(finalmsg + "\n" + advmsg);
        logError(advmsg);
        //give the toast a moment before throwing
        try {
            Thread.sleep( 500 );
        } catch (Exception ex) {
        }

        throw new AssertionError( advmsg );
    }


    public View getPageFragmentView() {
        // Null when there is no page fragment or it has no view yet.
        EPageFragment frg = get_pagefragment();
        if( frg== null ) {return null;}
        View vw = frg.getView();

        return vw;
    }



    public void addHistoryLogEntryWithDate(String logmesg) {
        String datemesg = ETimerManager.get_nowtime_asString();

        // Table mode builds a <tr> row with non-breaking spaces so the date does not wrap. List
        // mode right-aligns the date in 30 characters. Entries are prepended and the data is
        // marked dirty, so the log is saved with the data file.
        String dateapp="";
        if( flag_showHistoryLogAsTable == true ) {
            dateapp = "<tr> <td>"+datemesg.replace(" ","&nbsp;")+"&nbsp;&nbsp;</td> <td align=\"right\">"+logmesg+"</td> </tr>\n";
        } else {
            dateapp = String.format("%30s", datemesg) + " --- " + logmesg + ".<br/>\n";
        }

        //newest entries first
        historyLog = dateapp + historyLog;
        set_dirty_data("log update", true);
    }



    public void clearHistoryLog() {
        // The cleared log still holds one "Log cleared" entry, which is also what marks the data
        // dirty.
        historyLog = "";
        addHistoryLogEntryWithDate("Log cleared");
    }


    public void doView_showLog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(get_activity());
        builder.setTitle(get_resources().getString(R.string.program_name) + " - History Log");

        WebView wv = new WebView(get_activity());

        // Wraps historyLog in a full HTML page, inside a table in table mode, and appends trailing
        // blank lines before closing the body.
        String mysheet = "";
        if( flag_showHistoryLogAsTable == true ) {
            mysheet = "<!DOCTYPE html>\n<html lang=\"en\">\n  <head>\n    <meta charset=\"utf-8\">\n    <title>HISTORY LOG</title>\n  </head>\n  <body><table height=\"100%\" width=\"100%\"> "+historyLog+"</table>";
        } else {
            mysheet = "<!DOCTYPE html>\n<html lang=\"en\">\n  <head>\n    <meta charset=\"utf-8\">\n    <title>HISTORY LOG</title>\n  </head>\n  <body>"+historyLog;
        }

        mysheet = mysheet + "<br/>&nbsp;<br/>&nbsp;<br/>&nbsp;<br/>&nbsp;<br/>&nbsp;<br/>&nbsp;<br/>&nbsp;<br/>&nbsp;<br/>&nbsp;<br/>&nbsp;<br/>&nbsp;<br/>&nbsp;<br/>&nbsp;<br/>&nbsp;<br/>";

        mysheet  += "</body></html>";
        wv.loadData(mysheet,"text/html",null);
        // Links clicked in the log load inside the same WebView instead of handing off to another
        // app.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        builder.setView(wv);


        builder.setPositiveButton(get_resources().getString(R.string.buttonDismiss), new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Clearing dismisses the dialog and reopens it, so the emptied log is shown.
        builder.setNeutralButton(get_resources().getString(R.string.buttonClearLogLabel), new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearHistoryLog();
                dialog.dismiss();
                doView_showLog();
            }
        });


        customizeLogDialog(builder);

        builder.show();

        // The WebView has layout params only once show has attached it, which is why sizing
        // happens afterwards. Height is 95% of the screen, e.g. 1900 px on a 2000 px display.
        FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams)wv.getLayoutParams();
        parms.width = FrameLayout.LayoutParams.MATCH_PARENT;
        parms.height = (int)( (double)get_context().getResources().getDisplayMetrics().heightPixels * 0.95 );

        wv.setLayoutParams(parms);

    }



    public void customizeLogDialog(AlertDialog.Builder mybuilder) {
    }

    //
    //    BEGIN MISC IMPORT EXPORT AREA
    //

    void processOnCreateIntentExtras(Intent intentrequest, boolean bundledefined) {
    }

    public void doneUnbundle() {
    }


    public int convertPixelsToDp(int px) {
        // Example: 28 px at density 2.75 gives 10.18, truncated to 10 dp.
        return (int)(px / get_resources().getDisplayMetrics().density);
    }

    public int convertDpToPixels(int dp) {
        // The +0.5 rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5 is 28 px.
        return (int)(dp * get_resources().getDisplayMetrics().density + 0.5f);
    }


    public boolean importDataFileGoWithFilename(String filename, EmImportResultSummary summaryreport, boolean isSimpleImport) {
        boolean retval;
        // Imports merge into existing data (keepExisting true) and require the file to exist. Any
        // failure becomes a toast and false, and only a success runs the post-import rebuild.
        try {
            retval = loadDataFromFile(filename, false, true, isSimpleImport, summaryreport);
        } catch (Exception ex) {
            showToast("Error importing file '" + filename + "': " + ex.toString());
            return false;
        }
        if( retval == true ) {
            postImportOnSuccess(summaryreport);
        }
        return retval;
    }


    public void postImportOnSuccess(EmImportResultSummary summaryreport) {
        // Sets only the dirty flags the summary reports as changed, then asks the activity to
        // rebuild. A non-null summary is required.
        if( summaryreport.hasChangedStructure() ) {
            set_dirty_structure("postImportOnSuccess", true);
        }
        if( summaryreport.hasChangedData() ) {
            set_dirty_data("postImportOnSuccess", true);
        }
        RebuildAfterDataChanges();
    }


    public void RebuildAfterDataChanges() {
        CodyBonesActivity activity = get_activity();
        if( activity != null ) {
            activity.RebuildAfterDataChanges();
        }
    }


    public boolean exportDataFileGoWithSavedir(String savedir) {
        // Writes a dated copy into savedir through the same temp-and-rename path as normal saves;
        // saveDataToFile already reports failures itself.
        String filename = get_SuggestedSaveFileNameFromDir(savedir);
        boolean retval = saveDataToFile(filename);
        if( retval == true ) {
            showToast("Success! Exported data to " + filename);
        }
        return retval;
    }


    public boolean importDataFileGoWithUrl(String url, EmImportResultSummary summaryreport, boolean isSimpleImport) {
        //the import itself happens when the download completes
        set_queuedImportDownloadId(doDownloadTempFile(url));
        // Returns true once the request is handed off. A request that could not be built stores -1
        // as the queued id.
        return true;
    }


    public boolean importDataFileGoWithFilenameFromUrl(String filename, String url, EmImportResultSummary summaryreport, boolean isSimpleImport) {
        boolean retval;
        try {
            retval = loadDataFromFile(filename, false, true, isSimpleImport, summaryreport);
        } catch (Exception ex) {
            showToast("Error importing file data from url '" + url + "': " + ex.toString());
            return false;
        }
        if( retval == true ) {
            postImportOnSuccess(summaryreport);
        }
        return retval;
    }


    public String get_currentdatetimestring_forfilename() {
        Date now = Calendar.getInstance().getTime();
        // The date pattern comes from a string resource and is formatted in the default locale.
        return new SimpleDateFormat(get_rstring(R.string.filenameDefaultSaveDateFormat)).format(now);
    }


    public void forceVisibleViewsRefreshData() {
        if( has_pagefragment() == true ) {
            get_pagefragment().forceVisibleViewsRefreshData();
        }
    }


    public void scheduleForSoonestTimer(boolean force) {
        // Widget-mode calls are ignored unless forced. The timer manager always receives false as
        // its first argument.
        if( force == false && get_isMainAppVsWidget() == false ) {
            return;
        }
        timermanager.scheduleForSoonestTimer(false, force);
    }


    public boolean get_isapppaused() {
        return isapppaused;
    }


    public EntryObject makeNewEntryObjectFromSimpleLineImport(String csvdata, String sourcehint, String filelabel) {
        EntryObject retval;

        // The subclass factory creates the object, and returns null in the base class, which ends
        // the import of that line. The object then merges the line; a failed merge discards it by
        // returning null.
        retval = makeNewEntryObjectForSimpleLineImport(csvdata, sourcehint, filelabel);
        if( retval == null ) {
            return retval;
        }
        boolean mergeok = retval.mergeFromSimpleLineImport(csvdata, sourcehint, filelabel);
        if( mergeok == false ) {
            retval = null;
        }

        return retval;
    }

    public EntryObject makeNewEntryObjectForSimpleLineImport(String csvdata, String sourcehint, String filelabel) {
        EntryObject entry = null;
        return entry;
    }


    public boolean loadSimpleImportDataFromStream(InputStream sourcestream, EmImportResultSummary summaryreport) throws Exception {

        synchronized (get_saveloadSynchronizationObject()) {
            return loadSimpleImportDataFromStream_syncd(sourcestream,summaryreport);

        }
    }


    public boolean loadSimpleImportDataFromStream_syncd(InputStream sourcestream, EmImportResultSummary summaryreport) throws Exception {
        // The base class rejects simple imports. loadDataFromFile and importDataFromDownloadId
        // reach this only after a JSON parse has failed.
        throw new Exception("Simple data import not supported for this CB application.");
    }


    public boolean isObjSimpleImportDuplicate(EntryObject objsimptouchcandidate) {
        return false;
    }


    public static void askDialogStatic_Url(Activity activity, String title, String message, Cb_StringResultListener.Impl goClick, DialogInterface.OnClickListener cancelListener) {
        // Uses the URL dialog layout, which must contain an EditText with id inputText.
        AskStringThenActStatic(activity, R.layout.dialog_importurl, title, message, goClick, cancelListener);
    }


    public static void AskStringThenActStatic(Activity activity, int layoutid, String title, String message, final Cb_StringResultListener.Impl goClick, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        LayoutInflater.from(activity);
        View vw = LayoutInflater.from(activity).inflate(layoutid, null);
        builder.setView(vw);
        final EditText inputEditText = (EditText) vw.findViewById(R.id.inputText);
        // The cursor moves to the end of any prefilled text. OK dismisses the dialog and passes
        // the entered text, possibly empty, to goClick; cancel runs cancelListener.
        inputEditText.setSelection(inputEditText.getText().length());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String inputtext = inputEditText.getText().toString();
                goClick.onInputProvided(inputtext);
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.buttonCancel), cancelListener);
        AlertDialog dialogTwo = builder.create();
        dialogTwo.setCanceledOnTouchOutside(true);
        dialogTwo.show();
    }


    long doDownloadTempFile(String url) {
        DownloadManager downloadManager = (DownloadManager) get_activity().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        // The target is url_import_<basename>_<name from the URI> in the public Downloads folder.
        // DownloadManager.Request rejects URIs other than http and https; that case returns -1
        // after a toast. Otherwise the id from enqueue is returned as it is.
        String targetname = "url_import_" + get_manager_basename() + "_" + CbUtils.calcBaseFilenameFromUri(uri);
        DownloadManager.Request request;
        try {
            request = new DownloadManager.Request(uri);
            request.setTitle(get_resources().getString(R.string.program_label) + " importing from " + url);
            request.setDescription("Downloading data to import into " + get_resources().getString(R.string.program_label) + " from " + url);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS.toString(), "/" + targetname);
        } catch (Exception ex) {
            showToast("ERROR: Failed to queue download of " + url + ": " + ex.toString());
            return -1;
        }
        String targetpath = Environment.DIRECTORY_DOWNLOADS.toString() + "/" + targetname;
        long downloadId = downloadManager.enqueue(request);
        if( downloadId > 0 ) {
            showToast("Queued download of " + url + " to " + targetpath);
        } else {
            showToast("ERROR: Failed to queue download of " + url + " to " + targetpath);
        }
        return downloadId;
    }


    public void downloadCompletes(long downloadId) {
        // Receives finished downloads of any origin, but imports only the one stored as the queued
        // import. An id with no cursor row returns silently, and an unsuccessful status shows the
        // status and reason codes.
        Cursor cursor = ((DownloadManager) get_activity().getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId));
        if( cursor.moveToFirst() == false ) {
            cursor.close();
            return;
        }
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        String localuri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        String remoteuri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
        if( status != DownloadManager.STATUS_SUCCESSFUL ) {
            showToast("Download of " + remoteuri + " file failed: status [" + status + "] reason [" + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)) + "]");
            cursor.close();
            return;
        }
        cursor.close();
        if( downloadId == get_queuedImportDownloadId() ) {
            showToast("Successfully downloaded for import: " + localuri);
            importDataFromDownloadId(downloadId, localuri);
        }
    }


    void set_queuedImportDownloadId(long nqueuedImportDownloadId) {
        queuedImportDownloadId = nqueuedImportDownloadId;
    }

    long get_queuedImportDownloadId() {
        return queuedImportDownloadId;
    }

    void clear_queuedImportDownloadId() {
        set_queuedImportDownloadId(-1);
    }


    void importDataFromDownloadId(long downloadId, String localuri) {
        DownloadManager downloadManager = (DownloadManager) get_activity().getSystemService(Context.DOWNLOAD_SERVICE);
        // Merges the download into existing data as a simple-import attempt. The first read
        // consumes the stream, so the simple-import retry reopens the file from DownloadManager.
        // The summary toast appears after a clean run, whether or not the import succeeded; an
        // exception shows an error toast instead.
        EmImportResultSummary summaryreport = new EmImportResultSummary();
        boolean retval;
        try {
            ParcelFileDescriptor pfd = downloadManager.openDownloadedFile(downloadId);
            FileInputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
            retval = loadDataFromStream(inputStream, true, true, summaryreport);
            inputStream.close();
            if( retval == false ) {
                //not a regular data file, retry as a simple import file
                ParcelFileDescriptor pfd2 = downloadManager.openDownloadedFile(downloadId);
                inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd2);
                retval = loadSimpleImportDataFromStream(inputStream, summaryreport);
                inputStream.close();
            }
        } catch (Exception ex) {
            showToast("Failed to open downloaded file " + localuri + ".  Import aborted: " + ex.toString());
            return;
        }
        String summarystring = summaryreport.calcImportSummaryString(true, ", ", ".");
        if( retval == true ) {
            postImportOnSuccess(summaryreport);
        }
        showToast(summarystring);
    }


    //
    //    END MISC IMPORT EXPORT AREA
    //


    public void clearInternalDataBeforeLoad() {
    }


    public void doEmptyTrashAndCompact() {
        showToast("Nothing to do.");
    }


    public void viewFileStatistics() {
        showSimpleDialog("Data file statistics","File: "+get_manager_absfilename());
    }



    public boolean appPauseStateChanges(boolean val, boolean eval_activestate_vs_alreadypaused) {
        // Returns true only when the pause state actually flips. Data is saved before the flag
        // changes, and wasdirty records whether that save had anything to write. Pausing exports
        // through autosync, informs the helper, runs a second save-if-dirty, stops the delayed
        // saver, drops receivers and closes the user log. Resuming checks for an autosync import,
        // restarts the saver, restores receivers and trims the log. With no flip, only the helper
        // is informed.
        ulogMessage("In entrymanager appPauseStateChanges with "+Boolean.toString(val)+" previous = "+Boolean.toString(isapppaused));

        if( isapppaused != val ) {
            boolean wasdirty = get_dirty_any();
            saveStateIfDirty(null);


            isapppaused = val;

            timermanager.appPauseStateChanges(isapppaused);


            if( isapppaused == false ) {
                // Refreshed before calc_enable_autosync below, so the import decision uses current
                // power and wi-fi state.
                calc_CurrentConnectivityStatus();
            }

            if( synchelper != null ) {

                if( calc_enable_autosync() == true ) {
                    if( isapppaused == true ) {
                        synchelper.autoSyncExportOnPause(wasdirty);
                    } else {
                        synchelper.autoSyncImportCheckAndPerform(false, false, wasdirty);
                    }

                }
                synchelper.appPauseStateChanges(isapppaused);
                if( isapppaused == true ) {
                    saveStateIfDirty(null);
                }
            }

            if( isapppaused == true ) {
                dirtySaveDelayer.pauseTimerTask();
                unregisterSyncConnectivityReceivers();

            } else {
                dirtySaveDelayer.unPauseTimerTask();
                resetupSyncConnectivityReceivers();
            }

            if( isapppaused == true ) {
                System.gc();
                if(userlog != null ) {
                    userlog.closeFile();
                }
            } else {
                if( userlog!=null) {
                    userlog.trimFileIfNeeded();
                }
            }
            return true;
        } else if( synchelper != null ) {
            synchelper.appPauseStateChanges(val);
        }


        return false;
    }



    public void sendNotifyWidgetsToForceUpdate() {
        // Both senders need a widget provider class, set by set_WidgetProviderClass or its by-name
        // variant.
        notifyWidgetsToRefreshForceUpdate(get_context(),get_WidgetProviderClass().getCanonicalName(),get_WidgetProviderClass());
    }

    public void sendNotifyWidgetsToRefresh() {
        notifyWidgetsToRefresh(get_context(),get_WidgetProviderClass().getCanonicalName());
    }


    public static void notifyWidgetsToRefresh(Context context, String mywidgetprovider) {

        // Tells every placed widget of this provider that its list data changed; with no placed
        // widgets the loop does nothing.
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context, mywidgetprovider);
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);

        for (int widgetId : widgetIds) {
            widgetManager.notifyAppWidgetViewDataChanged(widgetId, CbUtils.getWidgetListViewResourceIdIfAppropriate(context));
        }
    }



    public static void notifyWidgetsToRefreshForceUpdate(Context context, String mywidgetprovider, Class mywidgetproviderclass) {

        // Sends one ACTION_APPWIDGET_UPDATE broadcast per widget, each carrying the full id array,
        // so three widgets give three identical broadcasts.
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context,mywidgetprovider);
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
        if( widgetIds.length == 0 ) {
            return;
        }

        for (int widgetId : widgetIds) {
            Intent bintent = new Intent(context, mywidgetproviderclass);
            bintent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            bintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            context.sendBroadcast(bintent);
        }

    }




    public int changeCheck_RefreshForWidgets_AndReloadChangedDataFile() {

        // Runs only in read-only mode, since the file check asserts otherwise. A reload of a newer
        // file already means a major rebuild and skips the finer check; otherwise the more severe
        // result is kept. Example: file unchanged (0) and non-timer check 1 gives 1, returned
        // without a rebuild. Only 2 re-caches preferences and runs the rebuild hook.
        logMessage("In changeCheck_RefreshForWidgets_AndReloadChangedDataFile.");
        int changecheckreply=0;

        changecheckreply = changeCheck_RebuildDataIfDatafileChanged();
        logMessage("In changeCheck_RefreshForWidgets_AndReloadChangedDataFile FIRST changecheckreply = "+Integer.toString(changecheckreply));

        if (changecheckreply != DEF_ChangeCheckResponse_MajorRebuild) {
            int changecheckreply_entries = changeCheck_RefreshForNonTimerChanges();

            logMessage("In changeCheck_RefreshForWidgets_AndReloadChangedDataFile now changecheckreply_entries = "+Integer.toString(changecheckreply_entries));
            if (changecheckreply_entries > changecheckreply) {
                logMessage("In changeCheck_RefreshForWidgets_AndReloadChangedDataFile severity changecheckreply = "+Integer.toString(changecheckreply_entries));
                changecheckreply = changecheckreply_entries;
            }

        }

        if (changecheckreply == DEF_ChangeCheckResponse_MajorRebuild) {
            logMessage("rebuilding data entries inchangeCheck_RefreshForWidgets_AndReloadChangedDataFile");

            cachePreferences();

            changeCheck_RefreshForWidgets_AndReloadChangedDataFile_DoMajorRebuild();

        }

        return changecheckreply;
    }


    public void changeCheck_RefreshForWidgets_AndReloadChangedDataFile_DoMajorRebuild() {
    }




    int changeCheck_RebuildDataIfDatafileChanged() {
        long filedate;

        // Reloads the last loaded file when its modification time is newer than when it was
        // loaded. The reload records the new date through loadDataFromFile, so one change triggers
        // only once. A missing file reads as date 0 and counts as unchanged.
        if( get_isReadOnly() == false ) {
            throwFatalAssertionError("codybones Fatal error: in reloadRebuildDataIfDatafileChanged but not readonly.");
        }

        filedate = getFiledate(lastLoadedDatafile_Name);
        if( filedate != 0 && filedate > lastLoadedDatafile_Date ) {
            //note: filedate will be ZERO if not exist
            logMessage("Datafile ("+lastLoadedDatafile_Name+") has changed!");
            try {
                loadDataFromFile(lastLoadedDatafile_Name,false,false,false, null);
                return DEF_ChangeCheckResponse_MajorRebuild;

            } catch (Exception ex) {
                showToast(ex.toString());
                ex.printStackTrace();
                throw new RuntimeException(ex);

            }

        } else {
            logMessage("Datafile ("+lastLoadedDatafile_Name+") has NOT changed (filedate = "+ETimerManager.convertTimeToStringForLog(filedate)+"!");
        }

        return DEF_ChangeCheckResponse_NoChange;
    }


    public static long getFiledate(String filepath) {
        // Returns 0 for a missing file; File.lastModified also gives 0 when it cannot read the
        // time.
        File testFile = new File(filepath);
        if( testFile.exists() == false ) {
            return 0;
        }

        return testFile.lastModified();
    }


    void setLastLoadedFileInfo(String filepath){
        lastLoadedDatafile_Name = filepath;
        lastLoadedDatafile_Date = getFiledate(lastLoadedDatafile_Name);
    }


    public int changeCheck_RefreshForNonTimerChanges() {
        synchronized (get_saveloadSynchronizationObject()) {
            return changeCheck_RefreshForNonTimerChanges_syncd();
        }
    }

    public int changeCheck_RefreshForNonTimerChanges_syncd() {
        return DEF_ChangeCheckResponse_NoChange;
    }



    public void simpleWidgetSetupLoadData() {
        // Headless setup used in alarm runs after init. Preferences load first, then data through
        // restoreState(null), which loads the file and persistent state, then the page and final
        // hooks.
        preMainViewSetup();
        restoreState(null);
        postMainPageSetup();
        nonCentralActivityFinalSetup();
    }


    //
    //   overridable hooks for subclasses
    //

    public boolean genericEntryObjectTriggerCallback(EntryObject entryobj, String triggername) {
        // The base implementation handles no trigger names and reports false.
        return false;
    }

    public boolean get_debugbuild() {
        return false;
    }

    public void initFinishes() {
    }

    /**
     * These hooks report success and do nothing. They are called at fixed points in the save and
     * load paths, so an override sees the stream header already written or read.
     */
    public boolean loadDataFromStream_syncd_AppGetFromJson(JsonObject data_jsonobj, Boolean keepExisting) throws Exception {
        return true;
    }

    public boolean loadDataFromStream_syncd_Other(InputStream sourcestream, boolean keepExisting, boolean isSimpleImport, EmImportResultSummary summaryreport, int loaded_version, JsonObject data_jsonobj) throws Exception {
        return true;
    }

    public void loadInstanceState_Persistant() {
    }

    public void processedFileHashSetup() {
    }

    public boolean saveDataToStream_syncd_AppAddToJson(JsonObject streamroot) throws Exception {
        return true;
    }

    public boolean saveDataToStream_syncd_Other(OutputStream targetstream, Gson gson, JsonObject streamroot) throws Exception {
        return true;
    }

    public void saveInstanceState_Persistant() {
    }

}
