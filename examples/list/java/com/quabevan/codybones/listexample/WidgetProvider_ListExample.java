/*
 * Ties the widget to the rest of the list example: the list preference helper and entry manager,
 * the main activity class, the RemoteViewsService_ListExample that supplies its rows and the
 * WidgetPreferenceActivity_ListExample that configures it. Each method returns a new object or a
 * class constant, so the framework decides when each is used.
 */
package com.quabevan.codybones.listexample;

import com.quabevan.codybones.CodyBonesPreferenceHelper;
import com.quabevan.codybones.CodyBonesPreferenceHelperL;
import com.quabevan.codybones.CodyBonesWidgetProvider;
import com.quabevan.codybones.EntryManager;

/**
 * Widget of the list example: one section of the entry list.
 */
public class WidgetProvider_ListExample extends CodyBonesWidgetProvider {

	@Override
	public CodyBonesPreferenceHelper makePreferenceHelper() {
		return new CodyBonesPreferenceHelperL();
	}

	@Override
	public EntryManager makeEntryManager() {
		return new EntryManager_ListExample();
	}

	@Override
	public Class get_MainAppClass() {
		return MainActivity_ListExample.class;
	}

	@Override
	public Class get_WidgetClass_RemoteViewService() {
		return RemoteViewsService_ListExample.class;
	}

	@Override
	public Class get_WidgetClass_Configurator() {
		return WidgetPreferenceActivity_ListExample.class;
	}
}
