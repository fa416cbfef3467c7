/*
 * Adds nothing to ObjectTimerHelper; its constructor passes all three arguments to the base
 * constructor.
 */
package com.quabevan.codybones;

public class ObjectTimerHelperExplicitGuid extends ObjectTimerHelper {
    // standard ctor
    ObjectTimerHelperExplicitGuid(EntryManager emanagerparam, TimerItemInterface timerobjparam, String timerTagparam) {
        super(emanagerparam, timerobjparam, timerTagparam);
    }
}
