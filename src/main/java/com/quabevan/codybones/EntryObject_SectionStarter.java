package com.quabevan.codybones;

import android.view.View;

/**
 * Separator row that starts a section's entries inside the All section; the manager makes one
 * virtual copy per section, carrying that section's label, tags and guid.
 */
public class EntryObject_SectionStarter extends EntryObject {

	/**
	 * Static field of this class, shared by all separators; it is -1 until set.
	 */
	static int class_uniqueviewid = -1;
	/**
	 * True for the per-section copies that the manager makes. SectionObject counts only
	 * non-virtual rows as entries.
	 */
	boolean is_virtual;
	// the first separator of a list is drawn without the gap above it
	boolean isfirst;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_SectionStarter(EntryManagerL emanager) {
		super(emanager);
		is_virtual = false;
		isfirst = false;
	}
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_SectionStarter(emanager);
	}

	/*-------------------*/
	/* GENERIC OVERRIDES */
	/*-------------------*/

	@Override
	public String get_class_uniqueidstr() {
		return get_static_class_uniqueidstr();
	}
	@Override
	public int get_class_uniqueviewid() {
		return class_uniqueviewid;
	}
	@Override
	public void set_class_uniqueviewid(int view_id) {
		class_uniqueviewid = view_id;
	}
	@Override
	public int get_class_versionid() {
		return 1;
	}

	@Override
	public int get_layout_entry_viewid() {
		return R.layout.fragment_entry_sectionstarter;
	}
	@Override
	public int get_layout_entryremote_viewid() {
		return R.layout.fragment_entry_sectionstarter_remote;
	}

	/**
	 * Virtual separators are not counted in a section's entrycount.
	 */
	@Override
	public boolean get_isvirtual() {
		return this.is_virtual;
	}
	public void set_is_virtual(boolean is_virtual) {
		this.is_virtual = is_virtual;
	}
	public void set_isfirst(boolean isfirst) {
		this.isfirst = isfirst;
	}

	// separators mark where sections start; they are not moved themselves
	@Override
	public boolean calc_canBeDragDropded() {
		return false;
	}

	@Override
	public void fillViewWithData(View layoutView) {
		this.fillViewWithData_GenericEntryLayoutItems(layoutView);
		View gap = layoutView.findViewById(R.id.view_sectionstarter_gap);
		// GONE rather than INVISIBLE, so the first separator takes no space for the gap.
		gap.setVisibility(this.isfirst ? View.GONE : View.VISIBLE);
	}

	// a tap on a separator goes to its section; the separator carries that section's guid
	@Override
	public void triggerShortClickFromListView(View v) {
		get_emanager().gotoSectionByGuidstr(get_guidstring());
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "SectionStarter";
	}

}
