/*
 * A preference screen for one widget's settings that takes the widget id from its launch intent,
 * points the preference helper at that widget's own preferences file, returns the id in its
 * result, and broadcasts an update to the widget provider whenever it is paused. Subclasses supply
 * the helper, entry manager and provider class.
 */
package com.quabevan.codybones;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

// Notes: this is the preference-style version of a widget preference activity.

public abstract class CodyBonesWidgetPreferenceActivity extends CodyBonesPreferencesActivity
{
    int get_preferencesFragmentPreferencesXmlResourceId() { return R.xml.prefscreen_widget_core; }
    int get_preferencesFragmentPreferencesXmlResourceId_app() { return R.xml.prefscreen_widget_app; }
	protected CodyBonesPreferenceHelper prefhelper;
	protected EntryManager emanager;
	protected int mAppWidgetId = 0;

	@Override protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		// Same name formula as the widget's RemoteViews factory, so both read one file per widget
		// id.
		set_prefFileName(CbUtils.calc_WidgetPrefFileName(mAppWidgetId));
		prefhelper = makePreferenceHelper();
		prefhelper.init(getContext());
		prefhelper.set_prefFileName(get_prefFileName());
	}
	
	public abstract CodyBonesPreferenceHelper makePreferenceHelper ();
	public abstract EntryManager makeEntryManager();

	public void tellWidgetToUpdate()
	{
		requestWidgetRebuildUpdate(mAppWidgetId);
	}
	
	/**
	 * An explicit ACTION_APPWIDGET_UPDATE broadcast to the provider, limited to the single given
	 * id.
	 */
	public void requestWidgetRebuildUpdate(int widgetId)
	{
		Intent intent = new Intent(this, get_WidgetClass());	
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId } );                      
		sendBroadcast(intent);		
	} 

    public abstract Class get_WidgetClass();
	
	@Override public void getExtrasFromIntent()
	{
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) 
		{ 
    		// INVALID_APPWIDGET_ID is 0, so a missing extra is caught by the zero check below.
    		mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID); 
		} 
        if (mAppWidgetId == 0) 
        {
            EntryManager.logError("codybones Fatal error: mAppWidgetId is invalid in CodyBonesWidgetProvider_ConfigureActivity." ) ; 
            finish();
        }		
	}

	@Override public void setupReturnValue(Intent resultValue)
	{
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);			
	}

    // Mainstay system calls

    @Override protected void onPause()
    {
        super.onPause();
        // Each time the screen is left the widget is told to rebuild, so saved options appear
        // without waiting for a timer.
        tellWidgetToUpdate();
    }

    @Override String get_preferencesFragmentTypeString() { return "widget"; } 
	
}
