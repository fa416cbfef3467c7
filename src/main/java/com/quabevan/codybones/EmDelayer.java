/*
 * Runs a Runnable after a delay on a daemon Timer, either on the timer thread or posted to the
 * activity's UI thread. queueScheduleTimerTask either restarts the delay at its initial value or
 * doubles it up to the maximum. When resetTimerEachQueue is false, a request made while a run is
 * pending changes only the delay and leaves the pending run as it is. pauseTimerTask cancels a
 * pending run and remembers it, and unPauseTimerTask queues it again at the initial delay.
 */
package com.quabevan.codybones;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

public class EmDelayer {
	Activity activity;
	
	Timer timer;
	TimerTask timertask;
    boolean runOnUiThread = true;
    boolean resetTimerEachQueue = true;
    boolean currentlyScheduled = false;
    boolean rescheduleOnUnPause = false;
    Runnable runnable;
    
    long delayMs_initial;
    long delayMs_max;
    long delayMs;

    EmDelayer(long arg_delayMs_initial, long arg_delayMs_max,  boolean arg_runOnUiThread, boolean arg_resetTimerEachQueue, Activity arg_activity, Runnable arg_runnable) {
    	delayMs_initial = arg_delayMs_initial;
    	delayMs_max = arg_delayMs_max;
    	set_delayMs(arg_delayMs_initial);
    	set_runOnUiThread(arg_runOnUiThread);
    	set_resetTimerEachQueue(arg_resetTimerEachQueue);
    	set_activity(arg_activity);
    	set_runnable(arg_runnable);
    	init();
    }
    
    public void init() {
    	resetupTask();
    }
    
	public void set_delayMs(long arg) {
		delayMs = arg;
	}
	
	public void set_runOnUiThread(boolean arg) {
		runOnUiThread = arg;
	}
	
	public void set_resetTimerEachQueue(boolean arg) {
	    resetTimerEachQueue = arg;
	}
	
	public void set_runnable(Runnable arg) {
	    runnable = arg; 
	}
	
	public void set_activity(Activity arg) {
	    activity = arg;
	}
	
	public Activity get_activity() {
	    
	    return activity;
	}
	
    public void resetupTask() {
        taskCancel();
	    // A new TimerTask is built every time, because java.util.Timer cannot schedule a task that
	    // was already cancelled or scheduled.
	    timertask =
	         new TimerTask() {
	           public void run() {
	               // The flag is cleared before the runnable runs, so a queue call made from
	               // inside the runnable schedules a new run.
	               currentlyScheduled = false; 
	             runTask(runOnUiThread);
	           }
	         };
	    if (timer == null) {
	    	// Timer(true) uses a daemon thread; it is created once and reused for every task.
	    	timer = new Timer(true);
	    }
    }
	
	
    public void taskCancel() {
    	currentlyScheduled = false; 
        if (timertask != null) {
            timertask.cancel();
            timertask = null;
        }
    }
    
    public void pauseTimerTask() {
    	if (currentlyScheduled) {
    		rescheduleOnUnPause = true;
    	}
    	taskCancel();
    }
    
    public void unPauseTimerTask() {
    	if (rescheduleOnUnPause) {
    		queueScheduleTimerTask(false);
    	}
    }
	
	public void queueScheduleTimerTask(boolean increaseDelayMs) {
                
		if (increaseDelayMs) {
	        // With an initial delay of 100 and a maximum of 1000, repeated increases give 200,
	        // 400, 800 and then stay at 1000.
	        long newDelayMs = delayMs * 2;
	        if (newDelayMs > delayMs_max) {
	            newDelayMs = delayMs_max; 
	        }
	        set_delayMs(newDelayMs);
		} else {
			set_delayMs(delayMs_initial);
		}
		
        EntryManager.logMessage("Queuing at speed: " + Long.toString(delayMs));
        
        // When resetting is off and a run is pending, the new delay is stored but the pending task
        // keeps its old delay.
        if (resetTimerEachQueue || (! currentlyScheduled)) {
            resetupTask();
            timer.schedule(timertask, delayMs);
            currentlyScheduled = true;
            rescheduleOnUnPause = false;
        }
    }
    
	public void scheuldeRunTaskNow() {
        taskCancel();
		runTask(runOnUiThread);
    }
	
	public void scheuldeRunTaskNowWithUiThread(boolean arg_runOnUiThread) {
        taskCancel();
		runTask(arg_runOnUiThread);
    }
    
    public void runTask(boolean arg_runOnUiThread) {
    	if (arg_runOnUiThread) {
    		// Requires a non-null activity when running on the UI thread.
    		get_activity().runOnUiThread(runnable);
    	} else {
    		runnable.run();
    	}
    }
    
}
