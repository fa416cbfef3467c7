/*
 * Tracks when one entry is due and when to remind about it, and drives a single timer item from
 * that schedule. Lengths are kept in reminder_units and turned into milliseconds by calc_difMs,
 * then added to the last-done time (lasttime, or the entry's edited timestamp when lasttime is 0)
 * to get the overdue date and the first reminder date. calcReminderDate_next moves past reminders
 * already sent, in steps of half the reminder gap but never under one minute, and never returns a
 * time before now. updateSetCreateDestroy combines these: it removes the timer when no reminder
 * applies, or else configures it, builds the message and schedules the next reminder. Settings go
 * to and from JSON and an edit view.
 */
package com.quabevan.codybones;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

// similar to UpdateTimerHelper, except reminder strategy also knows of frequency of reminders and extra details


public class ObjectReminderTimerHelper extends ObjectTimerHelper {
    /**
     * Floor for calc_reminderNextIntervalMs, which is 60000 ms, so the stepping loop in
     * calcReminderDate_next always advances by at least a minute.
     */
    static long DEF_Timer_DefaultNextIntervalMinMs = 1000*60*1;  // 1 minute

    // - members of variable goal type
    boolean isengaged = false;                          // only when engaged should any reminder done
    /**
     * calcReminderDate_next and updateSetCreateDestroy compare this with the last-done time; a
     * later value means a reminder went out after the thing was last done.
     */
    long lastReminderTime = 0;                          // time of last reminder, by whoever set it
    /**
     * Written only by scheduleNextReminder.
     */
    long nextReminderTime = 0;
    // overdue settings
    long internal_lasttime = 0;
    /**
     * Zero or less means there is no overdue date: calcOverdueDate and calc_overdueMs return 0.
     */
    long overdue_length = (long) 0;                     // counted in reminder_units
    float autoreminderintervalfraction = 0;             // if > 0, the reminder length is this fraction of overdue_length; 0 means ignore
    long reminder_length = 0;                           // same units as overdue_length; generally must be less than overdue_length to have unique affect (otherwise would be same as overdue)
    /**
     * Field initializers run after the super constructor, so emanager is already set when this
     * resource lookup runs.
     */
    String reminder_units = get_rstring(R.string.lastTimeReminderUnits_Default);

    // standard ctor
    public ObjectReminderTimerHelper(EntryManagerL emanagerparam, EntryObject timerobjparam, String timerTagparam) {
        // The base constructor stores the manager, owner and tag, and creates the timer item.
        super(emanagerparam, timerobjparam, timerTagparam);
    }

    /**
     * The constructor only accepts an EntryManagerL, so this cast matches what was passed in.
     */
    public EntryManagerL get_emanagerl() {
        return (EntryManagerL) emanager;
    }

    // standard accessors
    public boolean      get_isengaged() {
        return isengaged;
    }
    /**
     * Only records the flag; the timer is not changed until updateSetCreateDestroy runs again.
     */
    public void         set_isengaged(boolean pbool) {
        isengaged = pbool;
    }
    public long         get_lastReminderTime() {
        return lastReminderTime;
    }
    public void         set_lastReminderTime(long pval) {
        lastReminderTime = pval;
    }
    /**
     * Once the stamp is now, the next calcReminderDate_next call steps forward past it instead of
     * returning the same reminder time.
     */
    public void         updateLastReminderTimestampNow() {
        // convenience wrapper
        set_lastReminderTime(calcCurrentTimestamp());
    }
    public String        get_reminder_units() {
        return reminder_units;
    }
    /**
     * Any string is stored, but calc_difMs throws an AssertionError for anything other than none,
     * ms, sec, min, hour, day, week, month or year.
     */
    public void         set_reminder_units(String pstr) {
        reminder_units = pstr;
    }

    // other accessors
    long         get_reminder_length() {
        return reminder_length;
    }
    void         set_reminder_length(long pval) {
        reminder_length = pval;
    }
    long         get_overdue_length() {
        return overdue_length;
    }
    void         set_overdue_length(long pval) {
        overdue_length = pval;
    }
    /**
     * Any value above 0 makes calc_reminderOverdueLength ignore reminder_length and use this share
     * of overdue_length.
     */
    void        set_autoreminderintervalfraction(float pval) {
        autoreminderintervalfraction = pval;
    }
    float       get_autoreminderintervalfraction() {
        return autoreminderintervalfraction;
    }
    /**
     * 0 means unset; get_lasttime_fallback then falls back to the entry's edited time.
     */
    long        get_lasttime() {
        return internal_lasttime;
    }
    void         set_lasttime(long pval) {
        internal_lasttime = pval;
    }

    /**
     * Every date calculation below uses this base; for example, lasttime 0 with an edited time T
     * gives T.
     */
    public long       get_lasttime_fallback() {
        // falls back to the entry's edited timestamp when no lasttime is set
        return (get_lasttime() == 0) ? get_timerObjectAsEntryObject().get_timestamp_edited() : get_lasttime();
    }

    String      get_rstring(int pres) {
        return emanager.get_rstring(pres);
    }
    /**
     * The same text goes to both the timer message and the alarm notification message.
     */
    public void set_messages(String pstr) {
        timer.set_messsage(pstr);
        timer.set_alarmNotificationMesssage(pstr);
    }
    /**
     * The time is passed to the timer unchanged; updateSetCreateDestroy gives it the result of
     * calcReminderDate_next, which is already clamped to now or later.
     */
    public void scheduleNextReminder(long paramlasttime) {
        // paramlasttime is the (projected) time of next alert
        nextReminderTime = paramlasttime;
        timer.set_timeScheduled(nextReminderTime);
    }

    // serialization and editview
    public void     serializeToJsonObjectForEntryObject(JsonObject pa) {
        // Key names must match the ones read back in deserializeFromJsonObjectForEntryObject.
        pa.addProperty("reminder_engaged", isengaged);
        pa.addProperty("lastReminderTime", lastReminderTime);
        pa.addProperty("reminder_length", reminder_length);
        pa.addProperty("overdue_length", overdue_length);
        pa.addProperty("reminder_units", reminder_units);

    }
    public void     deserializeFromJsonObjectForEntryObject(JsonObject pobj_parent) {
        // Each missing key leaves its field as it is, except lastReminderTime, which is reset to
        // 0.
        if (pobj_parent.has("reminder_engaged")) {
            isengaged = pobj_parent.getAsJsonPrimitive("reminder_engaged").getAsBoolean();
        }
        if (pobj_parent.has("lastReminderTime")) {
            lastReminderTime = pobj_parent.getAsJsonPrimitive("lastReminderTime").getAsLong();
        }
        else {
            // With 0, any stored last-done time is later, so calcReminderDate_next acts as if no
            // reminder has been sent.
            lastReminderTime = 0;
        }

        // legacy field: reminderdays implies an engaged reminder in default units
        if (pobj_parent.has("reminderdays")) {
            // This key is read before reminder_length and reminder_units, so when newer keys are
            // also present their values win; the legacy key also turns the reminder on and resets
            // the units to the default.
            reminder_length = pobj_parent.getAsJsonPrimitive("reminderdays").getAsInt();
            reminder_units = get_rstring(R.string.lastTimeReminderUnits_Default);
            set_isengaged(true);
        }
        if (pobj_parent.has("reminder_length")) {
            reminder_length = pobj_parent.getAsJsonPrimitive("reminder_length").getAsLong();
        }
        if (pobj_parent.has("overdue_length")) {
            overdue_length = pobj_parent.getAsJsonPrimitive("overdue_length").getAsLong();
        }
        if (pobj_parent.has("reminder_units")) {
            reminder_units = pobj_parent.getAsJsonPrimitive("reminder_units").getAsString();
        }
    }
    public void     copymerge_structure(ObjectReminderTimerHelper p) {
        // NOTE: WE DO NOT UPDATE TIMESTAMP OF LAST REMINDER SENT

        // update the core features (reminder details)
        isengaged = p.get_isengaged();
        // Copies only the settings; lastReminderTime, lasttime and autoreminderintervalfraction
        // keep their own values.
        reminder_length = p.get_reminder_length();
        overdue_length = p.get_overdue_length();
        reminder_units = p.get_reminder_units();
    }
    /**
     * Uses the first reminder date, not calcOverdueDate, so it turns true at the earlier point;
     * for example, with overdue 3 days and reminder 1 day it is true one day after the base time.
     */
    public boolean calcIsOverdue() {
        long overduetime = calcReminderDate_first();
        return (overduetime > 0 && overduetime < calcCurrentTimestamp());
    }

    // calcs
    public long   calcOverdueDate() {
        // 0 means no date: no base time, not engaged, or overdue_length not positive; for example,
        // base T with 2 in "day" gives T + 172800000.
        long lasttime = get_lasttime_fallback();
        return ((lasttime == 0) || (! get_isengaged()) || (overdue_length <= 0)) ? 0 : (lasttime + calc_overdueMs());
    }
    public long   calcDurationOverdue(long pnowtime) {
        long overduedate = calcOverdueDate();
        if (overduedate == 0) {
            return 0;
        }
        // Negative while the due date is still ahead, positive once it has passed.
        return pnowtime - overduedate;
    }
    public long   calcReminderDate_first() {
        long lasttime = get_lasttime_fallback();
        // For example, overdue_length 3 and reminder_length 1 in "day" use the smaller gap, so
        // this gives base + 86400000.
        return ((lasttime == 0) || (! is_reminderOverdueEngaged())) ? 0 : (lasttime + calc_reminderOverdueMs());
    }
    public long   calcReminderDate_next() {
        // keeps returning a reminder time at or after now, past the last reminder sent, until you actually notify (ie updateLastReminderTimestampNow)
        long first = calcReminderDate_first();
        if (first == 0) return first;

        long nowtime = calcCurrentTimestamp();
        long lastdonetime = get_lasttime_fallback();
        long lastremindertime = get_lastReminderTime();

        long delta;
        // Steps forward only when the first reminder has passed and a reminder was sent after the
        // last-done time; for example, first 10:00, step 30 min, last reminder 10:45 gives 10:00,
        // 10:30, then stops at 11:00.
        if ((first < nowtime) && (lastremindertime > lastdonetime)) {
            // has been at least 1 reminder, so advance by the interval until later than lastremindertime
            delta = calc_reminderNextIntervalMs();

            // advance until past last reminder
            for (; first <= lastremindertime; first+=delta);
        }

        // never schedule in the past
        if (first < nowtime) {
            // With nothing sent yet, a past first reminder becomes now, so the reminder is due at
            // once.
            first = nowtime;
        }
        return first;
    }

    // - reminder stats / labels stuff, and helpers
    public String calcTimeSinceLabel() {
        long lasttime = get_lasttime_fallback();
        String nicereadabletimestring = "";
        if (lasttime != 0) {
            long nowtime = calcCurrentTimestamp();
            calcReminderDate_first();
            long overduedate = calcOverdueDate();
            // How many time fields to show and how fine to make them come from preferences and the
            // manager's current level.
            int level_maxDetailFields = get_emanagerl().get_prefhelperl().get_option_temporal_detailcount();
            int level_granularity = get_emanagerl().get_current_granularity_level_asnicetimelevel();
            long actuallasttime = get_lasttime();        // warning: using actual non-fallback
            // Shows the due countdown or how long it is overdue when the due date has passed or no
            // real lasttime exists; otherwise shows how long ago lasttime was.
            if ((overduedate != 0) && ((overduedate <= nowtime) || (actuallasttime == 0))) {
                nicereadabletimestring = ETimerManager.calcNiceTimeStringLeft(nowtime, overduedate, "until due", "overdue", level_maxDetailFields, level_granularity, false, 1, true, "due soon", "overdue", false);
            } else if (actuallasttime != 0) {
                nicereadabletimestring = ETimerManager.calcNiceTimeStringLeft(actuallasttime, nowtime, "ago", "", level_maxDetailFields, level_granularity, false, 1, true, "recently", "", false);
            }
        }
        return nicereadabletimestring;
    }

    /**
     * With units "none" every reminder calculation returns 0, as if nothing was ever set.
     */
    boolean is_validOverdueSet() {
        // we return false if set to units of none, which makes any methods behave uniformly like never having set any reminders
        if (reminder_units.equals("none"))
            return false;
        else
            return reminder_length > 0 || overdue_length > 0;
    }

    /**
     * For example, engaged with both lengths 0 and no fraction gives a length of 0 and so false.
     */
    boolean is_reminderOverdueEngaged() {
        // note: if engaged but set to 0 delta for overdue, same as not enabled
        return get_isengaged() && (calc_reminderOverdueLength() > 0) && is_validOverdueSet();
    }

    // calculated fields
    float calc_reminderOverdueLength() {
        float delta_reminderOverdue;
        if (autoreminderintervalfraction > 0) {
            // Kept as a float, so overdue 10 with fraction 0.25 gives 2.5 units.
            delta_reminderOverdue = overdue_length * autoreminderintervalfraction;
        }
        else if (reminder_length > 0 && overdue_length > 0) {
            // pick minimum
            delta_reminderOverdue = Math.min(reminder_length, overdue_length);
        }
        else if (reminder_length > 0) {
            // Only reminder_length is positive here; otherwise overdue_length is used, even if it
            // is 0.
            delta_reminderOverdue = reminder_length;
        }
        else {
            // pick overdue
            delta_reminderOverdue = overdue_length;
        }
        return delta_reminderOverdue;
    }
    long calc_overdueMs() {
        // Unlike calc_dueMs, this returns 0 when the reminder is not engaged.
        return (get_isengaged() && (overdue_length > 0)) ? calc_difMs(overdue_length) : 0;
    }
    public long calc_dueMs() {
        // same as calc_overdueMs regardless of isengaged status
        return (overdue_length > 0) ? calc_difMs(overdue_length) : 0;
    }
    long calc_reminderOverdueMs() {
        // 0 whenever is_reminderOverdueEngaged is false, which includes units "none".
        return is_reminderOverdueEngaged() ? calc_difMs(calc_reminderOverdueLength()) : 0;
    }
    // miscellaneous helpers
    long calc_difMs(float pLength)  {
        // converts a length in reminder_units to milliseconds
        if (reminder_units.equals("none")) return 0;
        float timertypemultiplier_ms;
        // Names are compared exactly. Month and year use a float literal because 30 days is
        // 2592000000 ms, which is more than an int can hold, while the week value of 604800000
        // still fits.
        if (reminder_units.equals("ms"))
            timertypemultiplier_ms = 1;
        else if (reminder_units.equals("sec"))
            timertypemultiplier_ms = (1000);
        else if (reminder_units.equals("min"))
            timertypemultiplier_ms = (60*1000);
        else if (reminder_units.equals("hour"))
            timertypemultiplier_ms = (60*60*1000);
        else if (reminder_units.equals("day"))
            timertypemultiplier_ms = (24*60*60*1000);
        else if (reminder_units.equals("week"))
            timertypemultiplier_ms = (7*24*60*60*1000);
        else if (reminder_units.equals("month"))
            timertypemultiplier_ms = (30f*24*60*60*1000);
        else if (reminder_units.equals("year"))
            timertypemultiplier_ms = (365f*24*60*60*1000);
        else
            throw new AssertionError( "calc_reminderMs error: reminder_units unknown: "+ reminder_units);
        // The cast drops any part of a millisecond; for example, 2.5 in "sec" gives 2500.
        return (long) (pLength * timertypemultiplier_ms);
    }
    long calc_reminderNextIntervalMs() {
        // For example, a one-hour reminder gap gives a 30-minute step; a 90-second gap would give
        // 45 seconds, so the one-minute floor is used.
        return Math.max(calc_reminderOverdueMs() / 2, DEF_Timer_DefaultNextIntervalMinMs);
    }

    // - editView stuff
    // edit view save and load to screen (editview)
    public void loadReminderOptionsFromView(View p) {
        // Each widget is optional; if the layout lacks it, the field keeps its current value.
        CheckBox box_engaged = (CheckBox) p.findViewById(R.id.checkBox_reminder_engaged);
        if (box_engaged != null) {
            set_isengaged(box_engaged.isChecked());
        }

        EditText edit_reminderdays = (EditText) p.findViewById(R.id.edit_reminder_length);
        if (edit_reminderdays != null) {
            // The int result is widened to the long field.
            set_reminder_length(CbUtils.convertStringValToInt(edit_reminderdays.getText().toString(), 0));
        }
        EditText edit_overduelength = (EditText) p.findViewById(R.id.edit_overdue_length);
        if (edit_overduelength != null) {
            set_overdue_length(CbUtils.convertStringValToInt(edit_overduelength.getText().toString(), 0));
        }

        // note we don't handle secondary tracking fields here (like lastReminderTime)
        Spinner spinner_reminderunits = (Spinner) p.findViewById(R.id.spinner_reminder_units);
        if (spinner_reminderunits != null) {
            // Maps the spinner position to a stored unit string through the resource array, using
            // the default unit string as fallback.
            set_reminder_units(CbUtils.convert_ArrayPositionToValue(spinner_reminderunits.getSelectedItemPosition()
                                                            , emanager.get_rstringarray(R.array.lasttime_spinner_reminder_units_choicevalues)
                                                            , get_rstring(R.string.lastTimeReminderUnits_Default)));
        }
        // When both spinners are present, this one runs second, so its value is the one kept in
        // reminder_units.
        Spinner spinner_streakunits = (Spinner) p.findViewById(R.id.spinner_streak_units);
        if (spinner_streakunits != null) {
            set_reminder_units(CbUtils.convert_ArrayPositionToValue(spinner_streakunits.getSelectedItemPosition()
                    , emanager.get_rstringarray(R.array.laststreak_spinner_reminder_units_choicevalues)
                    , get_rstring(R.string.lastStreakReminderUnits_Default)));
        }

    }
    /**
     * Mirrors loadReminderOptionsFromView, filling each widget that the layout has.
     */
    public void setViewFieldsFromReminderOptions(View p) {
        CheckBox box_engaged = (CheckBox) p.findViewById(R.id.checkBox_reminder_engaged);
        if (box_engaged != null) {
            box_engaged.setChecked(get_isengaged());
        }

        EditText edit_reminderdays = (EditText) p.findViewById(R.id.edit_reminder_length);
        if (edit_reminderdays != null) {
            edit_reminderdays.setText(CbUtils.convertLongValToString(get_reminder_length(), 0, ""));
        }
        EditText edit_overduelength = (EditText) p.findViewById(R.id.edit_overdue_length);
        if (edit_overduelength != null) {
            edit_overduelength.setText(CbUtils.convertLongValToString(get_overdue_length(), 0, ""));
        }

        Spinner spinner_reminderunits = (Spinner) p.findViewById(R.id.spinner_reminder_units);
        if (spinner_reminderunits != null) {
            // Maps the stored unit string back to a position in the same resource array used when
            // loading.
            spinner_reminderunits.setSelection(CbUtils.convert_ArrayValueToPosition(get_reminder_units()
                    , emanager.get_rstringarray(R.array.lasttime_spinner_reminder_units_choicevalues)
                    , get_rstring(R.string.lastTimeReminderUnits_Default)));
        }
        Spinner spinner_streakunits = (Spinner) p.findViewById(R.id.spinner_streak_units);
        if (spinner_streakunits != null) {
            spinner_streakunits.setSelection(CbUtils.convert_ArrayValueToPosition(get_reminder_units()
                    , emanager.get_rstringarray(R.array.laststreak_spinner_reminder_units_choicevalues)
                    , get_rstring(R.string.lastStreakReminderUnits_Default)));
        }
    }

    // - timer stat updates util routines

    public void updateSetCreateDestroy(String strSingleLabel, boolean do_validate_reminderlastlessthanlastupdate) {
        long lasttime = get_lasttime_fallback();

        // No reminder applies, which includes units "none" and zero lengths, so any scheduled
        // timer is removed.
        if (! is_reminderOverdueEngaged() || (lasttime == 0)) {
            destoryTimer();
        }
        else {
            // An earlier call may have removed the timer and set it to null, so it is created
            // again before use.
            createTimerIfNeeded();
            // Marks the timer for offline use and for delay until foreground, with no granularity,
            // the object message type and an empty guid.
            set_vals(true, true, 0, 0, get_rstring(R.string.bundleVarval_cbTimerMessageType_Obj), "");

            // When the check is requested, a last reminder later than the base time also cancels
            // the timer.
            if ((get_lastReminderTime() == -1) || (do_validate_reminderlastlessthanlastupdate && (get_lastReminderTime() > lasttime))) {
                // no schedulable next reminder; cancel any previous schedulings
                destoryTimer();
            }
            else {
                calcReminderDate_first();
                long remindernextdate = calcReminderDate_next();
                long explicit_overdue = calcOverdueDate();

                int level_maxDetailFields = get_emanagerl().get_prefhelperl().get_option_temporal_detailcount();
                int level_granularity = get_emanagerl().get_current_granularity_level_asnicetimelevel();

                String tmp_remindernext_deltamessage;
                String tmp_remindernext_ismessage;

                // next reminder falls after the overdue date
                if ((remindernextdate > explicit_overdue) && (explicit_overdue > 0)) {
                    tmp_remindernext_deltamessage = ETimerManager.calcNiceTimeStringLeft(remindernextdate, explicit_overdue, "", "", level_maxDetailFields, level_granularity, false, 1, true, "", "", false);
                    tmp_remindernext_ismessage = strSingleLabel +": overdue";
                    if (! tmp_remindernext_deltamessage.equals("")) {
                        tmp_remindernext_ismessage = tmp_remindernext_ismessage + " by at least " + tmp_remindernext_deltamessage;
                    }
                } else {
                    // Without a real lasttime the date comes only from the edited timestamp, so
                    // the label says it was never done.
                    tmp_remindernext_ismessage = strSingleLabel + ": " + ((get_lasttime() == 0) ? "Not yet performed" : ETimerManager.calcNiceTimeStringLeft(remindernextdate, get_lasttime_fallback(), "", "ago", level_maxDetailFields, level_granularity, false, 1, true, "soon", "recently", false));
                }
                set_messages(tmp_remindernext_ismessage);

                // Scheduling comes after the message update, so the timer fires with the text
                // built above.
                scheduleNextReminder(remindernextdate);
            }
        }
    }
}
