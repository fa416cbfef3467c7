/*
 * A position bar entry that is either a manual slider the user drags or a display-only progress
 * bar, chosen by the bartype string, which also picks the row and widget layouts. Rows attach the
 * seek bar listener when they are built, but the bar is tagged with its entry and row only when
 * the row is filled, so changes before filling are ignored. User drags set the position, refresh
 * the value text and report the change. The edit form selects bartype from a spinner backed by a
 * resource array of choice values. The type is kept in JSON and copied on structure merges.
 */
package com.quabevan.codybones;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

public class EntryObject_ProgressBar extends EntryObject_PositionBar {

	static int class_uniqueviewid = -1;
	/**
	 * Either "manual" or another value from the progress bar type choice array; only "manual" is
	 * tested here.
	 */
	String bartype = "manual";
	
	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_ProgressBar(EntryManagerL emanager) {
		super(emanager);
		// New bars start half full, at position 500 out of 1000.
		this.position = 500;
		this.maxposition = 1000;
		this.bartype = "manual";
	}
	
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_ProgressBar(emanager);
	}

	/*-------------------*/
	/* GENERIC OVERRIDES */
	/*-------------------*/
	
	@Override
	public int get_layout_entry_viewid() {
		// Manual bars use the slider layout with a draggable seek bar; every other type uses the
		// plain progress bar layout.
		if (istypemanual()) {
			return R.layout.fragment_entry_slider;
		}
		else {
			return R.layout.fragment_entry_progressbar;
		}
	}
	@Override
	public int get_layout_entryedit_viewid() {
		return R.layout.fragment_entryedit_progressbar;
	}
	@Override
	public int get_layout_entryremote_viewid() {
		if (istypemanual()) {
			return R.layout.fragment_entry_slider_remote;
		}
		else {
			return R.layout.fragment_entry_progressbar_remote;
		}
	}
	
	public boolean istypemanual() {
		return (this.bartype.equals("manual"));
	}
	int get_rarray_bartype_choicevalues() {
		return R.array.progressbar_type_choicevalues;
	}
	
	@Override
	public View buildLayoutView(Context context) {
		//inflate layout, build view
		View layoutView = super.buildLayoutView(context);
		
		ProgressBar progressBar = (ProgressBar)layoutView.findViewById(R.id.seekBar);
		// Only the slider layout's bar is a SeekBar, so plain progress bars get neither the
		// listener nor tick marks.
		if ((progressBar != null) && (progressBar instanceof SeekBar)) {
			SeekBar seekBar = (SeekBar)progressBar;
			if (seekBar != null) {
				// Clearing the tag makes the listener ignore changes until fillViewWithData tags
				// the bar with its entry.
				seekBar.setTag(null);
				attachBarListener(seekBar);
				if (get_option_showTickmarks()) {
					seekBar.setTickMark(this.get_resources().getDrawable(R.drawable.my_seekbar_tickmark));
				}
			}
		}
		TextView textView_currentValue = (TextView)layoutView.findViewById(R.id.textView_currentValue);
		if (textView_currentValue != null) {
			// The current-value text is shown here, because get_option_showValue returns true in
			// this class.
			if (get_option_showValue()) textView_currentValue.setVisibility(View.VISIBLE);
			else textView_currentValue.setVisibility(View.GONE);
		}

		
		return layoutView;
	}
	@Override
	public void fillViewWithData(View layoutView) {
		super.fillViewWithData(layoutView);
		
		ProgressBar progressBar = (ProgressBar)layoutView.findViewById(R.id.seekBar);
		progressBar.setTag(null);
		progressBar.setTag(this);
		progressBar.setTag(R.integer.tagKey_ListItemViewReference, layoutView);
		updateBarPositionAndMax(layoutView, progressBar);
	}
	void updateBarPositionAndMax(View layoutView, ProgressBar progressBar) {
		progressBar.setMax(this.maxposition);
		// The max is set before the progress so that a position above the old max is not clamped.
		// For example, position 1500 with a new max of 2000 survives even if the old max was 1000.
		progressBar.setProgress(this.position);
		updateTextPositionView(layoutView);
	}
	void updateTextPositionView(View layoutView) {
		TextView textView_currentValue = (TextView)layoutView.findViewById(R.id.textView_currentValue);
		if (textView_currentValue == null) return;
		String sText = Integer.toString(position);
		textView_currentValue.setText(sText);
	}
	boolean get_option_showTickmarks() { return false; }
	boolean get_option_showValue() { return true; }
	
	public void attachBarListener(SeekBar seekBar) {
	    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	// The programmatic setProgress in updateBarPositionAndMax also triggers this
            	// callback, so only changes made by the user are passed on.
            	if (!fromUser) return;
            	EntryObject_ProgressBar pbe = (EntryObject_ProgressBar)seekBar.getTag();
            	if (pbe == null) return;
                // The value text refresh and the change report happen only when setPosition
                // returns true.
                if (pbe.setPosition(progress, true)) {
                	View layoutView = (View)seekBar.getTag(R.integer.tagKey_ListItemViewReference);
                	pbe.updateTextPositionView(layoutView);
                	pbe.dataChangesFromUserGui(layoutView);
                }
            }

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
        });
 	}

	@Override
	public boolean serializeToJsonObject(JsonObject jObject) {
		super.serializeToJsonObject(jObject);
		jObject.addProperty("bartype", this.bartype);
		return true;
	}

	@Override
	public boolean deserializeFromJsonObject(JsonObject jObject, String sClassUniqueEntryObjectName, Integer nOptionalSetSpecialtyId) {
		super.deserializeFromJsonObject(jObject,sClassUniqueEntryObjectName,nOptionalSetSpecialtyId);
		//now grab what we have set
		if (jObject.has("bartype")) {
			// Without the key, the "manual" type set by the constructor remains.
			this.bartype = jObject.getAsJsonPrimitive("bartype").getAsString();
		}
		return true;
	}
	@Override
	public void copymerge_structure(EntryObject other) {
		super.copymerge_structure(other);
		//now copy what we have set
		this.bartype = ((EntryObject_ProgressBar)other).bartype;
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "ProgressBar";
	}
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
	public void updateViewWithData_Remote(RemoteViews remoteview, boolean bcontainerJustInflated) {
		super.updateViewWithData_Remote(remoteview, bcontainerJustInflated);
		// The remote bar is given the max and position directly and is never indeterminate.
		remoteview.setProgressBar(R.id.progressBar_position, this.maxposition, this.position, false);
	}
	@Override
	public void fillEditViewWithData(View parentview) {
		super.fillEditViewWithData(parentview);
		Spinner spinner_bartype = (Spinner)parentview.findViewById(R.id.spinner_bartype);
		// Maps bartype to its index in the choice values array, using the default type string as a
		// fallback.
		spinner_bartype.setSelection(CbUtils.convert_ArrayValueToPosition(bartype, emanager.get_rstringarray( get_rarray_bartype_choicevalues()), get_rstring(R.string.edit_progressbar_type_default)));
		spinner_bartype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
				// Each spinner change reruns updateVisibleEditSections on the same form.
				updateVisibleEditSections(parentview);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
				updateVisibleEditSections(parentview);
			}
		});
		// Runs once now so the visible sections match the stored type before any selection event
		// arrives.
		this.updateVisibleEditSections(parentview);
	}
	@Override
	public boolean saveEditsFromView(View parentview) {
		boolean bSuccess = super.saveEditsFromView(parentview);
		//more specifically
		Spinner spinner_bartype = (Spinner)parentview.findViewById(R.id.spinner_bartype);
		// Converts the chosen index back to a choice value, using the default type string as a
		// fallback.
		this.bartype = CbUtils.convert_ArrayPositionToValue(spinner_bartype.getSelectedItemPosition(), emanager.get_rstringarray( get_rarray_bartype_choicevalues()), get_rstring(R.string.edit_progressbar_type_default));
		
		return bSuccess;
	}
	@Override
	public int get_class_versionid() {
		return 1;
	}

}
