/*
 * Extends the position bar with a SeekBar the user drags in the list row, plus a text view showing
 * the current position. fillViewWithData tags the SeekBar with this entry and its row view; the
 * listener set up in buildLayoutView reads those tags, passes user progress to setPosition, and
 * only when that returns true refreshes the number and tells the GUI. Remote views show the same
 * position as a plain progress bar.
 */
package com.quabevan.codybones;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Slider entry: a position bar the user drags in the list row, with the current value shown
 * beside it.
 */
public class EntryObject_Slider extends EntryObject_PositionBar {

	/**
	 * Static, so every slider entry shares it; -1 until set_class_uniqueviewid stores a view id.
	 */
	static int class_uniqueviewid = -1;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_Slider(EntryManagerL emanager) {
		super(emanager);
	}
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_Slider(emanager);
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
		return R.layout.fragment_entry_slider;
	}
	@Override
	public int get_layout_entryedit_viewid() {
		return R.layout.fragment_entryedit_slider;
	}
	@Override
	public int get_layout_entryremote_viewid() {
		return R.layout.fragment_entry_slider_remote;
	}

	@Override
	public View buildLayoutView(Context context) {
		View layoutView = super.buildLayoutView(context);
		final SeekBar seekBar = (SeekBar)layoutView.findViewById(R.id.seekBar);
		// No entry tag yet, so drags before fillViewWithData are ignored.
		seekBar.setTag(null);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// changes made by code (refilling the row) are not user edits
				if (!fromUser) return;
				EntryObject_Slider slider = (EntryObject_Slider)seekBar.getTag();
				if (slider == null) return;
				// When setPosition returns false, the text and the change notice are both skipped.
				if (slider.setPosition(progress, true)) {
					View rowView = (View)seekBar.getTag(R.integer.tagKey_ListItemViewReference);
					// Only the number is rewritten; the SeekBar already shows the position the
					// user dragged to.
					slider.updateTextPositionView(rowView);
					slider.dataChangesFromUserGui(rowView);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		return layoutView;
	}
	@Override
	public void fillViewWithData(View layoutView) {
		// The base fills the shared layout items before the SeekBar is set up.
		super.fillViewWithData(layoutView);
		SeekBar seekBar = (SeekBar)layoutView.findViewById(R.id.seekBar);
		seekBar.setTag(this);
		// The row view is stored under a second key, so the listener can refresh this row's text
		// view.
		seekBar.setTag(R.integer.tagKey_ListItemViewReference, layoutView);
		// max first, so a position above the old max is not clamped
		seekBar.setMax(this.maxposition);
		seekBar.setProgress(this.position);
		updateTextPositionView(layoutView);
	}
	void updateTextPositionView(View layoutView) {
		TextView textView_currentValue = (TextView)layoutView.findViewById(R.id.textView_currentValue);
		// Layouts without a current-value text view are tolerated.
		if (textView_currentValue == null) return;
		// Example: position 7 shows "7".
		textView_currentValue.setText(Integer.toString(this.position));
	}

	@Override
	public void updateValue_Remote(RemoteViews views) {
		super.updateValue_Remote(views);
		// Max comes before progress in setProgressBar; false makes the bar determinate.
		views.setProgressBar(R.id.progressBar_position, this.maxposition, this.position, false);
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "Slider";
	}

}
