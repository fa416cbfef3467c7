/*
 * Builds and refreshes home-screen widget views and turns their clicks into activity launches for
 * a host app that subclasses this provider. For each widget id, onUpdate creates a fresh
 * RemoteViews, lets the subclass inject app state, wires the list, configure and add controls,
 * applies per-widget styling from preferences, then pushes the view and asks the manager to
 * refresh the list data. Clicks on list items and on the add button come back as broadcasts to
 * this same provider; onReceive routes them by action to methods that start the main activity with
 * goto or add extras. Each widget keeps its own SharedPreferences file, named by its id, which is
 * removed when the widget is deleted.
 */
package com.quabevan.codybones;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.util.Map;


public abstract class CodyBonesWidgetProvider extends AppWidgetProvider {

   /////////////////////////////////////////////////////////////////////////
   // CONST or STATIC
   /////////////////////////////////////////////////////////////////////////
   public static final String DEF_WidgetProviderAction_Launch = "com.quabevan.codybones.LAUNCH";
   /**
    * Action for list item clicks; the list's pending intent template broadcasts it back here, and
    * onReceive forwards the click to the main activity.
    */
   public static final String DEF_WidgetProviderAction_ListClick = "com.quabevan.codybones.listclick";
   /**
    * Action string for app-defined notifications; onReceive matches a resource string for that
    * case instead.
    */
   public static final String DEF_WidgetProviderAction_AppCustom = "com.quabevan.codybones.appCustom";
   /**
    * Action sent by the widget's add button; onReceive routes it to dealwithListAddClickAction.
    */
   public static final String DEF_WidgetProviderAction_Add = "com.quabevan.codybones.add";

   /////////////////////////////////////////////////////////////////////////
   // MEMBER VARIABLES
   /////////////////////////////////////////////////////////////////////////
   RemoteViews rememberedRemoteViews = null; // last updated view
   /**
    * Created once in the constructor and shared by every widget id this instance handles;
    * setRemoteViewBackground repoints it at each widget's preference file before reading, so its
    * loaded values belong to the last widget styled.
    */
   CodyBonesPreferenceHelper prefhelper = null;


   /////////////////////////////////////////////////////////////////////////
   // ABSTRACT & OVERRIDEABLE INTEGRATION METHODS
   /////////////////////////////////////////////////////////////////////////
   public abstract CodyBonesPreferenceHelper makePreferenceHelper();
   /**
    * Returns null unless overridden.
    */
   public EntryManager makeEntryManager() { return null; }  //allows derived class to hold its own instance of entrymanager


   /////////////////////////////////////////////////////////////////////////
   // STATE  &  CONSTRUCTOR
   /////////////////////////////////////////////////////////////////////////
   public CodyBonesWidgetProvider() {
     ///////////////////
     super();
     ///////////////////
     prefhelper = makePreferenceHelper();
   }


   /////////////////////////////////////////////////////////////////////////
   // EXPOSED METHODS
   /////////////////////////////////////////////////////////////////////////
   public Class get_WidgetClass() { return this.getClass(); }
   /**
    * Activity opened by the title bar and by the "click to configure" text, with the widget id in
    * its extras.
    */
   public Class get_WidgetClass_Configurator() { return CodyBonesWidgetPreferenceActivity.class; }
   /**
    * Service bound as the list's remote adapter when the entry manager flag is on.
    */
   public Class get_WidgetClass_RemoteViewService() { return com.quabevan.codybones.CodyBonesRemoteViewService.class; }
   /**
    * Target of every activity launch in this provider; subclasses must override it, because the
    * base version returns null and the launch intents are built from it.
    */
   public Class get_MainAppClass() {
      // derived classes override this to return their main activity class
      EntryManager.logMessage("in widgetprovider - In non-derived based get_MainAppClass returning null.");
      // A null class leaves the launch intents without a target component.
      return null;
   }

   /**
    * Holds the view built for the last widget id in the most recent onUpdate loop; with several
    * ids only the last one is kept.
    */
   public RemoteViews get_rememberedRemoteViews() { return rememberedRemoteViews; }
   public CodyBonesPreferenceHelper get_prefhelper() { return this.prefhelper; }

   /////////////////////////////////////////////////////////////////////////
   // AndroidIntentEventHandlers
   /////////////////////////////////////////////////////////////////////////
   @Override
   public void onUpdate(
         Context context,
         AppWidgetManager appWidgetManager,
         int[] appWidgetIds)
   {
      // Each widget is rebuilt from a new RemoteViews, so no click wiring or styling carries over
      // from an earlier update.
      for (int widgetId : appWidgetIds) {

         // The boolean result is discarded; the call only opens that widget's preference file.
         hasPreferences(context, widgetId);

         RemoteViews rview = new RemoteViews(
               context.getPackageName(),
               get_widgetLayoutId());

         // Stored before the subclass hooks run, so they can reach this view through
         // get_rememberedRemoteViews.
         rememberedRemoteViews = rview;
         rememberWidgetViewDefaults(rview);

         // Hook order matters: options are loaded first, then appUpdateWidget writes app state,
         // then wiring and styling, and customizeWidgetLayout runs last so a subclass can override
         // what the base set.
         loadWidgetOptions(widgetId);
         appUpdateWidget(context,rview,widgetId);  //before wiring, update derived class with app/program state

         //pull in all the info for properly displaying our view
         setupWidgetViewOnUpdate(context,appWidgetManager,widgetId,rview);
         setRemoteViewBackground(context,rview,widgetId);
         customizeWidgetLayout(context,appWidgetManager,widgetId,rview);

         // The list refresh is requested only after the full view has been sent to the manager, so
         // the adapter wired into that view is the one told to reload.
         pushWidgetUpdate(context,rview,widgetId);
         notifyWidgetManagerToCheckForViewDataChange(context, appWidgetManager, widgetId);
      }
      // Called after every id has been pushed.
      super.onUpdate(context, appWidgetManager, appWidgetIds);
   }


   /**
    * Layout inflated for every widget; subclasses override to use their own layout, which must
    * still contain the view ids this class sets.
    */
   public int get_widgetLayoutId() { return R.layout.codybones_widget; }
   /**
    * Read from a resource flag on every update, so the add button can differ per build without
    * code changes.
    */
   public boolean get_showAddButton(Context context) { return context.getResources().getBoolean(R.bool.program_flag_show_widgetAddButton); }


   @Override
   public void onEnabled(Context context) {
      super.onEnabled(context);
   }

   @Override
   public void onDisabled(Context context) {
      super.onDisabled(context);
   }

   //Called when an individual instance of the AppWidget is deleted.
   @Override
   public void onDeleted(Context context, int[] appWidgetIds) {
      // Each deleted id also loses its preference data and backing file, so a later widget that
      // reuses the number starts unconfigured.
      super.onDeleted(context, appWidgetIds);

      // Do Widget Preferences cleanup
      for (int widgetId : appWidgetIds) {
         deletePreferencesForWidget(context,widgetId);
      }
   }


   @Override
   public void onReceive(Context context, Intent intent) {
      // Every branch calls getAction directly, so each incoming intent is expected to carry an
      // action.
      if (intent.getAction().equals(DEF_WidgetProviderAction_ListClick)) {
         dealwithListClickAction(context,intent);

         return;
      }
      // This branch does not return, so after dealWithPreferencesChange the intent also reaches
      // super.onReceive, where the widget framework's own actions are handled.
      if (intent.getAction().equals(context.getResources().getString(R.string.intentActionName_widgetPreferenceChange)))
      {
         //incoming intent from per-widget configuration activity
         dealWithPreferencesChange(context,intent);
      }


      if (intent.getAction().equals(DEF_WidgetProviderAction_Add)) {
         dealwithListAddClickAction(context,intent);
         return;
      }

      // Compared against a string resource, not against the AppCustom constant declared above.
      if (intent.getAction().equals(context.getString(R.string.intentActionName_widgetCustomApp))) {
         handleAppCustomIntentNotification(context,intent);
         return;
      }

      //otherwise let base class handle...
      super.onReceive(context, intent);
   }


   /**
    * The base version only writes a debug log line; subclasses override it to act on the
    * notification.
    */
   public void handleAppCustomIntentNotification(Context context, Intent intent) {
      EntryManager.logDebug("ATTN:TESTING APP DCWIDGET BASE CLASS CUSTOM NOTIFICATION EVENT RECEIVED TEXT.");
   }

   /////////////////////////////////////////////////////////////////////////
   // Event Handlers
   /////////////////////////////////////////////////////////////////////////
   public void setupWidgetViewOnUpdate(Context context,
                                       AppWidgetManager appWidgetManager,
                                       int widgetId,
                                       RemoteViews rview )
   {
      // The list is wired before the buttons; the add button is then shown and wired, or hidden,
      // according to get_showAddButton.
      setupWidgetViewOnUpdate_WireListView(context, appWidgetManager, widgetId, rview);
      setupWidgetViewOnUpdate_WireConfigurationButton(context,appWidgetManager,widgetId,rview);
      if (get_showAddButton(context)) {
         rview.setViewVisibility(R.id.button_addFromWidget, View.VISIBLE);
         setupWidgetViewOnUpdate_WireAddButton(context, appWidgetManager, widgetId, rview);
      }
      else
         rview.setViewVisibility(R.id.button_addFromWidget, View.GONE);


   }


   public void setupWidgetViewOnUpdate_WireConfigurationButton(Context context,
                                                AppWidgetManager appWidgetManager,
                                                int widgetId,
                                                RemoteViews rview ) {
      //WIRE title/blank area click to configuration activity for this particular widgetid
      Intent intent_widget_configuration = new Intent().setClass(context, get_WidgetClass_Configurator());

      // A fixed action lets the activity tell a configuration launch apart from other starts.
      intent_widget_configuration.setAction("config");
      // NEW_TASK is needed because the launch comes from a widget, not from an activity; CLEAR_TOP
      // reuses an existing instance of the configurator.
      intent_widget_configuration.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent_widget_configuration.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      putExtraWidgetIdAndUniqueifyIntent(intent_widget_configuration, widgetId);
      int iFlags = PendingIntent.FLAG_UPDATE_CURRENT;
      // The widget id is the request code, and the intent data also carries the id, so each widget
      // keeps its own pending intent; FLAG_UPDATE_CURRENT replaces the extras of a matching one.
      PendingIntent pendingintent = PendingIntent.getActivity(
              context,
              widgetId,
              intent_widget_configuration,
              iFlags);
      // The title and the "click to configure" text share one pending intent;
      // setRemoteViewBackground shows only one of the two at a time.
      rview.setOnClickPendingIntent(R.id.textView_Titlebar, pendingintent);
      rview.setOnClickPendingIntent(R.id.textView_ClickToConfigure, pendingintent);
   }

   public void setupWidgetViewOnUpdate_WireListView(Context context,
                                                AppWidgetManager appWidgetManager,
                                                int widgetId,
                                                RemoteViews rview ) {
      // Extras and data carry the widget id, which makes the binder intent distinct for each
      // widget.
      Intent intentListViewBinder = new Intent(context, get_WidgetClass_RemoteViewService());

      putExtraWidgetIdAndUniqueifyIntent(intentListViewBinder, widgetId);

      //only wire the listview when the product uses the entrymanager
      if ( context.getResources().getBoolean(R.bool.program_flag_use_entrymanager)) {
          rview.setRemoteAdapter(
                  CbUtils.getWidgetListViewResourceIdIfAppropriate(context),
                  intentListViewBinder);

         /** The list items are clicked through a pending intent template attached to the view.
          * See onReceive method in this class.
          */
         setupWidgetViewOnUpdate_WireListViewClick(context,appWidgetManager,widgetId,rview);
      }

   }


   public void setupWidgetViewOnUpdate_WireListViewClick(Context context,
                                                AppWidgetManager appWidgetManager,
                                                int widgetId,
                                                RemoteViews rview ) {

      Intent intentListViewToMainIntegration = new Intent(context, get_WidgetClass());
      intentListViewToMainIntegration.setAction(CodyBonesWidgetProvider.DEF_WidgetProviderAction_ListClick);
      putExtraWidgetIdAndUniqueifyIntent(intentListViewToMainIntegration, widgetId);

      // Broadcast back to this provider, which forwards to the main activity
      PendingIntent pi = PendingIntent.getBroadcast(context, 0, intentListViewToMainIntegration, PendingIntent.FLAG_UPDATE_CURRENT);
      // The template supplies the component and action; each item's fill-in intent adds its entry
      // extras, which dealwithListClickAction reads when present.
      rview.setPendingIntentTemplate(CbUtils.getWidgetListViewResourceIdIfAppropriate(context), pi);

   }


   public void setupWidgetViewOnUpdate_WireAddButton(Context context,
                                                            AppWidgetManager appWidgetManager,
                                                            int widgetId,
                                                            RemoteViews rview) {
      // Targets this provider's own class, so the click arrives in onReceive with the add action.
      Intent intentAddEntryButtonIntegration = new Intent(context, get_WidgetClass());
      intentAddEntryButtonIntegration.setAction(CodyBonesWidgetProvider.DEF_WidgetProviderAction_Add);
      putExtraWidgetIdAndUniqueifyIntent(intentAddEntryButtonIntegration, widgetId);

      // As with the list template, the request code is 0 and the data Uri keeps each widget's
      // intent separate.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentAddEntryButtonIntegration, PendingIntent.FLAG_UPDATE_CURRENT);
      rview.setOnClickPendingIntent(R.id.button_addFromWidget, pendingIntent);
   }


   public void pushWidgetUpdate (Context context,
                                 RemoteViews rview,
                                 int widgetId ){
      ////////////////////////////////////
      // Push our generated view up to the home screen
      ////////////////////////////////////
      AppWidgetManager manager = AppWidgetManager.getInstance(context);
      // Replaces the widget's whole view with rview, so anything not set on rview during this
      // update is lost.
      manager.updateAppWidget(widgetId, rview);
   }


   public void dealwithListClickAction(Context context, Intent intent) {
      ////////////////////////////////////
      // Route the list item click into the main activity
      ////////////////////////////////////
      int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
      // Read before the hasExtra check, and forwarded only when the extra exists.
      String entry_guidkey = intent.getStringExtra(context.getString(R.string.widgetExtraVarname_EntryGuid));
      Intent intentMain = new Intent(context, get_MainAppClass());
      // CLEAR_TOP with SINGLE_TOP brings back an existing main activity instead of stacking a new
      // one; NEW_TASK is required when starting from a broadcast receiver.
      intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intentMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // The activity receives three fixed values: action "goto", cause "widget entry item click"
      // and start action "goto entry"; section and popup extras are added only when the click
      // carried them.
      intentMain.putExtra(context.getString(R.string.bundleVarname_cbAction), "goto");
      intentMain.putExtra(context.getString(R.string.bundleVarname_cbIntentCause), context.getString(R.string.bundleVarval_cbIntentCause_WidgetEntryItemClick));
      intentMain.putExtra(context.getString(R.string.bundleVarname_cbOnStartAction), context.getString(R.string.bundleVarval_cbOnStartAction_GotoEntry));
      if (intent.hasExtra(context.getString(R.string.widgetExtraVarname_EntryGuid))) {
         intentMain.putExtra(context.getString(R.string.bundleVarname_cbGotoEntryGuid), entry_guidkey);
      }
      if (intent.hasExtra(context.getString(R.string.widgetExtraVarname_SectionGuid))) {
         intentMain.putExtra(context.getString(R.string.bundleVarname_cbGotoSectionGuid), intent.getStringExtra(context.getString(R.string.widgetExtraVarname_SectionGuid)));
      }
      if (intent.hasExtra(context.getString(R.string.widgetExtraVarname_SectionLabel))) {
         intentMain.putExtra(context.getString(R.string.bundleVarname_cbGotoSectionLabel), intent.getStringExtra(context.getString(R.string.widgetExtraVarname_SectionLabel)));
      }
      if (intent.hasExtra(context.getString(R.string.widgetExtraVarname_wantsRemoteViewPopup))) {
         // Forwarded under the same key it arrived with, not renamed like the guid and section
         // extras.
         intentMain.putExtra(context.getString(R.string.widgetExtraVarname_wantsRemoteViewPopup), intent.getBooleanExtra(context.getString(R.string.widgetExtraVarname_wantsRemoteViewPopup),false));
      }
      context.startActivity(intentMain);
   }


   public void dealwithListAddClickAction(Context context, Intent intent) {
      ////////////////////////////////////
      // Route the add button click into the main activity
      ////////////////////////////////////
      int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
      Intent intentMain = new Intent(context, get_MainAppClass());
      intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intentMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // Uses the same cause and start-action values as a list click; only cbAction "add"
      // distinguishes this launch.
      intentMain.putExtra(context.getString(R.string.bundleVarname_cbIntentCause), context.getString(R.string.bundleVarval_cbIntentCause_WidgetEntryItemClick));
      intentMain.putExtra(context.getString(R.string.bundleVarname_cbOnStartAction), context.getString(R.string.bundleVarval_cbOnStartAction_GotoEntry));
      intentMain.putExtra(context.getString(R.string.bundleVarname_cbAction), "add");
      context.startActivity(intentMain);
   }


   public void notifyWidgetManagerToCheckForViewDataChange (Context context,
                                                            AppWidgetManager appWidgetManager,
                                                            int widgetId ){
      // Tells the list bound to that view id to reload, which makes the remote view service fetch
      // its data again.
      appWidgetManager.notifyAppWidgetViewDataChanged( widgetId, CbUtils.getWidgetListViewResourceIdIfAppropriate(context));
   }

   /////////////////////////////////////////////////////////////////////////
   // Manual logic routers - INTENT ACTION TO EVENT
   /////////////////////////////////////////////////////////////////////////
   public void loadWidgetOptions(int widgetId) {
      // Derived Code
   }

   /**
    * Called once per widget in onUpdate, after options load and before any wiring, so a subclass
    * can write app state into rview.
    */
   public void appUpdateWidget(Context context, RemoteViews rview, int widgetId) {
      // Derived Code
   }

   /**
    * Called for the preference-change broadcast before the base receiver also handles that intent.
    */
   public void dealWithPreferencesChange(Context context, Intent intent) {
      // Derived Code
   }

   /**
    * Starts the main activity with cbAction set to the launch action constant; it uses the same
    * task flags as the click routes.
    */
   public void handleLaunchApp(Context context, Intent intent) {
      Intent intentMain = new Intent(context, get_MainAppClass());
      intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intentMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // Reads the action key through getResources().getString, which yields the same string as
      // context.getString.
      intentMain.putExtra(context.getResources().getString(R.string.bundleVarname_cbAction), DEF_WidgetProviderAction_Launch);
      context.startActivity(intentMain);
   }

   /////////////////////////////////////////////////////////////////////////
   // Helpers
   /////////////////////////////////////////////////////////////////////////

   //clears the widget's preferences and deletes its shared_prefs xml file
   public void deletePreferencesForWidget(Context context, int appwidgetId) {
      // Removes every key one by one, then commits synchronously, so the data is cleared before
      // the file is deleted.
      SharedPreferences settings = this.get_SharedPreferencesForWidget(context,appwidgetId);
      SharedPreferences.Editor editor = settings.edit();
      Map<String, ?> allEntries = settings.getAll();
      for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
         editor.remove(entry.getKey());
      }
      editor.commit();
      //clearing leaves an empty xml file in shared prefs, so remove the file itself too
      String prefFileName = CbUtils.calc_WidgetPrefFileName(appwidgetId);
      // The path is built by hand as the files directory's parent plus "shared_prefs", and must
      // agree with the file name that getSharedPreferences used for this widget id.
      String prefFileDirectoryPath = context.getFilesDir().getParent() + File.separator + "shared_prefs";
      String prefFilePath = prefFileDirectoryPath + File.separator + prefFileName + ".xml";
      try {
         File file = new File(prefFilePath);
         if (file.exists()) {
            // The result of delete is not checked; only an exception is logged as an error.
            file.delete();
            EntryManager.logDebug("Deleted widget preference file: '" + prefFilePath + ".");
         }
      } catch (Exception e) {
         EntryManager.logError("Error while trying to delete widget preference file: '" + prefFilePath + ".");
      }

      EntryManager.logMessage("in widgetprovider - in delete prefs of #" + Integer.toString(appwidgetId));
   }

   //checks whether the widget has been configured (its root guid preference exists)
   public boolean hasPreferences(Context context, int appwidgetId) {
      SharedPreferences settings = this.get_SharedPreferencesForWidget(context,appwidgetId);

      // A widget counts as configured only once its root guid key has been saved; other stored
      // keys do not count.
      if (!settings.contains(context.getResources().getString(R.string.option_widget_root_guidstr)))

         return (false);
      return(true);
   }


   public SharedPreferences get_SharedPreferencesForWidget(Context context, int widgetId) {
      // One private preference file per widget id, named by CbUtils, so widgets never share
      // settings.
      String prefFileName = CbUtils.calc_WidgetPrefFileName( widgetId);
      final SharedPreferences settings = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
      return (settings);
   }


   public static void putExtraWidgetIdAndUniqueifyIntent(Intent intent, int widgetId) {
      ////////////////////////////////////
      // Add our WidgetId to any intent that is to be dispatched
      // to the PendingIntent caller instance
      ////////////////////////////////////
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

      // the data uri makes the intent unique per widget, so pending intents with
      // different extras are not confused with each other
      Uri uri = ContentUris.withAppendedId(Uri.EMPTY, widgetId);
      // Two intents that differ only in extras are treated as equal when pending intents are
      // matched; adding the widget id as data keeps each widget's intent distinct.
      intent.setData(uri);
   }


   ////////////////////
   public void setRemoteViewBackground( Context context,
                                        RemoteViews rview,
                                        int widgetId ) {
      //defaults
      prefhelper.init(context);
      // The shared helper is pointed at this widget's file and reloaded, so the options read below
      // belong to widgetId.
      prefhelper.set_prefFileName(CbUtils.calc_WidgetPrefFileName(widgetId));
      prefhelper.loadFromPreferences();

      /////////////////////////// BORDER
      if (prefhelper.get_option_widget_custom_border()) {
         // With border on, the border drawable is set; otherwise resource 0 clears any background
         // left on the view.
         rview.setInt(R.id.layout_main1, "setBackgroundResource", R.drawable.backgroundshape_border);
      } else {
         rview.setInt(R.id.layout_main1, "setBackgroundResource", 0);
      }


      ///////////////////////// BACKGROUND COLOR
      if (prefhelper.get_option_widget_custom_background()) {
         // The custom color is used as stored; when custom background is off the view is made
         // transparent instead.
         int rgbcolorval = prefhelper.get_option_widget_custom_background_colorval();
         rview.setInt(R.id.layout_main2, "setBackgroundColor", rgbcolorval);
      } else {
         rview.setInt(R.id.layout_main2, "setBackgroundColor", Color.TRANSPARENT);
      }

      ///////////////////////// TITLE CUSTOM/HIDE
      String title = prefhelper.get_option_widget_title();

      // A title of zero or one character hides the title bar and shows the configure hint; "A" is
      // hidden, while "AB" is shown as "AB " with a trailing space.
      if ( title.length() <= 1 ) {
         rview.setViewVisibility(R.id.textView_Titlebar, View.GONE);
         rview.setViewVisibility(R.id.textView_ClickToConfigure, View.VISIBLE);
      } else {
         rview.setViewVisibility(R.id.textView_Titlebar, View.VISIBLE);

         rview.setTextViewText(R.id.textView_Titlebar, title+" ");

         // Underlining the title marks it as clickable, since it opens the configuration activity.
         int paintFlags = Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG;
         rview.setInt(R.id.textView_Titlebar, "setPaintFlags", paintFlags);
         rview.setViewVisibility(R.id.textView_ClickToConfigure, View.GONE);


      }
   }

   ////////////////////
   public void rememberWidgetViewDefaults( RemoteViews rview ) {
   }


   /**
    * Runs last in each onUpdate pass, after wiring and styling, so subclass changes here override
    * them.
    */
   public void customizeWidgetLayout(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews rview) {
      //Derived Custom Code
   }


}
