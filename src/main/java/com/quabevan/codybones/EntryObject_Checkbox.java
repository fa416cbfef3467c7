package com.quabevan.codybones;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RemoteViews;

import com.google.gson.JsonObject;

/**
 * Entry holding one on/off value shown as a checkbox behind the label; a click flips it and marks
 * the data changed.
 */
public class EntryObject_Checkbox extends EntryObject {

	static int class_uniqueviewid = -1;
	/**
	 * A new entry starts unchecked, which is also what data without the key loads as.
	 */
	boolean ischecked = false;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_Checkbox(EntryManagerL emanager) {
		super(emanager);
		ischecked = false;
	}
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_Checkbox(emanager);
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
		return R.layout.fragment_entry_checkbox;
	}
	@Override
	public int get_layout_entryremote_viewid() {
		return R.layout.fragment_entry_checkbox_remote;
	}

	public boolean get_ischecked() {
		return this.ischecked;
	}
	public void set_ischecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	@Override
	public View buildLayoutView(Context context) {
		//inflate layout, build view
		View layoutView = super.buildLayoutView(context);
		// subclasses put a CheckBox, ToggleButton or Switch under the same id
		final CompoundButton checkValue = (CompoundButton)layoutView.findViewById(R.id.checkBox_value);
		// A click listener, not a check-change listener, so setChecked in fillViewWithData does
		// not count as a user change.
		checkValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The entry is read from the tag, not captured, because a recycled row may now
				// show another entry.
				EntryObject_Checkbox entry = (EntryObject_Checkbox)checkValue.getTag();
				// The row view comes from a second tag for the same reason.
				entry.userChangesCheck(checkValue.isChecked(), (View)checkValue.getTag(R.integer.tagKey_ListItemViewReference));
			}
		});
		this.reScaleFontSizeByIdForButton(layoutView, R.id.checkBox_value);

		return layoutView;
	}
	@Override
	public void fillViewWithData(View layoutView) {
		this.fillViewWithData_GenericEntryLayoutItems(layoutView);
		CompoundButton checkValue = (CompoundButton)layoutView.findViewById(R.id.checkBox_value);

		// The tags are reset on every fill so the click listener reaches the entry this row shows
		// now.
		checkValue.setTag(this);
		checkValue.setTag(R.integer.tagKey_ListItemViewReference, layoutView);

		updateViewWithData(layoutView, true);
	}

	@Override
	public void updateViewWithData(View layoutView, boolean bcontainerJustInflated) {
		CompoundButton checkValue = (CompoundButton)layoutView.findViewById(R.id.checkBox_value);
		checkValue.setChecked(this.ischecked);
	}

	// a tap on the row flips the box like a tap on the box itself
	@Override
	public void triggerShortClickFromListView(View layoutView) {
		userChangesCheck(!this.ischecked, layoutView);
	}

	void userChangesCheck(boolean newchecked, View layoutView) {
		// Setting the current value again does nothing: no timestamp, no GUI notice, no save.
		if (newchecked == this.ischecked) return;
		this.set_ischecked(newchecked);
		// The timestamp is set before the GUI is told and before the autosave check, so both see
		// the new modification time.
		this.updateTimestamp_Modified_Data();
		this.dataChangesFromUserGui(layoutView);
		this.get_emanager().considerAutoSaveData(false);
	}

	@Override
	public void updateValue_Remote(RemoteViews views) {
		// The base fields are set first, then the checkbox state is drawn as an image on top.
		super.updateValue_Remote(views);
		// RemoteViews cannot hold a CheckBox before API 31, so the state is drawn as an image
		views.setImageViewResource(R.id.imageView_checkValue, this.ischecked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
	}
	@Override
	public boolean resetValue() {
		// Reset clears the box; only a real change marks the data changed.
		if (!this.ischecked) return false;
		this.set_ischecked(false);
		this.updateTimestamp_Modified_Data();
		return true;
	}

	@Override
	public boolean serializeToJsonObject(JsonObject jObject) {
		super.serializeToJsonObject(jObject);
		jObject.addProperty("ischecked", this.ischecked);
		return true;
	}
	@Override
	public boolean deserializeFromJsonObject(JsonObject jObject, String sClassUniqueEntryObjectName, Integer nOptionalSetSpecialtyId) {
		super.deserializeFromJsonObject(jObject,sClassUniqueEntryObjectName,nOptionalSetSpecialtyId);
		if (jObject.has("ischecked")) {
			// Data without the key keeps the current value.
			this.set_ischecked(jObject.getAsJsonPrimitive("ischecked").getAsBoolean());
		}
		return true;
	}

	@Override
	public void copymerge_data(EntryObject other) {
		super.copymerge_data(other);
		// other must be a checkbox entry; any other type throws ClassCastException.
		this.set_ischecked( ((EntryObject_Checkbox)other).get_ischecked() );
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "Checkbox";
	}

}
