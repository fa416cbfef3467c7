package com.quabevan.codybones;

/**
 * Checkbox entry with the box in front of the label; same value and behaviour as its base.
 */
public class EntryObject_CheckboxLeft extends EntryObject_Checkbox {

	/**
	 * This static field hides the base class's own, so this class keeps its own view id apart from
	 * the plain checkbox; -1 until set_class_uniqueviewid is called.
	 */
	static int class_uniqueviewid = -1;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_CheckboxLeft(EntryManagerL emanager) {
		super(emanager);
	}
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_CheckboxLeft(emanager);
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
		return R.layout.fragment_entry_checkboxleft;
	}
	@Override
	public int get_layout_entryremote_viewid() {
		return R.layout.fragment_entry_checkboxleft_remote;
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		// This must differ from the base's id string, as it is what tells this left-box variant
		// apart from the plain checkbox.
		return "CheckboxLeft";
	}

}
