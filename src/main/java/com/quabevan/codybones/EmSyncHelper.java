/*
 * Tracks sync readiness and drives a one-shot export of a local data file to a per-device sync
 * filename, keeps a record of incoming files already processed, and formats import summary
 * messages. Export requests from autoSyncExportOnFileChange, autoSyncExport or
 * autoSyncExportOnPause go to autoSyncExportIfPending, which refuses a blank input path. It then
 * calls autoSyncExportFromFileIfNeeded, which acts only while flag_needs_autosync_export is set
 * and clears that flag before the copy. Readiness needs both isavailable, which init sets, and an
 * unpaused state, and pauseState starts true. Persistence, logging and UI go through the shared
 * EntryManager, and several hooks here do nothing so subclasses can override them.
 */
package com.quabevan.codybones;

import android.os.Build;

import java.util.HashMap;
import java.util.UUID;

public class EmSyncHelper {

    /**
     * Set by the export entry points and cleared once an export is attempted, so repeated calls
     * export at most once per request.
     */
    boolean flag_needs_autosync_export = false;
    String autosync_export_inputfilepath = "";

    /**
     * Maps a signature from makeProcessedHashFileSignature to the file date string recorded when
     * that file was processed. The constructor stores the caller's map itself, so puts made here
     * change that same map.
     */
    HashMap<String, String> filesighash;

    boolean isavailable = false;
    /**
     * Starts paused, so get_isready stays false even after init until appPauseStateChanges(false)
     * or set_pauseState(false) runs.
     */
    boolean pauseState = true;
    boolean isinitialized = false;

    static final boolean DEF_ReportStandaloneStatusEvenWhenFlatReportNothing = false;

    boolean flag_autosync;

    EntryManager emanager;

    /**
     * Built on first use by autoSyncExportGenerateExportFilename and reused after that; null means
     * it has not been built yet.
     */
    String exportfilename = null;

    public EmSyncHelper(EntryManager pmanager,
                        HashMap<String, String> pfilesighash,
                        String pautosync_export_inputfilepath,
                        boolean pflag_autosync) {
        filesighash = pfilesighash;
        autosync_export_inputfilepath = pautosync_export_inputfilepath;
        flag_autosync = pflag_autosync;
        emanager = pmanager;
    }

    /**
     * Only the first call marks the helper initialized and available; later calls return at once.
     */
    public void init() {
        if (isinitialized) {
            return;
        }
        isinitialized = true;
        set_isavailable(true);
    }

    /**
     * Returns true only for the call that first sets isinitialized. Unlike init it leaves
     * isavailable alone, and once either method has run it returns false.
     */
    public boolean initializationCheck() {
        if (isinitialized) {
            return false;
        }
        isinitialized = true;
        // assume true, because presumably if nothing else happens then we're ready by the time
        // we get here
        return true;
    }

    public boolean get_isavailable() {
        return isavailable;
    }

    public void set_isavailable(boolean pisavailable) {
        isavailable = pisavailable;
    }

    public void set_pauseState(boolean ppauseState) {
        pauseState = ppauseState;
    }

    /**
     * Example: after init, isavailable is true but pauseState is still true, so this returns false
     * until the app is unpaused.
     */
    public boolean get_isready() {
        return (isavailable && !pauseState);
    }

    public boolean get_flag_autosync() {
        return flag_autosync;
    }

    public EntryManager get_emanager() {
        return emanager;
    }

    //==============================================================
    public boolean autoSyncExportOnFileChange(String pautosync_export_inputfilepath,
                                              final boolean allowForegroundExceptions) {
        // Replaces the stored input path before forcing an export, so later autoSyncExportOnPause
        // calls reuse this path.
        EntryManager.logMessage("running autoSyncExportOnFileChange.");
        autosync_export_inputfilepath = pautosync_export_inputfilepath;
        flag_needs_autosync_export = true;
        return autoSyncExportIfPending(allowForegroundExceptions);
    }

    /**
     * Exports only if a request is still pending from an earlier call; it does not set the flag
     * itself.
     */
    public boolean autoSyncExportOnPause(final boolean allowForegroundExceptions) {
        return autoSyncExportIfPending(allowForegroundExceptions);
    }

    public boolean autoSyncExport(final boolean allowForegroundExceptions) {
        flag_needs_autosync_export = true;
        return autoSyncExportIfPending(allowForegroundExceptions);
    }

    public boolean autoSyncExportIfPending(final boolean allowForegroundExceptions) {

        // make sure we didn't get called with an invalid input filepath
        if (autosync_export_inputfilepath.equals("")) {
            // A blank path returns false without touching the pending flag, so the request stays
            // pending for a later call with a valid path.
            EntryManager.logMessage("Asked to autoSyncExportIfPending with blank filename.");
            return false;
        }

        // run the export
        return autoSyncExportFromFileIfNeeded(autosync_export_inputfilepath, allowForegroundExceptions);
    }

    public boolean autoSyncExportFromFileIfNeeded(String pautosync_export_inputfilepath,
                                                  final boolean allowForegroundExceptions) {
        // With nothing pending this counts as success and skips building the filename.
        if (!flag_needs_autosync_export) {
            return true;
        }
        final String filename = autoSyncExportGenerateExportFilename();
        EntryManager.logMessage("running autoSyncExportFromFileIfNeeded to file: " + filename);
        flag_needs_autosync_export = false; // reset flag before attempting the copy

        // The copy result becomes the return value of every export entry point whenever an export
        // is pending.
        return autoSyncExportCopyFile(pautosync_export_inputfilepath, filename);
    }

    public boolean autoSyncExportCopyFile(String pautosync_export_inputfilepath,
                                          String filename) {
        // stub, always reports failure
        return false;
    }

    public String autoSyncExportGenerateExportFilename() {
        if (exportfilename == null) {
            exportfilename = autoSyncExportGenerateExportFilename_build();
        }
        return exportfilename;
    }

    public String autoSyncExportGenerateExportFilename_build() {
        // Example: a manager basename of notes and a device id U give notes_U.cbsyncdata.
        return emanager.get_manager_basename() + "_" + autoSyncExportGenerateDeviceId() +
                "." + getSyncFilenameExtension();
    }

    public String getSyncFilenameExtension() {
        // subclasses may override this to use a different extension
        return "cbsyncdata";
    }

    public String getSyncFilenameRegexPattern() {
        // Matches any name that starts with the manager basename and ends with a dot plus the
        // extension, such as notes_U.cbsyncdata.
        return "^" + emanager.get_manager_basename() + ".*\\." + getSyncFilenameExtension() + "$";
    }

    public String autoSyncExportGenerateDeviceId() {
        return getUniquePsuedoID();
    }

    public long autoSyncGetLastImportDate() {
        return emanager.get_autosync_lastfiledate();
    }

    public void update_autoSyncGetLastImportDate() {
        // this is a stub, intended to be overridden by subclasses that might need it
    }

    public void autoSyncUpdateLastImportDate(long plastImportDate) {
        emanager.set_autosync_lastfiledate(plastImportDate);
    }

    public void updateManagerLastExportDate() {
        emanager.update_lastDefaultFileExportDate();
    }

    public boolean autoSyncImportCheckAndPerform(boolean flag_earlyRelease,
                                                 final boolean forceReImport,
                                                 final boolean allowForegroundExceptions) {

        // Builds and caches the export filename as a side effect; the result here is always true.
        autoSyncExportGenerateExportFilename();

        EntryManager.logMessage("starting autoSyncImportCheckAndPerform");

        return true;
    }

    public void onPreferenceChanges() {
        // override this to do anything that depends upon touching a preference.
        // this mostly exists so subclasses can do something when the user
        // signs in or out, for instance.
    }

    public void onImportChanges(EmImportResultSummary importsummary) {

        // now, trigger the other updates we care about
        emanager.considerAutoSaveData(importsummary.hasChangedStructure());
    }

    public void postSyncImportReport(EmImportResultSummary importsummary,
                                     String statusmessage,
                                     boolean flag_force_display) {
        String mymessage = calcImportSummaryStringFromResultSummary(importsummary, statusmessage,
                flag_force_display);
        // An empty computed message shows no toast.
        if (!mymessage.equals("")) {
            emanager.showToast(mymessage);
        }
    }

    public String calcImportSummaryStringFromResultSummary(EmImportResultSummary importsummary, String statusmessage, boolean flag_force_display) {
        String mymessage = importsummary.calcImportSummaryString(false, ", ", ".");
        if (!mymessage.equals("")) {
            mymessage = "Synchronized" + importsummary.get_sourcehint_withSpacing()
                    + ": " + mymessage;
        } else {
            // The no-changes text is used only when forced and there is no status message, since a
            // status message is reported instead below.
            if (flag_force_display && statusmessage.equals("")) {
                mymessage = "Synchronized: No changes received.";
            }
        }
        // Examples: summary text "2 added." with status "" gives "Synchronized" plus the source
        // hint, then ": 2 added."; an empty summary with force on and status "offline" gives "Sync
        // status: offline"; an empty summary with force off and status "offline" gives "".
        if (!statusmessage.equals("")) {
            if (mymessage.equals("")) {
                if (!flag_force_display) {
                    // not an error...
                } else {
                    mymessage = "Sync status: " + statusmessage;
                }
            } else {
                mymessage = mymessage + "  " + statusmessage;
            }
        }
        return mymessage;
    }

    public static String getUniquePsuedoID() {
        // Builds a UUID from two hashes. The high 64 bits come from the hash of a digit string
        // made from the last decimal digit of six Build field lengths, and the low 64 bits from
        // the hash of the SERIAL field read by reflection, so the same device fields give the same
        // id.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        String serial = null;

        try {
            // A reflection failure or a null field value lands in the catch, so the low half falls
            // back to the hash of the fixed text below.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = "serial";
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    public void queueRebuildRefreshOfEntries() {
        emanager.queueRebuildRefresh();
    }

    public void initiateCleverTimedSyncStatusReport() {
    }

    public void releaseAllBeforeKill() {
        // this is a stub, but it's useful for subclasses to override.
    }

    public void appPauseStateChanges(boolean flag_paused) {
        set_pauseState(flag_paused);
        // Only pausing refreshes the last import date; resuming just clears the pause flag.
        if (flag_paused) {
            update_autoSyncGetLastImportDate();
        }
    }

    public void handleException(String where, Exception e) {
        emanager.reportFatalException(where, e);
    }

    public void ulogMessage(String message) {
        emanager.ulogMessage(message);
    }

    public void ulogError(String message) {
        emanager.ulogError(message);
    }

    public void ulogDebug(String message) {
        emanager.ulogDebug(message);
    }


    public boolean isFileInProcessedHash(String fileSignature, String filedate) {

        // True only when the signature was seen before with exactly the same date string; a known
        // signature with a different date counts as unprocessed.
        if (!filesighash.containsKey(fileSignature)) {
            return false;
        }

        String mydate = filesighash.get(fileSignature);

        if (mydate.equals(filedate)) {
            return true;
        }

        return false;
    }

    public void saveFileInProcessedHash(String fileSignature, String filedate) {
        // Overwrites any earlier date for this signature, then marks all manager data dirty.
        filesighash.put(fileSignature, filedate);
        emanager.set_dirty_all("sync file added to processedHash", true);
    }

    public String makeProcessedHashFileSignature(String filename, long lastModifiedMs,
                                                 long nbytes) {
        // Example: ("a.cbsyncdata", 1000, 42) gives "a:a.cbsyncdata_d:1000_s:42", so a change in
        // modified time or size gives a new signature.
        return "a:" + filename +
                "_d:" + Long.toString(lastModifiedMs) +
                "_s:" + Long.toString(nbytes);
    }

    public boolean checkConnectivityAndReconnectIfAppropriate(boolean flag_force_reconnect) {
        // override this in child classes
        return true;
    }

    public void onSyncCallbackResult(int MY_CALLBACK_TYPE) {
        // stub function, child classes should override this and decide what to do based on the supplied code
    }

}
