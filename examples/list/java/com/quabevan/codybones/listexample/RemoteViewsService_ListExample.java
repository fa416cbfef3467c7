/*
 * Widget list service that hands the framework a RemoteViewsFactory_ListExample for each factory
 * request, passing context, intent and widget id through unchanged.
 */
package com.quabevan.codybones.listexample;

import android.content.Context;
import android.content.Intent;

import com.quabevan.codybones.CodyBonesRemoteViewService;
import com.quabevan.codybones.CodyBonesRemoteViewsFactory;

/**
 * Widget list service of the list example.
 */
public class RemoteViewsService_ListExample extends CodyBonesRemoteViewService {

	@Override
	public CodyBonesRemoteViewsFactory makeNewFactoryInstance(Context context, Intent intent, int initWidgetID) {
		return new RemoteViewsFactory_ListExample(context, intent, initWidgetID);
	}
}
