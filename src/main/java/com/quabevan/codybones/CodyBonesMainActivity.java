package com.quabevan.codybones;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/** The main activity for our program.
 * Subclasses supply the EntryManager; this class builds the main page, menu, help and about dialogs,
 * and switches the main view pane between its modes.
 */
public abstract class CodyBonesMainActivity extends CodyBonesActivity
	{

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		// The base onCreate registers the download receiver before the entry manager exists. A
		// broadcast arriving before createAndInitializeEnryManager would find emanager null.
		super.onCreate(savedInstanceState);

        // The entry manager must exist before intent extras, view setup or fragment building use
        // it.
        createAndInitializeEnryManager(savedInstanceState);
        processOnCreateIntentExtras(getIntent(), false);

		setTitle(getString(R.string.program_label));

		 // call this right away
        emanager.preMainViewSetup();

		// View our main activity screen
		setContentView(R.layout.activity_mainpage);

        // Needs the layout from setContentView; run earlier, findViewById returns null.
        adjustMainView();

		// build the E-page fragment.
            buildEPageFragmentInActivityView(R.id.epage_container);

		emanager.postMainPageSetup();

		// Runs after postMainPageSetup, once both pane containers exist in the inflated layout.
		adjustForMainViewMode();  // call this a little later

        emanager.OnCreateFinishes();

        emanager.updateKeepScreenAwakePreference();
		}

    public void adjustMainView()
        {

        if(getResources().getBoolean(R.bool.program_flag_zeroleftpadding))
            {
            LinearLayout layoutView = (LinearLayout) findViewById(R.id.mainactivitylayout);
            // Only the left padding is zeroed; the other three sides are kept as they are.
            layoutView.setPadding(0, layoutView.getPaddingTop(), layoutView.getPaddingRight(), layoutView.getPaddingBottom());
            }
        }

    /** Create, set up and unbundle the EntryManager for this activity.
     */
    public void createAndInitializeEnryManager(Bundle savedInstanceState)
        {
        createEntryManager(savedInstanceState);

        // The widget provider class must be set before unbundling, since restoring may use it.
        setupEmanager();

        // restore the state of the entry manager if available
        unBundleEntryManager(savedInstanceState);
        }

    public void setupEmanager()
        {
        emanager.set_WidgetProviderClass(get_WidgetProviderClass());
        }

    public void emanagerDoneUnbundle()
        {
        emanager.doneUnbundle();  // 'unbundle' means finish loading process parts that happen after we open a data file
        }

        /**
     * Refresh the main display.
     * Subclasses can override this to get the behavior they want if desired.
*/
	public void refreshMainDisplay(boolean reload)
		{
		this.refreshAfterPreferenceChange();
		}

	/** Convenience method for getting the preferences helper.
	 * todo: this is dangerous: lots of things grab this but dont grab the latest I think.  Check for correctness.
	 */
	public CodyBonesPreferenceHelper get_prefhelper()
		{
		return emanager.get_prefhelper();
		}


	/**
	 * Handle menu button presses.
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		// onPrepareOptionsMenu applies the same hiding again, so visibility stays current after
		// forceRebuildMenu.
		buildMainMenu(menu);  // build our menu from the core menu resource file.
		hideShowMenuItems(menu);  // hide some items user doesnt want to see.
        return true;
		}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
        {
         // you can dynamically change the menu here.
        //todo: i always wanted to change the main menu dynamically when a new
        // template is loaded, since the list of entries in a template might be
        // different and a custom organization might make sense for the menu.
        hideShowMenuItems(menu);  // hide some items user doesnt want to see.
        return true;
        }


	public boolean buildMainMenu(Menu menu)
		{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_core, menu);
		return true;
		}

	@Override
	public void forceRebuildMenu()
		{
		invalidateOptionsMenu();
		}


	/**
	 * Listen for option item selections, and take action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		int itemId = item.getItemId();

		if (itemId == R.id.action_help)
			{
			doShowHelpPageAlertDialog();
			return true;
			}
		//todo: change icon for these 2, and prefs
		//so they dont just say 'stepper'.  use Holo buttons Circle plut Menu or wrench.
		else if (itemId == R.id.action_preferences)
			{
			doEngagePreferencesActivity();
			return true;
			}
		else if (itemId == R.id.action_about)
			{
			doShowAboutDialog();
			return true;
			}
		else if (itemId == R.id.action_exit)
			{
			doExitApp();
			return true;
			}

		else if (itemId == R.id.action_import)
			{
			importDataFile();
			return true;
			}
		else if (itemId == R.id.action_importweb)
			{
			String url = getString(R.string.program_option_importbrowseurl);
			// An empty resource string means the app ships no import page; this branch has no
			// return, so it falls through to the superclass call.
			if(url.equals(""))
				{
				showToast("Sorry, there are no predefined import files for this application.  Visit the appforum.example forums to request some.");
				}
			else
				{
				// run some web viewer thing.
				doWebImportUrlPage(url);
				}
			}

        else if (itemId == R.id.action_importurl)
			{
            importDataFromUrl();
			return true;
			}

		else if (itemId == R.id.action_export)
			{
			exportDataFile();
			return true;
			}
		else if (itemId == R.id.action_syncrefresh_manual)
			{
			autoSyncDataFilesNow();
			return true;
			}
		else if (itemId == R.id.action_syncrefresh_auto)  // auto sync is same as manual really.
			{
			autoSyncDataFilesNow();
			return true;
			}

		else if (itemId == R.id.action_viewuserlog)
			{
			doShowUserViewLog();
			return true;
			}
		else if (itemId == R.id.action_filestatistics)
			{
			doShowFileStatistics();
			return true;
			}
		else if (itemId == R.id.action_emptydeletes)
			{
			doEmptyTrashAndCompact();
			return true;
			}

		return super.onOptionsItemSelected(item);
		}
	
	/** Engage the Preferences activity.
	 * This is what you ask for when you hit a button in the action menu.*/
	public void doEngagePreferencesActivity()
	{
        Intent prefintent = new Intent();
        // The theme id travels on the intent so the preferences screen can use the same theme.
        emanager.addThemeResourceIdToIntent(prefintent);
        prefintent.setClass(this, get_PreferencesActivityClass());
        startActivityForResult(prefintent, DEF_activtyResultCode_CodyBones_preferences);
	}
    
    
    
    /**
     * Receive the result from a previous call to startActivityForResult(Intent, int)
     * This function will be called when a child activity is closed (via intent).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
        {

        // see if this is the result from the preferences activity
        if (requestCode == DEF_activtyResultCode_CodyBones_preferences)
            {
            // Any result code, including cancel, triggers the refresh.
            userFinishesChangingPreferences();
            return;  // we are done.
            }
        // let the super class handle the result.
        super.onActivityResult(requestCode, resultCode, intent);
        }

    @Override
    public void onNewIntent(Intent intent)
        {
        // in support of singletop behavior, in case activity comes back from system when
        // already existing and active, such as after our widget call in singletop mode.
        EntryManager.logMessage("codybones main activity in onNewIntent.");
        // isnewintent is true here, which tells extras arriving at an already running singleTop
        // activity apart from those at a fresh launch.
        processOnCreateIntentExtras(intent, true);
        }


        /** The user has finished changing preferences via our preference activity.
     */
	public void userFinishesChangingPreferences()
	{
	refreshAfterPreferenceChange();
	}

    @Override
    public void refreshAfterPreferenceChange()
        {
        super.refreshAfterPreferenceChange();
        // The main pane preference may have changed, so pane visibility is worked out again after
        // the base refresh.
        adjustForMainViewMode();  // adjust the view pane styles in case he changed main pane prefs
 // todo: does this scroll us right?
 forceRebuildMenu();
        }

	public void doShowAboutDialog()
		{
		// Create and show the dialog
		AboutDialogFragment newFragment = AboutDialogFragment.newInstance(
				getResources().getString(R.string.program_label), getResources().getString(R.string.program_tagline),
				calcVersionStringHtml(),
											getResources().getString(R.string.program_description));
		// The about dialog uses the platform fragment manager, unlike the main page fragment,
		// which uses the support one.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		newFragment.show(ft, "about-dialog-tag");
		}

	public void doShowHelpPageAlertDialog()
		{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.program_name)+" "+getString(R.string.menuHelp));
		WebView webView = new WebView(this);
		String content = loadHelpFileSet("help");
		// loadData is given a null encoding, which the WebView treats as URL-encoded content
		// rather than base64.
		webView.loadData(content,
				"text/html", null);
		// Keep navigation from the help page inside our own web view.
		webView.setWebViewClient(new WebViewClient()
			{
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Each link the user clicks is loaded into this same dialog's view instead of
	            // leaving the app.
	            view.loadUrl(url);
	            return true;   // we handled the load ourselves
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

	public String calcVersionStringHtml()
		{
		// Example: a version name of 1.2 gives "v1.2<br/>" followed by the date and the author
		// link.
		return "v"+ getResources().getString(R.string.program_versionName)+"<br/>"+ getResources().getString(R.string.program_versionDate)+"<br/>by " + calcAuthorEmailLink();
		}

	public String calcAuthorEmailLink()
		{
		// The link is built from the program_author_email resource, while the visible text uses
		// program_author.
		return "<a href=mailto:"+ getResources().getString(R.string.program_author_email) + "?subject=" + getResources().getString(R.string.program_name) +">" + getResources().getString(R.string.program_author)+"</a>";
		}

	String calcFullAppInfoHtml()
		{
		String result = getResources().getString(R.string.program_name)+" - "+calcVersionStringHtml();
		String runforestsite = getResources().getString(R.string.program_url);
		// The homepage link is added only when the program_url resource is not empty.
		if(!runforestsite.equals(""))
			result += "<br/>Visit: <a href=\""+runforestsite+"\">homepage</a>";  // todo:needed in about dialog.
		return result;
		}

	public void doExitApp()
		{
        // onPause runs first so the entry manager can save before the process is killed;
        // killProcess skips the usual lifecycle teardown.
        emanager.onPause();  // do this before we die.
		finish();
		// get rid of our process, ensure he really exits
		android.os.Process.killProcess(android.os.Process.myPid());
		}

	public void doShowUserViewLog()
		{
		this.emanager.viewUserLog();
		}
	public void doShowFileStatistics()
		{
		this.emanager.viewFileStatistics();
		}

	public void doEmptyTrashAndCompact()
		{
		emanager.doEmptyTrashAndCompact();
		}

	/** Return the contents of the given html file for the application's help page,
	 * with key text fields added in: the program info, and the shared codybones help and history files.
	 * todo: ideally this gets it from a file chosen by the app or in some other smart way.
	 */
	String loadHelpFileSet(String basefilename)
		{
		String default_help_string = CbUtils.loadAssetFileAsString(getApplicationContext(), basefilename+".html");  // normal stub we get doc from
		// Each placeholder token in the help stub is replaced with generated app info or a shared
		// asset file. A stub without a token is left unchanged there.
		String result = default_help_string.replace("@program_info_html", calcFullAppInfoHtml());
		result = result.replace("@codybones_help", CbUtils.loadAssetFileAsString(getApplicationContext(), "codybones_help.html"));
        result = result.replace("@codybones_history", CbUtils.loadAssetFileAsString(getApplicationContext(), "codybones_history.html"));
		// todo: better to change the archtecture to allow automatic inheritance of Base help files into all subclass help files -- cooler approach.
		return result;
		}



    /** Do any hiding or showing of menu items that we can't (or don't want to) do in XML.
     * as of now, we just don't show admin stuff for non-admins.
     * todo: this is ok but I should refactor it so it is more elegant, esp. menu generation stuff in general.
     * */
    public void hideShowMenuItems(Menu menu)
        {
        // Any sync mode other than "disabled" shows exactly one sync item: manual when autosync is
        // off, auto when it is on.
        boolean show_importexport = getResources().getBoolean(R.bool.program_flag_supports_importexport);
        String syncmode = get_prefhelper().get_option_syncmode();
        boolean showsync = !syncmode.equals("disabled");

        // findItem returns null for missing ids, so the menu resource must define each item used
        // here or this line throws.
        menu.findItem(R.id.action_secretadmin_submenu).getSubMenu().getItem().setVisible(this.get_secretAdminMode());
        menu.findItem(R.id.action_syncrefresh_manual).setVisible(showsync && !get_prefhelper().get_option_enable_autosync());
        menu.findItem(R.id.action_syncrefresh_auto).setVisible(showsync && get_prefhelper().get_option_enable_autosync());
        menu.findItem(R.id.importexport_submenu).setVisible(show_importexport);
        menu.findItem(R.id.action_filestatistics).setVisible(getResources().getBoolean(R.bool.program_flag_use_entrymanager));
        menu.findItem(R.id.action_emptydeletes).setVisible(getResources().getBoolean(R.bool.program_flag_show_deleteitems));
        }



	/** ********************** View-related variables and methods ************************ */

	/** set the main view to use the default Main epage fragment and UI.  This is the main app list/entry showing UI.
	 * */
	public void set_mainViewMode_Main()
		{
		set_mainViewMode("main");
		}

	/** Set the main view pane view mode.
     * This is the main display area of the app.
	 param mode:  One of:
	 "main"           - the main swipe through list/selected view
	 anything else    - the app-custom view.
     * todo: ideally we get the list of choices from preference data and don't hardcode them here.
	 * */
	public void set_mainViewMode(String mode)
		{
		// set the new mode in our prefs object
		get_prefhelper().set_option_mainViewMode(mode);
		// write our new mode to prefs.
		get_prefhelper().saveToPreferences_mainViewMode();
		EntryManager.logMessage("stest: ------------------------------------------- in cbactivity setview mode: "+mode);
		// The mode is saved to preferences before the panes change, so it survives restarts.
		adjustForMainViewMode();
        EntryManager.logMessage("stest: ------------------------------------------- in cbactivity setview mode END: "+mode);
		}

	/** Accessor to get current specified view mode of the main pane.
	 *
	 */
	public String get_mainViewMode()
	{
	return get_prefhelper().get_option_mainViewMode();
	}

	/**
	 * Adjust the main view pane to conform to our current selected mode option.
     * Note: one day if we have a lot of different fragment modes to handle, we can do it compactly by replacing the fragment from scratch inas oppose to show/hide.
	 */
	public void adjustForMainViewMode()
	{
	// Only "main" shows the list pane; any other value, including an unknown one, shows the app
	// custom pane.
	String viewmode = get_mainViewMode();
	LinearLayout mainviewlayout = (LinearLayout) this.findViewById(R.id.mainactivitylayout);
	View v_mainviewpane=mainviewlayout.findViewById(R.id.epage_container);  // get layout of main view pane
	// Both pane ids must exist in the main layout; a missing one would throw on setVisibility.
	View v_cbmvpanpane=mainviewlayout.findViewById(R.id.epage_container_appcustom);  // get layout of app custom view pane
	if(viewmode.equals("main"))  // show main
		{
		v_mainviewpane.setVisibility(View.VISIBLE);
		v_cbmvpanpane.setVisibility(View.GONE);
		}
	else  // show app custom view
		{
		v_mainviewpane.setVisibility(View.GONE);
		v_cbmvpanpane.setVisibility(View.VISIBLE);
		}
	}



	}
