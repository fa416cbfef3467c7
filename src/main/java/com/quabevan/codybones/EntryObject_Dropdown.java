package com.quabevan.codybones;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Dropdown entry: the user picks one of the newline-separated choices from a spinner in the list
 * row; the picked label is the selection.
 */
public class EntryObject_Dropdown extends EntryObject {

	/**
	 * Each entry class keeps its own static view id, -1 until set_class_uniqueviewid is called.
	 */
	static int class_uniqueviewid = -1;
	/**
	 * This is the raw text from the edit view, one choice per line, trimmed only when the spinner
	 * is filled.
	 */
	String choices;
	/**
	 * This is the picked label, or "" before any pick.
	 */
	String selection;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_Dropdown(EntryManagerL emanager) {
		super(emanager);
		choices = "";
		selection = "";
	}
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_Dropdown(emanager);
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
		return R.layout.fragment_entry_dropdown;
	}
	@Override
	public int get_layout_entryedit_viewid() {
		return R.layout.fragment_entryedit_dropdown;
	}
	@Override
	public int get_layout_entryremote_viewid() {
		return R.layout.fragment_entry_dropdown_remote;
	}

	/**
	 * Returns true only when the selection actually changes; the flag marks the change as a data
	 * modification (for sync merging), as picks in the list row do.
	 */
	public boolean set_selection(String newselection, boolean flag_updatetimestamp) {
		// newselection must not be null, since equals is called on it.
		if (newselection.equals(this.selection)) {
			return false;
		}
		this.selection = newselection;
		if (flag_updatetimestamp) {
			updateTimestamp_Modified_Data();
		}
		return true;
	}

	@Override
	public View buildLayoutView(Context context) {
		View layoutView = super.buildLayoutView(context);
		final Spinner spinner = (Spinner)layoutView.findViewById(R.id.spinner_dropdown);
		// With a null tag the listener ignores selections made while the row is being filled.
		spinner.setTag(null);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
				// The entry is read from the tag at pick time rather than captured, so the
				// listener acts for whichever entry last filled this view.
				EntryObject_Dropdown dropdown = (EntryObject_Dropdown)spinner.getTag();
				if (dropdown == null) return;
				// The spinner also reports the selection set while filling; that one is no
				// change, so only a real pick reaches the data.
				if (dropdown.set_selection((String)adapter.getItemAtPosition(pos), true)) {
					dropdown.dataChangesFromUserGui((View)spinner.getTag(R.integer.tagKey_ListItemViewReference));
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});
		reScaleFontSizeByIdForSpinner(layoutView, R.id.spinner_dropdown);
		return layoutView;
	}
	@Override
	public void fillViewWithData(View layoutView) {
		this.fillViewWithData_GenericEntryLayoutItems(layoutView);
		Spinner spinner = (Spinner)layoutView.findViewById(R.id.spinner_dropdown);
		// Clearing the tag first means setAdapter and setSelection below cannot write a selection
		// into the data.
		spinner.setTag(null);

		ArrayList<String> choicelist = new ArrayList<String>();
		// For example, "a\n b \n\n".split gives ["a", " b "], since split drops trailing empty
		// strings, and trimming gives ["a", "b"]. Blank lines in the middle stay as "" items.
		// Empty choices give [""], which matches an empty selection at 0, so no extra blank is
		// added.
		for (String s : choices.split("\n")) {
			choicelist.add(s.trim());
		}
		// A spinner always shows some item, so a selection that is not among the choices (none
		// made yet) gets a blank first item rather than silently taking the first choice.
		int pos = choicelist.indexOf(selection);
		if (pos == -1) {
			choicelist.add(0, selection);
			pos = 0;
		}
		ArrayAdapter<String> choiceadapter = new ArrayAdapter<String>(layoutView.getContext(), android.R.layout.simple_spinner_item, choicelist);
		choiceadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(choiceadapter);
		spinner.setSelection(pos, false);

		// The tags are set last, so the listener acts only on picks made after the fill.
		spinner.setTag(this);
		spinner.setTag(R.integer.tagKey_ListItemViewReference, layoutView);
	}

	@Override
	public void fillEditViewWithData(View editview) {
		super.fillEditViewWithData(editview);
		EditText editText_choices = (EditText)editview.findViewById(R.id.edit_choices);
		editText_choices.setText(this.choices);
	}
	@Override
	public boolean saveEditsFromView(View editview) {
		boolean bSuccess = super.saveEditsFromView(editview);
		EditText editText_choices = (EditText)editview.findViewById(R.id.edit_choices);
		// Only the choices change here. A selection that is no longer among them is kept and shows
		// as the extra first item.
		this.choices = editText_choices.getText().toString();
		return bSuccess;
	}

	@Override
	public void updateValue_Remote(RemoteViews views) {
		super.updateValue_Remote(views);
		views.setTextViewText(R.id.textView_selection, this.selection);
	}

	@Override
	public boolean serializeToJsonObject(JsonObject jObject) {
		super.serializeToJsonObject(jObject);
		jObject.addProperty("choices", this.choices);
		jObject.addProperty("selection", this.selection);
		return true;
	}
	@Override
	public boolean deserializeFromJsonObject(JsonObject jObject, String sClassUniqueEntryObjectName, Integer nOptionalSetSpecialtyId) {
		super.deserializeFromJsonObject(jObject, sClassUniqueEntryObjectName, nOptionalSetSpecialtyId);
		if (jObject.has("choices")) {
			// A missing key keeps the constructor's "".
			this.choices = jObject.getAsJsonPrimitive("choices").getAsString();
		}
		if (jObject.has("selection")) {
			this.selection = jObject.getAsJsonPrimitive("selection").getAsString();
		}
		return true;
	}
	@Override
	public void copymerge_structure(EntryObject other) {
		super.copymerge_structure(other);
		// the choices are set in the edit dialog, the selection in the list row (data)
		this.choices = ((EntryObject_Dropdown)other).choices;
	}
	@Override
	public void copymerge_data(EntryObject other) {
		super.copymerge_data(other);
		// The selection is data and merges apart from the choices.
		this.selection = ((EntryObject_Dropdown)other).selection;
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "Dropdown";
	}

}
