/*
 * Widget list service whose only job is to create RemoteViewsFactory_App instances, passing along
 * the context, intent and widget id.
 */
package com.quabevan.cravenegotiator;

import android.content.Context;
import android.content.Intent;

import com.quabevan.codybones.CodyBonesRemoteViewService;
import com.quabevan.codybones.CodyBonesRemoteViewsFactory;

public class RemoteViewsService_App extends CodyBonesRemoteViewService {

    @Override
    public CodyBonesRemoteViewsFactory makeNewFactoryInstance(Context context, Intent intent, int initWidgetID) {
        return new RemoteViewsFactory_App(context, intent, initWidgetID);
    }
}
