package com.quabevan.codybones;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

/**
 * Base for entry types that hold one text string besides the label (memos, simple strings, the
 * slide end page); it stores, merges and serializes the text and shows it on slides.
 */
public class EntryObject_SimpleTextSaver extends EntryObject {

	/**
	 * Starts as "" and goes back to "" on wipe, so a new entry shows no text.
	 */
	String textstring;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_SimpleTextSaver(EntryManagerL emanager) {
		super(emanager);
		textstring = "";
	}

	/*-------------------*/
	/* GENERIC OVERRIDES */
	/*-------------------*/

	@Override
	public String get_class_uniqueidstr() {
		return get_static_class_uniqueidstr();
	}

	public String get_textstring() {
		return this.textstring;
	}
	public void set_textstring(String textstring) {
		this.textstring = textstring;
	}
	/**
	 * The text as shown in list rows: text types hide the label there, so the " (h)" mark that
	 * the label would carry for a hidden entry goes after the text instead.
	 */
	public String get_textstringplus() {
		// For example, a hidden entry with text "milk" shows as "milk (h)".
		if (get_ishidden()) {
			return this.textstring + " (h)";
		}
		return this.textstring;
	}

	@Override
	public void fillViewWithData_Slide(View slideView) {
		TextView textView_textstring = (TextView)slideView.findViewById(R.id.textView_textstring);
		// Slide layouts without a text view are tolerated.
		if (textView_textstring != null) {
			textView_textstring.setText(this.textstring);
		}
	}

	@Override
	public void wipeContents() {
		super.wipeContents();
		// the text is the content of these types, so it goes too
		this.textstring = "";
	}

	@Override
	public boolean serializeToJsonObject(JsonObject jObject) {
		super.serializeToJsonObject(jObject);
		// Every subclass stores its text under this one key, so renaming it affects all of them.
		jObject.addProperty("textstring", this.textstring);
		return true;
	}
	@Override
	public boolean deserializeFromJsonObject(JsonObject jObject, String sClassUniqueEntryObjectName, Integer nOptionalSetSpecialtyId) {
		super.deserializeFromJsonObject(jObject, sClassUniqueEntryObjectName, nOptionalSetSpecialtyId);
		// Data without "textstring" keeps the current text.
		if (jObject.has("textstring")) {
			this.textstring = jObject.getAsJsonPrimitive("textstring").getAsString();
		}
		return true;
	}
	@Override
	public void copymerge_structure(EntryObject other) {
		super.copymerge_structure(other);
		// the text is changed through the edit dialog, like the label, so it is structure
		this.textstring = ((EntryObject_SimpleTextSaver)other).textstring;
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "SimpleTextSaver";
	}

}
