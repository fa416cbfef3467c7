/*
 * Builds the factory behind widget collection views: the widget id is read from the intent extras,
 * becoming INVALID_APPWIDGET_ID when absent, then logged with the intent's filter hash and passed
 * to the subclass's makeNewFactoryInstance. The most recently made factory is kept in viewfactory.
 */
package com.quabevan.codybones;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

public abstract class CodyBonesRemoteViewService extends RemoteViewsService
{

    CodyBonesRemoteViewsFactory viewfactory = null;



    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        EntryManager.logMessage("in remoteviewservice - make factory with widgetid = " + Integer.toString(appWidgetId));
        EntryManager.logMessage("INTENTHASH of makeNewFactoryInstance is " + Integer.toString(intent.filterHashCode()));

        viewfactory = makeNewFactoryInstance(getApplicationContext(), intent, appWidgetId);
        return viewfactory;
    }


    public abstract CodyBonesRemoteViewsFactory makeNewFactoryInstance(Context context, Intent intent, int appWidgetId);


}
