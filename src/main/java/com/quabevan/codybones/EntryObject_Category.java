package com.quabevan.codybones;

import android.view.View;
import android.widget.TextView;

/**
 * Category entry: a tag (or tags) with a label that makes one section; listed only in category
 * edit mode, with the count of the entries it holds.
 */
public class EntryObject_Category extends EntryObject {

	/**
	 * Static, because the view id belongs to the class; it stays -1 until set_class_uniqueviewid
	 * is called.
	 */
	static int class_uniqueviewid = -1;
	// All, Untagged and Reminders are made automatically on every section build
	boolean isAutoCategory;
	// count text filled in while building sections, e.g. "(3)"
	String extralabelinfo;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_Category(EntryManagerL emanager) {
		super(emanager);
		isAutoCategory = false;
		extralabelinfo = "";
	}
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_Category(emanager);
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
	public boolean get_iscategoryobject() {
		return true;
	}
	@Override
	public String get_class_displayhintlabel() {
		return "Section";
	}

	@Override
	public int get_layout_entry_viewid() {
		return R.layout.fragment_entry_category;
	}

	public boolean get_isAutoCategory() {
		return this.isAutoCategory;
	}
	public void set_isAutoCategory(boolean isAutoCategory) {
		this.isAutoCategory = isAutoCategory;
	}
	public void set_extralabelinfo(String extralabelinfo) {
		this.extralabelinfo = extralabelinfo;
	}

	// a chooser has one line per category, so the count goes behind the label there
	public String get_displaylabel_forDropDownChooser() {
		// With no count there is no trailing space, e.g. "Work" against "Work (3)".
		if (this.extralabelinfo.equals("")) {
			return get_displaylabel_forlistviewentry();
		}
		return get_displaylabel_forlistviewentry() + " " + this.extralabelinfo;
	}

	@Override
	public void fillViewWithData(View layoutView) {
		this.fillViewWithData_GenericEntryLayoutItems(layoutView);
		TextView textView_extralabelinfo = (TextView)layoutView.findViewById(R.id.textView_extralabelinfo);
		// An empty info string leaves the count field blank.
		textView_extralabelinfo.setText(this.extralabelinfo);
	}

	/**
	 * The section this category stands for: same label, tags and guid, so a section guid is
	 * its category's guid. The sections of the special tags are also registered with the manager.
	 * The manager clears those before each build of the visible sections, so only an unset one
	 * is taken; a temporary section list (as when counting what a delete removes) leaves the
	 * visible ones in place.
	 */
	public SectionObject makeSectionObjectRepresentative(EntryManagerL emanager) {
		SectionObject sectionObject = new SectionObject(emanager);
		sectionObject.set_displaylabel(get_displaylabel());
		sectionObject.set_sectiontagstring(get_tagstring_explicit());
		// The shared guid lets a section be traced back to its category.
		sectionObject.set_guidstring(get_guidstring());
		sectionObject.set_isAutoSection(get_isAutoCategory());

		// Tags are compared exactly, so one tag string matches at most one special section.
		String tag = get_tagstring_explicit();
		if (tag.equals(emanager.get_sectiontag_all())) {
			// Only the first section made for a special tag is kept until the manager clears it.
			if (emanager.get_specialsectionobject_all() == null) emanager.set_specialsectionobject_all(sectionObject);
		}
		else if (tag.equals(emanager.get_sectiontag_untagged())) {
			if (emanager.get_specialsectionobject_untagged() == null) emanager.set_specialsectionobject_untagged(sectionObject);
		}
		else if (tag.equals(emanager.get_sectiontag_reminders())) {
			if (emanager.get_specialsectionobject_reminders() == null) emanager.set_specialsectionobject_reminders(sectionObject);
		}
		return sectionObject;
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "Category";
	}

}
