/*
 * Sync helper subclass that adds the account-linking calls but leaves them inert. The constructor
 * loads an app key and secret from string resources, linking does nothing, and the display-name
 * query returns a fixed notice. Export, import and pause handling are inherited unchanged.
 */
package com.quabevan.codybones;

import android.app.Activity;

import java.util.HashMap;

public class EmSyncHelper_DropboxApi extends EmSyncHelper
{

    static final String DEF_DbxPathRoot = "/sync/";
    static final boolean DEF_runImportOnGuiThread = false;

    boolean hasLinkedAccount = false;
    boolean didsendexportfile = false;

    String DEF_APP_KEY = "UNSET_DEF_APP_KEY";
    String DEF_APP_SECRET = "UNSET_DEF_APP_SECRET";

    public EmSyncHelper_DropboxApi(EntryManager pemanager,
                                   HashMap<String, String> pfilesighash,
                                   String pautosync_export_inputfilepath,
                                   boolean pflag_autosync) {
        super(pemanager, pfilesighash, pautosync_export_inputfilepath, pflag_autosync);

        // Reads through emanager, which the super call has already set.
        DEF_APP_KEY = emanager.get_rstring(R.string.Dropbox_DEF_APP_KEY);
        DEF_APP_SECRET = emanager.get_rstring(R.string.Dropbox_DEF_APP_SECRET);
    }

    public static void linkOrunLinkDropboxAccount(Activity act) {
    }

    public static String getLinkedUserDisplayName(Activity act) {
        return "dropbox sync api no longer supported";
    }

}
