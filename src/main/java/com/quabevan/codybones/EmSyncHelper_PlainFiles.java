package com.quabevan.codybones;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Folder sync: exports the data file into the sync folder under this device's name and imports
 * the other devices' sync files found there.
 */
public class EmSyncHelper_PlainFiles extends EmSyncHelper {

    String syncpath;

    public EmSyncHelper_PlainFiles(EntryManager pemanager,
                                   HashMap<String, String> pfilesighash,
                                   String pautosync_export_inputfilepath,
                                   boolean pflag_autosync,
                                   String psyncpath) {
        super(pemanager, pfilesighash, pautosync_export_inputfilepath, pflag_autosync);
        syncpath = psyncpath;
        // the folder must exist before files are copied into it or watched
        EntryManager.makePathIfNeeded(syncpath);
        emanager.processedFileHashSetup();
    }

    @Override
    public boolean autoSyncExportCopyFile(String pautosync_export_inputfilepath,
                                          String filename) {
        // No separator is added, so syncpath must end with one, e.g. "dir/" + "a.json" gives
        // "dir/a.json".
        String targetpath = syncpath + filename;
        ulogMessage("Sync export of '" + pautosync_export_inputfilepath + "' to '" + targetpath + "'.");
        try {
            EntryManager.copyFileFromPaths(pautosync_export_inputfilepath, targetpath, "export sync file");
        } catch (Exception e) {
            ulogError("Sync export failed: " + e.toString());
            return false;
        }
        updateManagerLastExportDate();
        return true;
    }

    /**
     * Imports every sync file in the folder except our own export. A file is skipped when its
     * name/date/size signature was processed before, or (unless forceReImport) when it is not
     * newer than the last import. flag_earlyRelease (set by a manual sync) shows the report even
     * when nothing changed.
     */
    @Override
    public boolean autoSyncImportCheckAndPerform(boolean flag_earlyRelease,
                                                 final boolean forceReImport,
                                                 final boolean allowForegroundExceptions) {
        super.autoSyncImportCheckAndPerform(flag_earlyRelease, forceReImport, allowForegroundExceptions);

        // listFiles gives null when the folder is missing or is not a directory, and the import
        // then reports failure.
        File[] files = new File(syncpath).listFiles();
        if (files == null) {
            ulogError("Sync folder '" + syncpath + "' cannot be read.");
            return false;
        }

        Pattern pattern = Pattern.compile(getSyncFilenameRegexPattern());
        String ownfilename = autoSyncExportGenerateExportFilename();
        long lastimportdate = autoSyncGetLastImportDate();
        // newestdate starts at the last import date, so the stored date never moves backward, even
        // when forceReImport brings in older files.
        long newestdate = lastimportdate;
        int importcount = 0;
        EmImportResultSummary importsummary = new EmImportResultSummary();

        for (File file : files) {
            String name = file.getName();
            // Our own export is skipped so that a device never imports what it wrote itself.
            if (name.equals(ownfilename) || !pattern.matcher(name).matches()) {
                continue;
            }
            long filedate = file.lastModified();
            String filesig = makeProcessedHashFileSignature(name, filedate, file.length());
            // A signature seen before is skipped even with forceReImport; a change in name, date
            // or size gives a new signature.
            if (isFileInProcessedHash(filesig, Long.toString(filedate))) {
                continue;
            }
            if (!forceReImport && filedate <= lastimportdate) {
                continue;
            }

            ulogMessage("Sync importing file '" + name + "'.");
            if (emanager.importDataFileGoWithFilename(file.getAbsolutePath(), importsummary, false)) {
                // Only a successful import is recorded, so a failed file is tried again on the
                // next sync.
                saveFileInProcessedHash(filesig, Long.toString(filedate));
                newestdate = Math.max(newestdate, filedate);
                importcount++;
            } else {
                ulogError("Sync import of file '" + name + "' failed.");
            }
        }

        // The last import date and the change handling move only when something was imported; the
        // report is posted either way.
        if (importcount > 0) {
            autoSyncUpdateLastImportDate(newestdate);
            onImportChanges(importsummary);
        }
        postSyncImportReport(importsummary, "", flag_earlyRelease);
        return true;
    }

}
