/*
 * Holds a signed long counter that the user changes with minus and plus buttons in the row or with
 * a number field in the edit layout, and that resetValue sets back to zero. fillViewWithData tags
 * both buttons with this entry and its row view; the click listeners from buildLayoutView read
 * those tags and call userStepsCount, which adds the step, stamps the modified time, tells the GUI
 * and asks the manager to consider an autosave. The counter is saved under the JSON key
 * "countvalue" and copied by copymerge_data.
 */
package com.quabevan.codybones;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.JsonObject;

/**
 * Entry holding a signed long counter with a minus and a plus button; each click steps it by one
 * and marks the data changed.
 */
public class EntryObject_UpDown extends EntryObject {

	/**
	 * Static, so every up/down entry shares it; -1 until set_class_uniqueviewid stores a view id.
	 */
	static int class_uniqueviewid = -1;
	/**
	 * Any long value; steps and edits have no bounds.
	 */
	long countvalue = 0;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_UpDown(EntryManagerL emanager) {
		super(emanager);
		countvalue = 0;
	}
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_UpDown(emanager);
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
		return R.layout.fragment_entry_updown;
	}
	@Override
	public int get_layout_entryedit_viewid() {
		return R.layout.fragment_entryedit_updown;
	}
	@Override
	public int get_layout_entryremote_viewid() {
		return R.layout.fragment_entry_updown_remote;
	}

	public long get_countvalue() {
		return this.countvalue;
	}
	public void set_countvalue(long countvalue) {
		this.countvalue = countvalue;
	}

	@Override
	public View buildLayoutView(Context context) {
		//inflate layout, build view
		View layoutView = super.buildLayoutView(context);
		final Button buttonDown = (Button)layoutView.findViewById(R.id.buttonDown);
		final Button buttonUp = (Button)layoutView.findViewById(R.id.buttonUp);
		// Both buttons carry this entry as their tag and the row view under a second key; both
		// are set in fillViewWithData.
		buttonDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag is the entry most recently filled into this row, so a recycled row steps
				// its current entry.
				EntryObject_UpDown entry = (EntryObject_UpDown)buttonDown.getTag();
				// A step of -1; the row view comes from the second tag key so only this row is
				// refreshed.
				entry.userStepsCount(-1, (View)buttonDown.getTag(R.integer.tagKey_ListItemViewReference));
			}
		});
		buttonUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EntryObject_UpDown entry = (EntryObject_UpDown)buttonUp.getTag();
				entry.userStepsCount(1, (View)buttonUp.getTag(R.integer.tagKey_ListItemViewReference));
			}
		});
		// Fonts are rescaled once, when the row is built, not on every refill.
		this.reScaleFontSizeByIdForButton(layoutView, R.id.buttonDown);
		this.reScaleFontSizeByIdForButton(layoutView, R.id.buttonUp);
		this.reScaleFontSizeByIdForTextView(layoutView, R.id.textView_countValue);

		return layoutView;
	}
	@Override
	public void fillViewWithData(View layoutView) {
		this.fillViewWithData_GenericEntryLayoutItems(layoutView);
		Button buttonDown = (Button)layoutView.findViewById(R.id.buttonDown);
		Button buttonUp = (Button)layoutView.findViewById(R.id.buttonUp);

		// Each button carries its own copy of both tags, since each listener reads only the button
		// it belongs to.
		buttonDown.setTag(this);
		buttonDown.setTag(R.integer.tagKey_ListItemViewReference, layoutView);
		buttonUp.setTag(this);
		buttonUp.setTag(R.integer.tagKey_ListItemViewReference, layoutView);

		updateViewWithData(layoutView, true);
	}

	@Override
	public void updateViewWithData(View layoutView, boolean bcontainerJustInflated) {
		TextView textView_countValue = (TextView)layoutView.findViewById(R.id.textView_countValue);
		// Example: a count of -3 shows "-3".
		textView_countValue.setText(Long.toString(this.countvalue));
	}

	void userStepsCount(long delta, View layoutView) {
		// Long addition wraps, so a step up from Long.MAX_VALUE gives Long.MIN_VALUE.
		this.set_countvalue(this.countvalue + delta);
		this.updateTimestamp_Modified_Data();
		this.dataChangesFromUserGui(layoutView);
		// Every click counts as a change; unlike the rating entry there is no equal-value check,
		// since a step always changes the value.
		this.get_emanager().considerAutoSaveData(false);
	}

	@Override
	public void fillEditViewWithData(View editview) {
		super.fillEditViewWithData(editview);
		EditText editText_countValue = (EditText)editview.findViewById(R.id.editText_countValue);
		// Edit layouts without the field are tolerated and leave the counter unchanged.
		if (editText_countValue != null) {
			// A count of 0 shows as an empty field, which saveEditsFromView reads back as 0.
			if (this.get_countvalue() == 0) {
				editText_countValue.setText("");
			}
			else editText_countValue.setText(Long.toString(this.get_countvalue()));
		}
	}
	@Override
	public boolean saveEditsFromView(View editview) {
		boolean bSuccess = super.saveEditsFromView(editview);
		EditText editText_countValue = (EditText)editview.findViewById(R.id.editText_countValue);
		if (editText_countValue != null) {
			// an empty or unreadable field stands for 0
			long countValue = CbUtils.convertStringValToLong(editText_countValue.getText().toString(), 0);
			// The timestamp is stamped only on a real change; example: the field holding "5" when
			// the count is already 5 leaves it untouched.
			if (countValue != this.countvalue) {
				this.set_countvalue(countValue);
				this.updateTimestamp_Modified_Data();
			}
		}
		// The base result is returned whether or not the counter changed.
		return bSuccess;
	}

	@Override
	public void updateValue_Remote(RemoteViews views) {
		super.updateValue_Remote(views);
		// The remote row shows the counter as plain text; it has no buttons.
		views.setTextViewText(R.id.textView_countValue, Long.toString(this.countvalue));
	}
	@Override
	public boolean resetValue() {
		// Reset sets the counter back to zero; only a real change marks the data changed.
		if (this.countvalue == 0) return false;
		this.set_countvalue(0);
		this.updateTimestamp_Modified_Data();
		return true;
	}

	@Override
	public boolean serializeToJsonObject(JsonObject jObject) {
		super.serializeToJsonObject(jObject);
		// Stored as a JSON number, read back by deserializeFromJsonObject with getAsLong.
		jObject.addProperty("countvalue", this.get_countvalue());
		return true;
	}
	@Override
	public boolean deserializeFromJsonObject(JsonObject jObject, String sClassUniqueEntryObjectName, Integer nOptionalSetSpecialtyId) {
		super.deserializeFromJsonObject(jObject,sClassUniqueEntryObjectName,nOptionalSetSpecialtyId);
		// A missing key keeps the current count, which is 0 for a newly made entry.
		if (jObject.has("countvalue")) {
			this.set_countvalue(jObject.getAsJsonPrimitive("countvalue").getAsLong());
		}
		return true;
	}

	@Override
	public void copymerge_data(EntryObject other) {
		super.copymerge_data(other);
		// The cast throws ClassCastException unless other is also an up/down entry.
		this.set_countvalue( ((EntryObject_UpDown)other).get_countvalue() );
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "UpDown";
	}

}
