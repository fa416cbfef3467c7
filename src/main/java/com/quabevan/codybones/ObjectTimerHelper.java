/*
 * Base for helpers that own one timer item from the entry manager's timer manager, tagged with
 * timerTag and tied to an owning object. The constructor creates the timer at once; destoryTimer
 * removes it from the manager and sets the field to null, and createTimerIfNeeded makes a new one,
 * so code that uses timer needs it to exist first.
 */
package com.quabevan.codybones;

public class ObjectTimerHelper {
    // - members

    String timerTag;

    EntryManager emanager;
    TimerItemInterface timerobj;                // object the timer belongs to
    /**
     * Null after destoryTimer until createTimerIfNeeded runs.
     */
    ETimerItem timer = null;

    // - inits

    public ObjectTimerHelper(EntryManager emanagerparam, TimerItemInterface timerobjparam, String timerTagparam) {
        emanager = emanagerparam;
        timerobj = timerobjparam;
        timerTag = timerTagparam;
        createTimerIfNeeded();
    }

    // - core helper methods api

    public void createTimerIfNeeded() {
        // Calling again is harmless; an existing timer is kept.
        if (timer == null) {
            timer = emanager.get_timermanager().makeTimerItem();
        }
    }

    public void set_vals(boolean flag_offline, boolean flag_postponetillforeground, long granularityms, long granularityminms, String messageType, String internalGuidstr) {
        timer.set_vals(timerTag, timerobj, flag_offline, flag_postponetillforeground, granularityms, granularityminms, messageType, internalGuidstr);
    }

    public void destoryTimer() {
        if (timer != null) {
            // The manager drops the timer before the field is cleared.
            emanager.get_timermanager().removeTimer(timer);
            timer = null;
        }
    }
    long calcCurrentTimestamp() {
        return ETimerManager.get_nowtime();
    }

    // - properties

    public ETimerItem get_timer() {
        return timer;
    }

    /**
     * Throws ClassCastException if the owner is not an EntryObject.
     */
    public EntryObject get_timerObjectAsEntryObject() {
        // convenience for now
        return (EntryObject) this.timerobj;
    }
}
