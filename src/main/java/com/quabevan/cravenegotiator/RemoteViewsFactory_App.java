/*
 * Widget list factory that tells the framework which widget provider and which entry manager to
 * use for this app.
 */
package com.quabevan.cravenegotiator;

import android.content.Context;
import android.content.Intent;

import com.quabevan.codybones.CodyBonesRemoteViewsFactory;
import com.quabevan.codybones.EntryManagerL;

public class RemoteViewsFactory_App extends CodyBonesRemoteViewsFactory {

    public RemoteViewsFactory_App(Context context, Intent intent, int initWidgetID) {
        super(context, intent, initWidgetID);
    }

    @Override
    public Class get_WidgetProviderClass() {
        return WidgetProvider_App.class;
    }
  
    /// CUSTOMIZE THIS */
    @Override
    public EntryManagerL makeEntryManagerL() {
        // Casting through Object always compiles. It succeeds at run time only if EntryManager_App
        // is an EntryManagerL, and throws ClassCastException otherwise.
        return (EntryManagerL) (Object) new EntryManager_App();
    }
}
