/*
 * Keeps a signed point total for each entry and shows it, with a sign prefix, as a button label in
 * lists and widgets. A tap on the button runs the entry's click-score trigger callback, asks the
 * entry manager to consider an autosave, and reports the change for the row. The button's tags,
 * set when the row is filled, let the listener find both the entry and the row. The edit form
 * reads and writes the total, which is saved in JSON under "pointvalue" and copied when data is
 * merged.
 */
package com.quabevan.codybones;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RemoteViews;

import com.google.gson.JsonObject;

public class EntryObject_PointScorer extends EntryObject {

	static int class_uniqueviewid = -1;
	/**
	 * Signed point total, 0 for a new entry; get_pointsvalue_asText formats it with a sign.
	 */
	long pointvalue = 0;
	
	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_PointScorer(EntryManagerL emanager) {
		super(emanager);
		pointvalue = 0;
	}
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_PointScorer(emanager);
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
		return R.layout.fragment_entry_pointscorer;
	}
	@Override
	public int get_layout_entryedit_viewid() {
		return R.layout.fragment_entryedit_pointscorer;
	}
	@Override
	public int get_layout_entryremote_viewid() {
		return R.layout.fragment_entry_pointscorer_remote;
	}

	public long get_pointvalue() {
		return this.pointvalue;
	}
	public void set_pointvalue(long pointvalue) {
		this.pointvalue = pointvalue;
	}
	public String get_pointsvalue_asText() {
		String sText = Long.toString(pointvalue); 
		// Zero and positive totals get an explicit plus: 5 gives "+5" and 0 gives "+0". Negative
		// totals keep the minus from Long.toString, so -3 gives "-3".
		if (pointvalue >= 0) {
			sText = "+" + sText;
		}
		return sText;
	}
	
	@Override
	public View buildLayoutView(Context context) {
		//inflate layout, build view
		View layoutView = super.buildLayoutView(context);
		final Button button = (Button)layoutView.findViewById(R.id.buttonPoints);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tags are read at click time, so a reused row acts on whichever entry last
				// filled it through fillViewWithData.
				EntryObject_PointScorer pointScore = (EntryObject_PointScorer)button.getTag();
				pointScore.triggerButtonPoints((View)view.getParent());
				pointScore.dataChangesFromUserGui((View)button.getTag(R.integer.tagKey_ListItemViewReference));
			}
		});
		this.reScaleFontSizeByIdForButton(layoutView, R.id.buttonPoints);
		
		return layoutView;
	}
	@Override
	public void fillViewWithData(View layoutView) {
		this.fillViewWithData_GenericEntryLayoutItems(layoutView);
		Button button = (Button)layoutView.findViewById(R.id.buttonPoints);
		
		button.setTag(this);
		// The second tag holds the row view, so the click listener can report changes for the
		// right row.
		button.setTag(R.integer.tagKey_ListItemViewReference, layoutView);
		
		updateViewWithData(layoutView, true);
	}
	
	@Override
	public void updateViewWithData(View layoutView, boolean bcontainerJustInflated) {
		Button button = (Button)layoutView.findViewById(R.id.buttonPoints);
		button.setText(this.get_pointsvalue_asText());
	}
	
	@Override
	public void fillEditViewWithData(View editview) {
		super.fillEditViewWithData(editview);
		EditText editText_pointValue = (EditText)editview.findViewById(R.id.editText_pointValue);
		if (editText_pointValue != null) {
			// A total of 0 shows as an empty field, and saving turns that empty field back into 0.
			if (this.get_pointvalue() == 0) {
				editText_pointValue.setText("");
			}
			else editText_pointValue.setText(Long.toString(this.get_pointvalue()));
		}
	}
	@Override
	public boolean saveEditsFromView(View editview) {
		boolean bSuccess = super.saveEditsFromView(editview);
		//more specifically
		EditText editText_pointValue = (EditText)editview.findViewById(R.id.editText_pointValue);
		if (editText_pointValue != null) {
			String sPointValue = editText_pointValue.getText().toString();
			//an empty field stands for 0 (see fillEditViewWithData), as does text that is no number
			long pointValue = CbUtils.convertStringValToLong(sPointValue, 0);
			this.set_pointvalue(pointValue);
		}
		return bSuccess;
	}
	
	public void triggerButtonPoints(View layoutView) {
		this.userClicksScore();
		this.get_emanager().considerAutoSaveData(false);
	}
	void userClicksScore() {
		// The callback type is named by a string resource, looked up through get_rstring.
		this.genericEntryObjectTriggerCallback(this.get_rstring(R.string.triggerCallbackTypeName_clickScoreAdd));
	}
	
	@Override
	public void updateValue_Remote(RemoteViews views) {
		super.updateValue_Remote(views);
		// The widget button shows the same signed text as the list button.
		views.setTextViewText(R.id.buttonPoints, this.get_pointsvalue_asText());
	}
	@Override
	public boolean resetValue() {
		this.updateTimers_Generic();
		return true;
	}
	
	@Override
	public boolean serializeToJsonObject(JsonObject jObject) {
		super.serializeToJsonObject(jObject);
		jObject.addProperty("pointvalue", this.get_pointvalue());
		return true;
	};
	@Override
	public boolean deserializeFromJsonObject(JsonObject jObject, String sClassUniqueEntryObjectName, Integer nOptionalSetSpecialtyId) {
		super.deserializeFromJsonObject(jObject,sClassUniqueEntryObjectName,nOptionalSetSpecialtyId);
		//now grab what we have set
		if (jObject.has("pointvalue")) {
			this.set_pointvalue(jObject.getAsJsonPrimitive("pointvalue").getAsLong());
		}
		return true;
	}
	
	@Override
	public void copymerge_data(EntryObject other) {
		super.copymerge_data(other);
		// The cast requires other to be a point scorer; any other type throws ClassCastException.
		this.set_pointvalue( ((EntryObject_PointScorer)other).get_pointvalue() );
	}
	
	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "PointScorer";
	}


}
