/*
 * Runs a repeating update tick: updateTimers_Visible schedules the base timer updateRateMs from
 * now when asked, or cancels it, and logs each choice.
 */
package com.quabevan.codybones;

public class ObjectUpdateTimerHelper extends ObjectTimerHelper {
    // - members
    long updateRateMs;                          // update tick

    // - inits

    ObjectUpdateTimerHelper(EntryManagerL emanagerparam, TimerItemInterface timerobjparam, String timerTagparam) {
        super(emanagerparam, timerobjparam, timerTagparam);
    }

    // - property

    public void set_updateRate(long rate_ms) {
        // Stays 0 until set, so scheduling before then uses a delay of 0.
        updateRateMs = rate_ms;
    }

    public void updateTimers_Visible(boolean shouldScheduleTimer) {
        EntryManager.logTrace("In updateTimers_Visible of ObjectUpdateTimerHelper: " + this.toString() + " with visible = " + Boolean.toString(shouldScheduleTimer));
        if (shouldScheduleTimer) {
            EntryManager.logTrace("Scheduling timer.");
            // Uses the timer created by the base constructor.
            timer.set_timeScheduledAfterMs(updateRateMs);
        } else {
            EntryManager.logTrace("Stopping timer.");
            timer.set_timeScheduledCancel();
        }
    }
}
