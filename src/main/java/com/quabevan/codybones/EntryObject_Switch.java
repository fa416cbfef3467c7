/*
 * A checkbox entry that differs from EntryObject_Checkbox only in its class id "Switch", its own
 * static view id and its list row layout; value, editing, remote and JSON handling are inherited.
 */
package com.quabevan.codybones;

/**
 * Checkbox entry shown as a switch; same value and behaviour as its base.
 */
public class EntryObject_Switch extends EntryObject_Checkbox {

	/**
	 * A separate static from the checkbox's, so each type keeps its own view id; -1 until set.
	 */
	static int class_uniqueviewid = -1;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_Switch(EntryManagerL emanager) {
		super(emanager);
	}
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_Switch(emanager);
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
		// The only layout overridden; edit and remote layouts come from the checkbox base.
		return R.layout.fragment_entry_switch;
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "Switch";
	}

}
