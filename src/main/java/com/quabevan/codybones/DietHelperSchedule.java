package com.quabevan.codybones;

import java.util.Vector;

/**
 * Ordered list of schedule items forming one repeating cycle. Each item's start offset is the sum
 * of the durations of the items before it.
 */
public class DietHelperSchedule {
	//basic cycle and list model holder; items are kept in time order
	protected Vector<DietHelperScheduleItem> items = new Vector<DietHelperScheduleItem>();
	
	//maintained as rolling variables 
	long cycleLength;
	/**
	 * cycleLength rounded up to whole days, for example 30 hours becomes 48 hours.
	 */
	long cycleLengthRoundedWholeDays;
	
	
	public int get_itemcount() {
		return( items.size() );
	}
	
	public long get_cycleLength() { return(cycleLength); }
	public long get_cycleLengthRoundedWholeDays() { return(cycleLengthRoundedWholeDays); }

	public void add(DietHelperScheduleItem scheditem)  {
		items.add(scheditem);
		// The offset has to be set before recalculation, while cycleLength is still the total of
		// the earlier items. Example: items of 8h then 16h start at 0 and 8h.
		scheditem.set_startTimeOffset(this.cycleLength);
		// Example: a third item named "fast" gets the id "fast3". Its index is then set to 2.
		scheditem.setModeId(scheditem.get_modeName()+Integer.toString(items.size()));  //mode name extended by position
		scheditem.set_modeItemIndex(items.size()-1);
		recalculateCycleLengths();
	}
	
	public void clear () {
		items.clear();
		cycleLength = 0;
		cycleLengthRoundedWholeDays = 0;
	}

	protected void recalculateCycleLengths () {
		long calccycleLength = 0;
		for( int i=0; i<items.size();i++) {
			calccycleLength += items.get(i).get_durationMs();
		}
		cycleLength = calccycleLength;
		
		//round up to whole days
		double dcyclecount = (double)cycleLength/(double)86400000L;
		// 86400000 is the number of milliseconds in a day.
		cycleLengthRoundedWholeDays = (long)(Math.ceil(dcyclecount)*(double)86400000L);
	}
	
	
	public DietHelperScheduleItem computeCurrentModeItem (long cyclepos) {
		// Precondition: at least one item. Returns the last item whose start offset is not after
		// cyclepos.
		for (int i=1; i<items.size(); i++)
			if ( items.get(i).get_startTimeOffset() > cyclepos )
				return(items.get(i-1));
		return (items.get(items.size()-1));  //past the last start offset, stay on the last item
		
	}
	
	public void addFinalScheduleItem (String modeName, String label) {
		//pads the cycle out to the rounded whole-day length
		long padLength = this.cycleLengthRoundedWholeDays-cycleLength;
		// A gap of 1 ms or less is skipped. Once the cycle is already whole days, no extra item is
		// added.
		if ( padLength > 1 ) {
			this.add( new DietHelperScheduleItem(modeName,label,padLength) );
		}
	}
	
	public boolean isThisItemIndexTheFinalBlockAndSameAsStartBlock(int modeItemIndex) {
		// True only for the final item when there is more than one item and the last item's mode
		// name matches the first one's.
		if ( modeItemIndex < 0 || modeItemIndex == 0  ||  modeItemIndex != this.items.size()-1 )
			return( false );
		String startModeName = this.items.get(0).get_modeName();
		String finalModeName = this.items.get(modeItemIndex).get_modeName();
		if ( startModeName == null ? finalModeName == null : startModeName.equals(finalModeName) )
			return( true );
		return(false);
	}
}
