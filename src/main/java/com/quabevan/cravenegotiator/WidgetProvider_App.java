package com.quabevan.cravenegotiator;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.quabevan.codybones.CbUtils;
import com.quabevan.codybones.CodyBonesPreferenceHelper;
import com.quabevan.codybones.CodyBonesWidgetProvider;
import com.quabevan.codybones.EntryManager;

import java.util.Calendar;

public class WidgetProvider_App extends CodyBonesWidgetProvider {

	
	public static final String DEF_WidgetProviderAction_ModeAdvanceClick = "com.quabevan.codybones.MODEADVANCECLICK";
	public static final String DEF_WidgetProviderAction_FastUpdate = "com.quabevan.codybones.APPWIDGET_FASTUPDATE";  

	
	/**
	 * our fast update frequency, used both as the initial delay and the repeat interval
	 */
	int DEF_FASTUPDATE_FREQUENCY_MS = 15000; 

	EntryManager_App emanager = null;
	
	@Override
	public Class get_WidgetClass_Configurator() {
		return WidgetPreferenceActivity_App.class;
	}

	@Override
	public Class get_WidgetClass_RemoteViewService() {
		return RemoteViewsService_App.class;
	}

	@Override
	public Class get_MainAppClass() {
		return MainActivity_App.class;
	}

	/**
	 * creates the preference helper for this app
	 * @return
	 */
	@Override
	public CodyBonesPreferenceHelper makePreferenceHelper() {
		return new PreferenceHelper_App();
	}

	@Override
	public EntryManager makeEntryManager() {
		return new EntryManager_App();
	}


	private PendingIntent createAlarmTimerTriggerIntent( Context context ) {
		// Create an Intent to broadcast to the AppWidget when the alarm fires
		Intent intent = new Intent(context, get_WidgetClass() );
		intent.setAction( DEF_WidgetProviderAction_FastUpdate );
		// Request code 0 with a fixed action and component gives the same PendingIntent on every
		// call. Re-arming therefore replaces the alarm instead of adding one, and onDisabled can
		// cancel it with a freshly built equal intent.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	}
	
	public void doCreateAlarmManager(Context context) {
		
			AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			//delay before the first tick
			calendar.add(Calendar.MILLISECOND, DEF_FASTUPDATE_FREQUENCY_MS);
			
			// Schedule the alarm!
			// RTC does not wake the device, so ticks are delivered only while it is awake. The
			// first tick is now + 15000 ms, then every 15000 ms. Each tick runs onUpdate, which
			// re-arms, so the next tick is again 15 s later.
			alarms.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), DEF_FASTUPDATE_FREQUENCY_MS, 
					createAlarmTimerTriggerIntent( context) );

	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		doCreateAlarmManager(context);
	}
	
	@Override
	public  void onDisabled(Context context) {
		super.onDisabled(context);
		 AlarmManager alarmManager = ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
		// cancel the repeating alarm
		alarmManager.cancel( createAlarmTimerTriggerIntent( context) );
	}
		
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// Called on every update, including fast-update ticks; this only replaces the one shared
		// alarm.
		doCreateAlarmManager(context);	
	}
	

	
	@Override
	 public void setupWidgetViewOnUpdate(Context context,
             AppWidgetManager appWidgetManager, 
             		 int appWidgetId, RemoteViews updateViews){
		
		super.setupWidgetViewOnUpdate(context, appWidgetManager, appWidgetId, updateViews);
		makeEmanagerIfNull(appWidgetId, context);
		
		// The time check runs before drawing, so the view shows any advance it makes.
		emanager.get_appHelper().checkTimeAndAdvance(false);
		emanager.get_appHelper().updateView_widget(updateViews, true);
		
		setupWidgetViewOnUpdate_WireModeClick( context,
			    appWidgetManager, appWidgetId, updateViews);

	}


	
	public void setupWidgetViewOnUpdate_WireModeClick(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			RemoteViews updateViews) {
		//wired explicitly to the mode views of the layout
		final String ACTION_WIDGET_MODEADVANCECLICK = DEF_WidgetProviderAction_ModeAdvanceClick;
		
        Intent intent = new Intent(context,  get_WidgetClass() );
        intent.setAction(ACTION_WIDGET_MODEADVANCECLICK);

		Intent launchIntent = new Intent(context,  get_WidgetClass() );
		launchIntent.setAction("com.quabevan.codybones.LAUNCH");     //our action for this is "launch"
		
        // The widget id is the request code, so each widget gets its own PendingIntent. The
        // differing actions keep the click and launch intents apart for the same id.
        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentLaunch = PendingIntent.getBroadcast(context, appWidgetId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
       
        
		updateViews.setOnClickPendingIntent(R.id.textview_modelabel, pendingIntentClick);
		updateViews.setOnClickPendingIntent(R.id.layout_mode, pendingIntentClick);

		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{ 
		final String ACTION_WIDGET_MODEADVANCECLICK = DEF_WidgetProviderAction_ModeAdvanceClick;

	    String action  = intent.getAction();
	    if( action.equals(ACTION_WIDGET_MODEADVANCECLICK)) {
	    	this.handleAdvanceMode(context, intent);
            
	    } else if (action.equals( "com.quabevan.codybones.LAUNCH")) {
        	this.handleLaunchApp(context, intent);
        
	    } else if(action.equals(DEF_WidgetProviderAction_FastUpdate) ) {
        	// Every widget of this provider is refreshed on each tick.
        	ComponentName cn = new ComponentName(context.getPackageName(), this.getClass().getName());   //since we right now can't get our own appwidgetids, we use this instead
            
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);

            onUpdate( context,
                      appWidgetManager,
                      appWidgetIds
            ); 
	    	
	    } 
        else {
	        super.onReceive(context, intent);
	    }

    } 
	
	
	/**
	 * forwards the mode advance click to the main app activity
	 * @param context
	 * @param intent
	 */
	public void handleAdvanceMode(Context context, Intent intent)
	{
    	Intent i = new Intent(context, this.get_MainAppClass() );
    	
    	// A receiver context has no task, so NEW_TASK is required. CLEAR_TOP with SINGLE_TOP hands
    	// the intent to a running instance instead of stacking another.
    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    	i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	
    	i.setAction(DEF_WidgetProviderAction_ModeAdvanceClick);

    	// The action is also passed as an extra under the app's bundle key, for readers that check
    	// extras instead of the action.
    	i.putExtra(context.getResources().getString(R.string.bundleVarname_cbAction), DEF_WidgetProviderAction_ModeAdvanceClick);
    	
    	context.startActivity(i);
		
	}
	
	/**
	 * old style, handling the click in the widget itself
	 * @param context
	 * @param intent
	 */
	public void handleAdvanceMode_OLD(Context context, Intent intent)
	{
		// Falls back to widget id 0 when the extra is absent.
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		makeEmanagerIfNull(appWidgetId, context);
		
		boolean changed = emanager.get_appHelper().userClicksTriggerButton(false);
		// The file is written only when the click changed state.
		if( changed == true ) 	emanager.saveDataToDefaultFile();
		
		
		
		Intent update = new Intent(context, get_WidgetClass() );
		update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// The update is limited to the widget that was clicked.
		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
		// must address to my class
		
		context.sendBroadcast(update);
	}
	
	void makeEmanagerIfNull(int appWidgetId, Context context)
	{
		// Any existing manager is discarded, so every call builds a fresh one from the data file
		// and this widget's preference file.
		if( emanager != null ) emanager = null;
		if( emanager == null ) {
			//prepare entry manager
			emanager = (EntryManager_App) this.makeEntryManager();
			emanager.init(null, "WidgetProvider_App", null, 
    				null, 
    				context, 
    				context.getResources().getString(R.string.program_datafilename),
    				false
    			);
			//important: set up preferencehelper
			emanager.set_prefFileName( CbUtils.calc_WidgetPrefFileName(appWidgetId));
			emanager.set_WidgetProviderClass(get_WidgetClass());
			//at the minimum, we also need to call "postInit" basically right after setting the prefsfilename
			emanager.postInit();
			emanager.simpleWidgetSetupLoadData();
			//need to do our pre-run caching from prefs
			emanager.cachePreferences();
			
			emanager.get_appHelper().preferencesChange();
			
			
		} else {
			//reload from the file, which is the source of truth
			emanager.loadDataFromDefaultFile(false);
		}

	}
}
