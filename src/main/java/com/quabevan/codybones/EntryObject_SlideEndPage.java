package com.quabevan.codybones;

/**
 * The "end of slideshow" pseudo-entry shown after the last slide; it only shows its text and is
 * never stored in the entry list.
 */
public class EntryObject_SlideEndPage extends EntryObject_SimpleTextSaver {

	/**
	 * Static field of this class, kept apart from any id in its base classes; it is -1 until set.
	 */
	static int class_uniqueviewid = -1;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_SlideEndPage(EntryManagerL emanager) {
		super(emanager);
	}
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_SlideEndPage(emanager);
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

	/**
	 * Only a slide layout is given. The list, edit and widget layouts are whatever the base
	 * classes return.
	 */
	@Override
	public int get_layout_slide_viewid() {
		return R.layout.fragment_entry_slideendpage_viewslide;
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "SlideEndPage";
	}

}
