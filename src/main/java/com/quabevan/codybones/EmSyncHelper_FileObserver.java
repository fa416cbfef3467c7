/*
 * Watches the sync directory for modified or moved-in files and turns bursts of events into one
 * delayed import scan. When the helper is ready, each observer event asks the EmDelayer to
 * schedule its task. When the 3000 ms delay fires, the task checks readiness again and posts
 * autoSyncImportCheckAndPerform to the UI thread. Pausing or release stops both the observer and
 * the timer, and unpausing restarts them; with autosync off no observer is created, so the
 * observer enable and disable calls do nothing.
 */
package com.quabevan.codybones;

import android.os.FileObserver;

import java.util.HashMap;

public class EmSyncHelper_FileObserver extends EmSyncHelper_PlainFiles {

    FileObserver observer;
    /**
     * Only writes to file contents and files moved into the directory raise events; creation or
     * deletion alone does not.
     */
    static final int event_mask = FileObserver.MODIFY | FileObserver.MOVED_TO;

    EmDelayer scandirDelayer;
    static final long DEF_scandelayMS = 3000;

    static final boolean DEF_ProcessEachFileEventSeparately = false;

    public EmSyncHelper_FileObserver(EntryManager pemanager,
                                     HashMap<String, String> pfilesighash, String pautosync_export_inputfilepath,
                                     boolean pflag_autosync, String psyncpath) {
        super(pemanager, pfilesighash, pautosync_export_inputfilepath, pflag_autosync, psyncpath);
        // The observer is built but not started here; watching begins only when fileObserverEnable
        // runs, as it does on unpause.
        setupFileObserver();
        setupTask();
    }

    public void setupFileObserver() {
        // setup our file observer to watch the sync directory for changed files
        if (!get_flag_autosync()) {
            observer = null;
            return;
        }
        observer = new FileObserver(syncpath, event_mask) {
            // must be PUBLIC or WILL NOT WORK
            @Override
            public void onEvent(int event, String path) {
                if (path == null) {
                    return;
                }
                triggerObserverEvent(event, path);
            }
        };
    }

    public void fileObserverDisable() {
        if (observer != null) {
            observer.stopWatching();
        }
    }

    public void fileObserverEnable() {
        if (observer != null) {
            observer.startWatching();
        }
    }

    public void setupTask() {
        // Creates the delayer only once, so repeated calls keep the existing timer.
        if (scandirDelayer == null) {
            // delayed task that rescans the sync directory on the ui thread
            Runnable myTimedImportRunnable = new Runnable() {
                @Override
                public void run() {
                    EntryManager.logMessage("Scandir task timer triggers!");
                    runDirectoryScanOnUiThread();
                }
            };

            scandirDelayer = new EmDelayer(DEF_scandelayMS, DEF_scandelayMS, false, true, emanager.get_activity(), myTimedImportRunnable);
        }
    }

    public void taskPause() {
        if (scandirDelayer != null) {
            scandirDelayer.pauseTimerTask();
        }
    }

    public void taskUnPause() {
        if (scandirDelayer != null) {
            scandirDelayer.unPauseTimerTask();
        }
    }

    public void queueScheduleTimerTask() {
        EntryManager.logMessage("Scheduling timertask..");
        if (scandirDelayer != null) {
            scandirDelayer.queueScheduleTimerTask(false);
        }
    }

    public void triggerObserverEvent(int observer_event, String observer_filepath) {

        EntryManager.logMessage("In EmSyncHelper_FileObserver.triggerObserverEvent with event " + Integer.toString(observer_event) + " and filepath = " + observer_filepath);

        // Events that arrive while the helper is unavailable or paused are dropped, not queued.
        if (!get_isready()) {
            EntryManager.logMessage("In EmSyncHelper_FileObserver.triggerObserverEvent -- ignoring due to not ready.");

            return;
        }

        // don't create new tasks for consecutive changes, wait for things to settle down
        queueScheduleTimerTask();
    }

    public void runDirectoryScanOnUiThread() {
        // Readiness is checked again when the delay fires, since the app may have paused in
        // between.
        if (!get_isready()) {
            return;
        }
        emanager.get_activity().runOnUiThread(new Runnable() {
            public void run() {
                // Runs on the UI thread with no forced re-import and no foreground exceptions.
                autoSyncImportCheckAndPerform(DEF_ProcessEachFileEventSeparately, false, false);
            }
        });
    }

    @Override
    public void releaseAllBeforeKill() {
        taskPause();
        fileObserverDisable();
    }

    @Override
    public void appPauseStateChanges(boolean flag_paused) {
        // The base call updates the pause flag first, so get_isready already reflects the new
        // state when the observer and timer are toggled.
        super.appPauseStateChanges(flag_paused);
        if (flag_paused) {
            taskPause();
            fileObserverDisable();
        } else {
            taskUnPause();
            fileObserverEnable();
        }
    }

    @Override
    public void update_autoSyncGetLastImportDate() {
        // nothing to update for this helper
    }

}
