/*
 * Shows a label and one short text value in a list row, edits the text through an EditText in the
 * edit layout, and writes it to remote views, while storing and serializing the text is left to
 * EntryObject_SimpleTextSaver. fillViewWithData asks the manager for a label width shared by this
 * entry type, and get_colonafterlabel drops the colon when the text is empty.
 */
package com.quabevan.codybones;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

/**
 * One-line text entry: the label followed by a short text value; also the fallback type for
 * unknown class ids.
 */
public class EntryObject_SimpleString extends EntryObject_SimpleTextSaver {

	/**
	 * Static, so every simple string entry shares it; -1 until set_class_uniqueviewid stores a
	 * view id.
	 */
	static int class_uniqueviewid = -1;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_SimpleString(EntryManagerL emanager) {
		super(emanager);
	}
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_SimpleString(emanager);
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
		return R.layout.fragment_entry_simplestring;
	}
	@Override
	public int get_layout_entryedit_viewid() {
		return R.layout.fragment_entryedit_simplestring;
	}
	@Override
	public int get_layout_entryremote_viewid() {
		return R.layout.fragment_entry_simplestring_remote;
	}

	// "label: value", but a bare label stays without the colon
	@Override
	public boolean get_colonafterlabel() {
		// An empty text gives false, so the row shows the bare label; textstring must not be null
		// here.
		return !this.textstring.equals("");
	}

	@Override
	public View buildLayoutView(Context context) {
		View layoutView = super.buildLayoutView(context);
		// The value's font is rescaled once, when the row view is built, not on every refill.
		reScaleFontSizeByIdForTextView(layoutView, R.id.textView_textstring);
		return layoutView;
	}
	@Override
	public void fillViewWithData(View layoutView) {
		this.fillViewWithData_GenericEntryLayoutItems(layoutView);
		TextView textView_label = (TextView)layoutView.findViewById(R.id.textView_label);
		// Labels of all simple strings in the section get the same width, so the values line up
		// in one column.
		textView_label.setMinWidth(get_emanager().calcMaxTextViewLabelWidthForEntryTypeClass(textView_label, get_class_uniqueidstr(), true));
		TextView textView_textstring = (TextView)layoutView.findViewById(R.id.textView_textstring);
		// A recycled row gets this entry's text, replacing the previous entry's.
		textView_textstring.setText(this.textstring);
	}

	@Override
	public void fillEditViewWithData(View editview) {
		super.fillEditViewWithData(editview);
		EditText editText_textstring = (EditText)editview.findViewById(R.id.edit_textstring);
		// The base fills the label and other shared fields first; only the text field is added
		// here.
		editText_textstring.setText(this.textstring);
	}
	@Override
	public boolean saveEditsFromView(View editview) {
		boolean bSuccess = super.saveEditsFromView(editview);
		EditText editText_textstring = (EditText)editview.findViewById(R.id.edit_textstring);
		// The text is taken even when the base save reported failure; the base result is still
		// what the method returns.
		this.textstring = editText_textstring.getText().toString();
		return bSuccess;
	}

	@Override
	public void updateValue_Remote(RemoteViews views) {
		super.updateValue_Remote(views);
		// The remote row carries the text next to the label written by the base.
		views.setTextViewText(R.id.textView_textstring, this.textstring);
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "SimpleString";
	}

}
