/*
 * Supplies the widget's list rows from a new list example entry manager, and names the widget
 * provider so the framework's factory can refer back to the widget.
 */
package com.quabevan.codybones.listexample;

import android.content.Context;
import android.content.Intent;

import com.quabevan.codybones.CodyBonesRemoteViewsFactory;
import com.quabevan.codybones.EntryManagerL;

/**
 * Widget list rows of the list example.
 */
public class RemoteViewsFactory_ListExample extends CodyBonesRemoteViewsFactory {

	public RemoteViewsFactory_ListExample(Context context, Intent intent, int initWidgetID) {
		super(context, intent, initWidgetID);
	}

	@Override
	public Class get_WidgetProviderClass() {
		return WidgetProvider_ListExample.class;
	}

	/**
	 * The return type must be the list manager; EntryManager_ListExample satisfies it.
	 */
	@Override
	public EntryManagerL makeEntryManagerL() {
		return new EntryManager_ListExample();
	}
}
