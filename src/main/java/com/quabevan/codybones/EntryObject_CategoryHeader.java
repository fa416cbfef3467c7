package com.quabevan.codybones;

import android.view.View;

/**
 * Header row the user places inside a category's list to title the entries below it; it holds
 * only its label and is an ordinary (tagged, sortable) entry, not a category.
 */
public class EntryObject_CategoryHeader extends EntryObject {

	/**
	 * Static, because the view id belongs to the class; it stays -1 until set_class_uniqueviewid
	 * is called.
	 */
	static int class_uniqueviewid = -1;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_CategoryHeader(EntryManagerL emanager) {
		super(emanager);
	}
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_CategoryHeader(emanager);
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
		return R.layout.fragment_entry_categoryheader;
	}

	@Override
	public void fillViewWithData(View layoutView) {
		// Only the generic label fields are filled, since a header has no value of its own.
		this.fillViewWithData_GenericEntryLayoutItems(layoutView);
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "CategoryHeader";
	}

}
