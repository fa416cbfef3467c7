package com.quabevan.codybones;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;

/**
 * Base for bar entries holding a position between 0 and maxposition (sliders, progress bars); it
 * stores, merges and serializes both and edits the maximum.
 */
public class EntryObject_PositionBar extends EntryObject {

	/**
	 * These start at 0 and 100; nothing in this class ties the position to the maximum.
	 */
	int position;
	int maxposition;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_PositionBar(EntryManagerL emanager) {
		super(emanager);
		this.position = 0;
		this.maxposition = 100;
	}

	/*-------------------*/
	/* GENERIC OVERRIDES */
	/*-------------------*/

	@Override
	public String get_class_uniqueidstr() {
		return get_static_class_uniqueidstr();
	}

	/**
	 * Returns true only when the position actually changes; the flag marks the change as a data
	 * modification (for sync merging), as user moves of the bar do.
	 */
	public boolean setPosition(int newposition, boolean flag_updatetimestamp) {
		// An unchanged position returns false and never touches the modified timestamp.
		if (newposition == this.position) {
			return false;
		}
		this.position = newposition;
		if (flag_updatetimestamp) {
			updateTimestamp_Modified_Data();
		}
		return true;
	}

	@Override
	public void fillViewWithData(View layoutView) {
		this.fillViewWithData_GenericEntryLayoutItems(layoutView);
	}

	@Override
	public void fillEditViewWithData(View editview) {
		super.fillEditViewWithData(editview);
		EditText editText_maxposition = (EditText)editview.findViewById(R.id.edit_maxposition);
		// Edit layouts without this field are skipped, so the maximum is left as it is.
		if (editText_maxposition != null) {
			editText_maxposition.setText(Integer.toString(this.maxposition));
		}
	}
	@Override
	public boolean saveEditsFromView(View editview) {
		boolean bSuccess = super.saveEditsFromView(editview);
		EditText editText_maxposition = (EditText)editview.findViewById(R.id.edit_maxposition);
		if (editText_maxposition != null) {
			String sMaxPosition = editText_maxposition.getText().toString();
			// an empty field, or text that is no number, keeps the current maximum
			this.maxposition = CbUtils.convertStringValToInt(sMaxPosition, this.maxposition);
		}
		return bSuccess;
	}

	/**
	 * Shows the edit sections that apply to the bar; a plain position bar is always set by hand,
	 * so its manual section (the maximum) is always shown. Subclasses with other bar types
	 * override this.
	 */
	void updateVisibleEditSections(View editview) {
		// Layouts without this section are left unchanged.
		LinearLayout layout_type_manual = (LinearLayout)editview.findViewById(R.id.layout_type_manual);
		if (layout_type_manual != null) {
			layout_type_manual.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean serializeToJsonObject(JsonObject jObject) {
		super.serializeToJsonObject(jObject);
		jObject.addProperty("position", this.position);
		jObject.addProperty("maxposition", this.maxposition);
		return true;
	}
	@Override
	public boolean deserializeFromJsonObject(JsonObject jObject, String sClassUniqueEntryObjectName, Integer nOptionalSetSpecialtyId) {
		super.deserializeFromJsonObject(jObject, sClassUniqueEntryObjectName, nOptionalSetSpecialtyId);
		if (jObject.has("position")) {
			// Missing keys keep the constructor's 0 and 100.
			this.position = jObject.getAsJsonPrimitive("position").getAsInt();
		}
		if (jObject.has("maxposition")) {
			this.maxposition = jObject.getAsJsonPrimitive("maxposition").getAsInt();
		}
		return true;
	}
	@Override
	public void copymerge_structure(EntryObject other) {
		super.copymerge_structure(other);
		// the maximum is set in the edit dialog, the position by moving the bar (data)
		this.maxposition = ((EntryObject_PositionBar)other).maxposition;
	}
	@Override
	public void copymerge_data(EntryObject other) {
		super.copymerge_data(other);
		// The position is data and merges apart from the maximum.
		this.position = ((EntryObject_PositionBar)other).position;
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "PositionBar";
	}

}
