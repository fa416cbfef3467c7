package com.quabevan.codybones;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ua.com.vassiliev.androidfilebrowser.FileBrowserActivity;

/** This is the beginnnings of a base class of any activity in the entire application.
 * It is to be subclassed by CodyBonesMainActivity (for the main actvitiy) and also
 * by others that I may start making, like a preferences activity.
 * todo: this is kinda a mess.  I need to clean this up and standardize it.
 * */
public abstract class CodyBonesActivity extends FragmentActivity implements Cb_CalcDialogFragment.CbCalcDialogListener
    {
    // Constants
 static final int DEF_activtyResultCode_CodyBones_preferences = 1;
 /**
  * The file browser activity hands the import path back under this request code; onActivityResult
  * matches on it before falling through to the superclass.
  */
 static final int DEF_activtyResultCode_CodyBones_import_chosefile = 3;
 /**
  * The export directory choice comes back under this request code. It must stay distinct from
  * every other code handled in onActivityResult.
  */
 static final int DEF_activtyResultCode_CodyBones_export_chosedir = 4;
 /**
  * A sync result under this code goes straight to the entry manager with only the result code; the
  * intent extras are not read.
  */
 static final int DEF_activtyResultCode_CodyBones_sync_callback = 6;
 static final int DEF_activtyResultCode_CodyBones_import_choseurl = 10;

    // Members
 protected EntryManager emanager;
 /**
  * Set only by buildEPageFragmentInActivityView, so it stays null until a subclass builds the main
  * page.
  */
 protected EPageFragment frag_epage;

    // ================================= Code ====================================

/** Subclasses to this activity need to have their own createEntryManager methods. */
public abstract EntryManager makeEntryManager();
/** Subclasses to this activity should override this to populate an EntryManager with
 * his custom entry types.  Interesting.
 * todo: I should regroup this type of thing at some point, it is messy.
 * */
public void addEmanagerEntryTypes()
    {
    }
/** Subclasses to this activity should override this to populate an EntryManager with
 * things that can be 'created'.  Interesting.
 * todo: I should regroup this type of thing at some point, it is messy.  And this should become an interface or something.
 * */
public void addEmanagerMenuCreateableEntryTypes()
    {
    }

    /**
     * Class to be instantiated instead of the usual EPageFragment.  Should be a subclass of EPageFragment.
     * Subclasses of CodyBonesActivity can override this to have their own main Fragment.
     * todo: I kinda wonder if we could better define the EPageFragment subclass class, then new this up...
     * */
public EPageFragment makeEPageFragment()
    {
    // The default returns the plain fragment. Overrides should return an EPageFragment subclass so
    // get_pagefragment keeps its type.
    return new EPageFragment();
    }

 @Override
 protected void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    // The download receiver is registered here and unregistered in onDestroy. The two calls must
    // stay paired, or the receiver leaks past the activity.
    registerDownloadReceiver();
    }

 @Override
 public void onDestroy()
    {
    super.onDestroy();
    // Guards against onDestroy running when onCreate never reached the registration.
    if(downloadReceiver != null)
        unregisterReceiver(downloadReceiver);
    }

   public Class get_AlarmReceiverClass()
	{
	return EmAlarmReceiver.class;
	}

	public Class get_PreferencesActivityClass()
	{
	return CodyBonesPreferencesActivity.class;
	}

	public Class get_WidgetProviderClass()
	{
	return CodyBonesWidgetProvider.class;
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);

		// This only logs and is not an error; state saving goes on regardless.
		EntryManager.logError("onSaveInstanceState in CodyBonesActivity running.");

		// Assumes createEntryManager has already run; a null emanager here throws during state
		// saving.
		emanager.onSaveInstanceState(savedInstanceState);
	}

	 @Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

	 // The base method is not called, so restored state reaches the entry manager only through
	 // unBundleEntryManager during onCreate.
	 EntryManager.logError("Ignoring onRestoreInstanceState");

		}

    /** What we usually do is reflect this call to the entry manager and its helper. */
    @Override
    public void onStart()
        {
        super.onStart();  // Always call the superclass method first
        EntryManager.logMessage("onStart in CodyBonesActivity running.");
        // Every lifecycle forwarder assumes emanager was created in the subclass onCreate before
        // the lifecycle calls reach it.
        emanager.onStart();
        }

    @Override
    public void onPause()
        {
        super.onPause();  // Always call the superclass method first
        EntryManager.logMessage("onPause in CodyBonesActivity running.");
        emanager.onPause();
        }


    @Override
    public void onResume()
        {
        super.onResume();  // Always call the superclass method first
        EntryManager.logMessage("onResume in CodyBonesActivity running.");
        emanager.onResume();
        }

    @Override
    public void onStop()
        {
        super.onStop();  // Always call the superclass method first
        EntryManager.logMessage("onStop in CodyBonesActivity running.");
        emanager.onStop();
        }

public EntryManager get_emanager()
	{
	return emanager;
	}

public EPageFragment get_pagefragment()
	{
	return frag_epage;
	}

/** Refresh the display after a preference change.
 * todo: this method should be virtual to subclasses could decide if he wants to rebuild or something lighter.
 * */
public void refreshAfterPreferenceChange()
	{
	emanager.refreshAfterPreferenceChange(false);
	}

/** Do this when initializing at startup.
 * Note: make an EntryManager should typically create various other helper members; do not make those
 * and set a reference to the EM; rather have the EM own them since the EM owns the data file, etc.
 */
public void createEntryManager(Bundle savedInstanceState)
    {
    emanager = makeEntryManager();
    // The data file name comes from a string resource, so each app built on this base uses its own
    // file. The alarm receiver class comes from an overridable getter.
    emanager.init(savedInstanceState, "CodyBonesActivity", this, get_AlarmReceiverClass(), getBaseContext(), getResources().getString(R.string.program_datafilename), true);
    // postInit must follow init; helpers owned by the entry manager are expected to exist by then.
    emanager.postInit();
   }

public void unBundleEntryManager(Bundle savedInstanceState)
    {
    // Restore comes first, so the unpause check sees any restored state. A null bundle is passed
    // straight to restoreState.
    logMessage("In cb activity unBundleEntryManager");
    // restore the state of things
    emanager.restoreState(savedInstanceState);
    // do necessary unpausings if this is a first-time launch
    emanager.OnMaybeUnPause();
    }


    /** This creates the epage fragment for the main activity page.  It should not be called multiple times.
     * It should be called upon creation of the mainactivity page.
     * Note: subclasses can override this to handle custom implementations of this fragment's duties
     * by overriding makeEPageFragment.
     * todo: rename this "BuildMainAppFragment" because it now builds a custom frag.
     * */
public void buildEPageFragmentInActivityView(Integer view_element_to_replace)
    {
    this.frag_epage = makeEPageFragment();
    // The fragment is stored before the transaction commits, so get_pagefragment returns it even
    // before it is attached.
    replaceEPageFragmentInActivityView(this.frag_epage, view_element_to_replace);
    }

/** replace the main epage fragment in the activity view. */
public void replaceEPageFragmentInActivityView(EPageFragment frag_epage, Integer view_element_to_replace)
    {
    // Fragments are expected to reach the entry manager while being built, so createEntryManager
    // must run before this.
    if(emanager==null)
        throw new AssertionError("codybones Fatal error: emanager is null in buildEPageFragmentInActivityView.");
    // The commit is asynchronous; the fragment is not attached when this method returns.
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    // Replace the contents of the container with the new fragment
    ft.replace(view_element_to_replace, frag_epage, "frag_epage");
    // Execute the changes specified
    ft.commit();
    }

/** Recreate the activity; for instance, after importing or exporting, etc.
 * Optionally saves the data file first if it is dirty.
 * */
public void recreateRestartActivity(boolean writeDatafile)
    {
    // Saving comes before finish, so the relaunched activity reads the current file. Passing false
    // throws away unsaved changes.
    if (writeDatafile)
        emanager.saveStateIfDirty(null);
    finish();
    // The same intent is reused, so the fresh instance sees the original extras again in
    // processOnCreateIntentExtras.
    startActivity(getIntent());
    }

public void showToast(String s)
	{
	Toast.makeText(getBaseContext(), s, Toast.LENGTH_LONG).show();
	}

public void logMessage(String message)
	{
	EntryManager.logMessage("Activity Message: "+message);
	}

/**
 * Receive the result from a previous call to startActivityForResult(Intent, int)
 * This function will be called when a child activity is closed (via intent).
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	// see if this is the result from the file browser choosing an import file
	if (requestCode == DEF_activtyResultCode_CodyBones_import_chosefile)
		{
        // A cancelled browser returns without RESULT_OK and nothing is imported. The extra key
        // must match the one the file browser library uses.
        if(resultCode == RESULT_OK)
            importDataFileGoWithFilename(intent.getStringExtra("ua.com.vassiliev.androidfilebrowser.filePathRet"));
        return;  // we are done.
		}
    // see if this is the result from the file browser choosing an export directory
    if (requestCode == DEF_activtyResultCode_CodyBones_export_chosedir)
        {
        if(resultCode == RESULT_OK)
            exportDataFileGoWithSavedir(intent.getStringExtra("ua.com.vassiliev.androidfilebrowser.directoryPathRet"));
        return;  // we are done.
        }
    else if (requestCode == DEF_activtyResultCode_CodyBones_sync_callback)
        {
        // The sync callback passes every result code on, including cancellation, and lets the
        // entry manager decide.
        emanager.syncCallbackResult(resultCode);
        return;  // we are done.
        }
	// let the super class handle the result.
	super.onActivityResult(requestCode, resultCode, intent);
	}

public void importDataFile()
    {
    // check permission first, then proceed.
    requestCheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    // The permission request runs before the dialog, but the confirm dialog appears whether or not
    // permission was granted.
    DialogInterface.OnClickListener browseDialogConfirmedHandler_import = new DialogInterface.OnClickListener()
        {
        public void onClick(DialogInterface dialog, int whichbutton)
            {
            importDataFileConfirmed();
            }
        };
    emanager.confirmThenAct(emanager.get_rstring(R.string.dialogTitlePreImport), emanager.get_rstring(R.string.dialogTextPreImport), browseDialogConfirmedHandler_import, null);
    }

public void importDataFileConfirmed()
    {
    Intent intent = new Intent("ua.com.vassiliev.androidfilebrowser.SELECT_FILE_ACTION", null, this, FileBrowserActivity.class);
    emanager.addThemeResourceIdToIntent(intent);
    startActivityForResult(intent, DEF_activtyResultCode_CodyBones_import_chosefile);
    }
public boolean importDataFileGoWithFilename(String filename)
    {
    EmImportResultSummary importResultSummary = new EmImportResultSummary();
    boolean success = emanager.importDataFileGoWithFilename(filename, importResultSummary, true);
    // The summary text is built even on failure, so the user always sees a toast. Only the success
    // prefix differs.
    String resultString = importResultSummary.calcImportSummaryString(true, ", ", ".");
    if(success)
        resultString = "Success! " + resultString;  // we let app programs detect success if we got it
    emanager.showToast(resultString);
    return success;
    }

    public boolean importDataFileGoWithFilenameFromUrl(String url, String temp_filename)
    {
    EmImportResultSummary importResultSummary = new EmImportResultSummary();
    boolean success = emanager.importDataFileGoWithFilenameFromUrl(url, temp_filename,  importResultSummary, true);
    String resultString = importResultSummary.calcImportSummaryString(true, ", ", ".");
    if(success)
        resultString = "Success! " + resultString;  // we let app programs detect success if we got it
    emanager.showToast(resultString);
    return success;
    }

/** import a data file directly from a url on the web.
 * */
public void importDataFromUrl()
    {
    // INTERNET is an install-time permission; the check mainly matters on systems that report it
    // as denied.
    requestCheckPermission(Manifest.permission.INTERNET);
    requestCheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

    DialogInterface.OnClickListener browseDialogConfirmedHandler_import = new DialogInterface.OnClickListener()
        {
        public void onClick(DialogInterface dialog, int whichbutton)
            {
            importDataFromUrlConfirmed();
            }
        };
    emanager.confirmThenAct(emanager.get_rstring(R.string.dialogTitlePreImportUrl), emanager.get_rstring(R.string.dialogTextPreImportUrl), browseDialogConfirmedHandler_import, null);
    }

public void importDataFromUrlConfirmed()
    {
    Cb_StringResultListener.Impl importResultListener = new Cb_StringResultListener.Impl()
        {
        public void onInputProvided(String result)
            {
            // The typed URL goes straight to the download with no format check here.
            importDataFileGoWithUrl(result);
            }
        };
    EntryManager.askDialogStatic_Url(this, emanager.get_rstring(R.string.dialogTitleImportUrl), emanager.get_rstring(R.string.dialogTextImportUrl), importResultListener, null);
    }

    public boolean importDataFileGoWithUrl(String urlpath)
    {
    // go download it and try to import it.
    // user will see results
    EmImportResultSummary importResultSummary = new EmImportResultSummary();
    emanager.importDataFileGoWithUrl(urlpath, importResultSummary, true);
    // The download finishes later, through downloadReceiver and emanager.downloadCompletes. The
    // true return only means the request was started.
    return true;  // we cannot tell whether it succeeded at this point, it is async.
    }

/** export a data file.  This actually kicks off with a call to exportDataFileGoWithSavedir, which
 * goes on to call the export in the emanager; this just gets the user chosen filepath first.
 * */
public void exportDataFile()
    {
    // check permission, then proceed.
    requestCheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    DialogInterface.OnClickListener browseDialogConfirmedHandler_export = new DialogInterface.OnClickListener()
        {
         public void onClick(DialogInterface dialog, int whichbutton)
             {
             exportDataFileConfirmed();
             }
        };
    emanager.confirmThenAct(emanager.get_rstring(R.string.dialogTitlePreExport), emanager.get_rstring(R.string.dialogTextPreExport), browseDialogConfirmedHandler_export, null);
    }

public void exportDataFileConfirmed()
    {
    Intent intent = new Intent("ua.com.vassiliev.androidfilebrowser.SELECT_DIRECTORY_ACTION", null, this, FileBrowserActivity.class);
    emanager.addThemeResourceIdToIntent(intent);
    startActivityForResult(intent, DEF_activtyResultCode_CodyBones_export_chosedir);
    }

    public boolean exportDataFileGoWithSavedir(String savedirpath)
    {
    // The outcome is reported through the return value only; any user message is left to the entry
    // manager.
    boolean success = emanager.exportDataFileGoWithSavedir(savedirpath);
    return success;
    }

/** Attempt to sync the data file with autosync directory now, if enabled.
 * todo: phase out old autosync, etc?  That whole area feels pretty messy and unlikely to be used.
 * */
public void autoSyncDataFilesNow()
    {
    emanager.autoSyncDataFilesNow();
    }

/** This method is called when the activity is created and when a new intent comes.
 * It grabs the intent's extras and acts on them.
 * */
public void processOnCreateIntentExtras(Intent origintent, boolean isnewintent)
    {
    // This is called with isnewintent false from onCreate and true from onNewIntent, so the entry
    // manager can tell a fresh launch from a reused one.
    emanager.processOnCreateIntentExtras(origintent, isnewintent);
    }

public boolean get_secretAdminMode()
	{
	return emanager.get_secretAdminMode();
	}

public boolean get_debugbuild()
	{
	return emanager.get_debugbuild();
	}
public void set_secretAdminMode(boolean val)
	{
	emanager.set_secretAdminMode(val);
	}

/** Hide a menu item.
 * */
public void hideMenuItem(Menu menu, int menuitemid)
	{
	MenuItem mi = menu.findItem(menuitemid);
	// Menus built from different resources may lack the item; a missing id is quietly ignored.
	if(mi!=null)
        mi.setVisible(false);
	}

/** Show a menu item.
 * */
public void showMenuItem(Menu menu, int menuitemid)
	{
	MenuItem mi = menu.findItem(menuitemid);
	if(mi!=null)
        mi.setVisible(true);
	}

    /** Check if we have permission for functionality that needs it, like write external storage files.
     * Below Android M permissions are granted at install time, so we report them as granted.
     * */
    private boolean checkPermission(String permission)
        {
        // Zero equals PERMISSION_GRANTED, so below M this reports granted without asking the
        // system.
        int result = PackageManager.PERMISSION_GRANTED;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            result = ContextCompat.checkSelfPermission(getApplicationActivity(), permission);
        return result == PackageManager.PERMISSION_GRANTED;
        }

    private void requestPermission(String permission)
        {
        {
        // When a rationale is due, the toast text mentions storage even if another permission was
        // asked for.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getApplicationActivity(), permission))
            Toast.makeText(getApplicationContext(), "External storage permissions are used to export and import data files where you can access them.  Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
            // todo: how to test if we got permission here?

            ActivityCompat.requestPermissions(getApplicationActivity(), new String[] {permission}, PERMISSION_REQUEST_CODE);
        }
        }

    /** Listen for required OS permissions being granted.
     * Should be set up eventually so when the user grants any required permission, we then proceed with
     * our originally requested functionality.
     * todo: check into this.
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the code 1 passed in requestPermission. The two values must stay equal or
            // results here go unmatched.
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean permission_external_storage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    }
                break;
        }
    }

    private static final int PERMISSION_REQUEST_CODE = 1;

    public void requestCheckPermission(String permission)
        {
        // ask permission, see if we got it, then not, warn user.
        requestPermission(permission);  // TODO: see above
        // The request dialog is asynchronous, so this check usually sees the state from before the
        // user answers. A first request can show the failure toast even if the user then grants
        // it.
        boolean havepermission = checkPermission(permission);
        if(!havepermission)
            showToast("Failed to get permission: "+permission);
        }

    /** Listen for the internet download completion; hand the finished download to the entry manager.
     * todo: but, validity checking is needed; i.e. the file must, if .txt or .dat, be in fact a valid
     *  properly formatted data file before linking it.  When in doubt, the program should ask or warn.
     * */
    BroadcastReceiver downloadReceiver; // keep my reference so I can unregister it.

    /**
     * This method calls a  {@link #registerReceiver} that will listen for download completion event
 */	 	private void registerDownloadReceiver() {
        downloadReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {

                // A missing id gives -1, and that value is still passed to the entry manager.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                emanager.downloadCompletes(downloadId);

            }
        };

        final IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver hears every completed DownloadManager download, so the entry manager must
        // ignore ids it did not start.
        registerReceiver(downloadReceiver, filter);
    }

    /** Do a web page type import, which we will make a dialog page for.
     *
     * @param startingURL:   the starting URL for the webpage we display.
     */
    public void doWebImportUrlPage(String startingURL)
        {
        requestCheckPermission(Manifest.permission.INTERNET);  // since we surf the web here

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.program_name) + " imports on the web");
        WebView webView = new WebView(this);
        // Clearing the cache makes the import index load fresh each time the dialog opens.
        webView.clearCache(true);
        webView.loadUrl(startingURL);
        // Intercept navigation on the way to other webpages, so we can if necessary handle special
        // cases; like if you click on some web action that imports a file, so we can do an import.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                // if the user clicked a link to import we will do that.
                if(url.contains("discussionlistq_") && (url.contains(".txt") || url.contains(".dat") || url.contains(".import")))
                    {
                    CodyBonesActivity.this.importDataFileGoWithUrl(url);
                    // Returning true stops the WebView from opening the file link itself; the
                    // download runs separately.
                    return true;
                    }
                return false;  // let base class handle it instead.
                }
            });
        builder.setView(webView);
        builder.setNegativeButton(getString(R.string.buttonDismiss), new DialogInterface.OnClickListener()
            {
            public void onClick(DialogInterface dialog, int id)
                {
                dialog.dismiss();
                }
            });
        builder.show();
        }

/** Rebuild ourselves after wholesale data changes.
 * Subclasses can override this to do their rebuilding.
 */
public void RebuildAfterDataChanges()
    {
    }

public Activity getApplicationActivity()
    {
    // This exists so permission helpers can be pointed at another activity by overriding it.
    return this;
    }

public void forceRebuildMenu()
    {
    }


/** Dialog array/spinner preference dialog has accepted the dialog and we should do the callback.
 *  This typically happens when our alert dialog has been made showing that allows the user to choose
 *  from an array of choices, and he chose one of them which somebody passed in with Cb_ItemResultListener.
 * */
public void onAcceptCalcDialog(String resultkey, String resultval)
    {
    }


/** Indicate that an option (like a preference) has changed, and rebuild/refresh ourselves as necessary.
 * This is so if you change a preference on a submenu of our main menu, upon returning we rebuild things so
 * our (possibly new) program settings are reflected/implemented.
 * todo: this is a stub for subclasses to fill in or not.
* */
public void rebuildAfterOptionChanges()
    {
    }

    }
