/*
 * A memo variant with its own layouts, its own static view id and a separate slide layout for
 * widgets. It also lets imports skip memo cards whose text matches this one.
 */
package com.quabevan.codybones;

public class EntryObject_MemoCard extends EntryObject_Memo {

	/**
	 * Hides the memo class's field, so memo cards and plain memos keep separate view ids.
	 */
	static int class_uniqueviewid = -1;
	
	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_MemoCard(EntryManagerL emanager) {
		super(emanager);
	}
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_MemoCard(emanager);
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
		return R.layout.fragment_entry_memocard;
	}
	@Override
	public int get_layout_dialog_viewid() {
		return R.layout.fragment_entry_memocard_viewdialog;
	}
	@Override
	public int get_layout_entryremote_viewid() {
		return R.layout.fragment_entry_memocard_remote;
	}
	@Override
	public int get_layout_entryedit_viewid() {
		return R.layout.fragment_entryedit_memocard;
	}
	@Override
	public int get_layout_remoteslide_viewid() {
		return R.layout.fragment_entry_memo_remote_viewslide;
	}
	
	@Override
	public boolean isSimpleImportDuplicateOfUs(EntryObject otherentry) {
		// Only another memo card can count as a duplicate; a plain memo with the same text does
		// not. The text must match exactly, case included, so "Milk" and "milk" are both imported.
		if (!(otherentry instanceof EntryObject_MemoCard)) return false;
		if (textstring.equals( ((EntryObject_MemoCard)otherentry).get_textstring() ) == false) return false;
		return true;
	}
	
	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "MemoCard";
	}

}
