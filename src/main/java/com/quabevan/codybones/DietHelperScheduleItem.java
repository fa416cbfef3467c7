/*
 * One block in a diet schedule: a mode name, display label and duration in milliseconds, plus the
 * start offset, mode id and position that DietHelperSchedule.add assigns when the block joins a
 * schedule.
 */
package com.quabevan.codybones;

public class DietHelperScheduleItem {
	String modeName;
	String modeId;
	String label;
	
	//in msecs
	long durationMs;
	long startTimeOffset;
	int index;

	
	public DietHelperScheduleItem (String modeName, String label, long durationMs) {
		this.modeName = modeName;
		// Stays equal to the mode name until the schedule appends the item's position, such as
		// "fast1".
		this.modeId = modeName;
		this.label = label;
		this.durationMs = durationMs;
		startTimeOffset = 0;
		// -1 marks an item not yet added to a schedule.
		index = -1;
	}
	
	public void set_startTimeOffset(long startTimeOffset) { this.startTimeOffset = startTimeOffset; }
	
	public String get_modeName() { return modeName; }
	public String get_modeId() { return modeId; }
	public String get_label() { return label; }
	public long get_durationMs() { return durationMs; }
	public long get_startTimeOffset() { return startTimeOffset; }
	public int get_modeItemIndex() { return index; }
	public void set_modeItemIndex(int index)   {
		this.index=index;
	}
	public void setModeId(String modeId) { this.modeId = modeId; }
	
}
