/*
 * Contract for objects that label, identify, add alarm extras to and fire a timer item.
 */
package com.quabevan.codybones;

import android.os.Bundle;

public interface TimerItemInterface {
	String get_timerDisplayLabel();
	String get_timerGuidstr();
	void scheduleAndroidOfflineAlarm_AddExtras(ETimerItem timerItem, Bundle extras);
	void triggerTimer(ETimerItem timerItem);
}
