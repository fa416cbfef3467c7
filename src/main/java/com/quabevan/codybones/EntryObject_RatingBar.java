/*
 * Stores a star rating as a float, shows it in list rows through a RatingBar and in remote views
 * as a row of star characters. fillViewWithData tags the bar with this entry and its row view, and
 * the listener set up in buildLayoutView reads those tags to send user touches back to whichever
 * entry the row shows now. A user change updates the rating, stamps the modified time, tells the
 * GUI and asks the manager to consider an autosave. The rating is saved under the JSON key
 * "rating" and copied by copymerge_data.
 */
package com.quabevan.codybones;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RemoteViews;

import com.google.gson.JsonObject;

/**
 * Entry holding a star rating (0 to 5, in half stars) set by touching the stars; the widget shows
 * it as a row of star characters.
 */
public class EntryObject_RatingBar extends EntryObject {

	/**
	 * Static, so every rating entry shares it; -1 until set_class_uniqueviewid stores a view id.
	 */
	static int class_uniqueviewid = -1;
	// must match android:numStars of the list layout
	static int DEF_NumStars = 5;
	/**
	 * In stars; get_rating_asText splits it into whole stars and a possible half.
	 */
	float rating = 0;

	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_RatingBar(EntryManagerL emanager) {
		super(emanager);
		rating = 0;
	}
	@Override
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_RatingBar(emanager);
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
		return R.layout.fragment_entry_ratingbar;
	}
	@Override
	public int get_layout_entryremote_viewid() {
		return R.layout.fragment_entry_ratingbar_remote;
	}

	public float get_rating() {
		return this.rating;
	}
	public void set_rating(float rating) {
		this.rating = rating;
	}
	// e.g. 3.5 of 5 gives "★★★½☆"
	public String get_rating_asText() {
		StringBuilder sText = new StringBuilder();
		// Example: 2.7 gives nFull 2 and a fraction of about 0.7, so bHalf is true and the text is
		// "★★½☆☆"; 2.4 gives no half and "★★☆☆☆".
		int nFull = (int)this.rating;
		boolean bHalf = (this.rating - nFull) >= 0.5f;
		// The loop always writes DEF_NumStars characters; a rating of 5 or more makes every one a
		// full star.
		for (int n = 0; n < DEF_NumStars; n++) {
			if (n < nFull) sText.append('\u2605');
			else if (n == nFull && bHalf) sText.append('\u00BD');
			else sText.append('\u2606');
		}
		return sText.toString();
	}

	@Override
	public View buildLayoutView(Context context) {
		//inflate layout, build view
		View layoutView = super.buildLayoutView(context);
		final RatingBar ratingBar = (RatingBar)layoutView.findViewById(R.id.ratingBar_value);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar bar, float newrating, boolean fromUser) {
				// Ignores changes made by code, such as fillViewWithData, so refilling a row does
				// not count as a user edit.
				if (!fromUser) return;
				// The tag is the entry most recently filled into this row, so a recycled row edits
				// its current entry.
				EntryObject_RatingBar entry = (EntryObject_RatingBar)bar.getTag();
				if (entry == null) return;
				// The row view comes from the second tag key, set next to the entry tag in
				// fillViewWithData.
				entry.userChangesRating(newrating, (View)bar.getTag(R.integer.tagKey_ListItemViewReference));
			}
		});

		return layoutView;
	}
	@Override
	public void fillViewWithData(View layoutView) {
		this.fillViewWithData_GenericEntryLayoutItems(layoutView);
		RatingBar ratingBar = (RatingBar)layoutView.findViewById(R.id.ratingBar_value);

		// Both tags must be set before the user can touch the bar, or the listener drops the
		// change at the null check.
		ratingBar.setTag(this);
		ratingBar.setTag(R.integer.tagKey_ListItemViewReference, layoutView);

		updateViewWithData(layoutView, true);
	}

	@Override
	public void updateViewWithData(View layoutView, boolean bcontainerJustInflated) {
		RatingBar ratingBar = (RatingBar)layoutView.findViewById(R.id.ratingBar_value);
		ratingBar.setRating(this.rating);
	}

	void userChangesRating(float newrating, View layoutView) {
		// A touch that lands on the current value changes nothing, so no timestamp update, GUI
		// notice or autosave follows.
		if (newrating == this.rating) return;
		this.set_rating(newrating);
		this.updateTimestamp_Modified_Data();
		this.dataChangesFromUserGui(layoutView);
		this.get_emanager().considerAutoSaveData(false);
	}

	@Override
	public void updateValue_Remote(RemoteViews views) {
		super.updateValue_Remote(views);
		// RemoteViews cannot hold a RatingBar, so the stars are drawn as text
		views.setTextViewText(R.id.textView_ratingValue, this.get_rating_asText());
	}
	@Override
	public boolean resetValue() {
		// Reset clears the stars; only a real change marks the data changed.
		if (this.rating == 0) return false;
		this.set_rating(0);
		this.updateTimestamp_Modified_Data();
		return true;
	}

	@Override
	public boolean serializeToJsonObject(JsonObject jObject) {
		// The base writes its own fields first; the rating is added to the same object.
		super.serializeToJsonObject(jObject);
		jObject.addProperty("rating", this.get_rating());
		return true;
	}
	@Override
	public boolean deserializeFromJsonObject(JsonObject jObject, String sClassUniqueEntryObjectName, Integer nOptionalSetSpecialtyId) {
		super.deserializeFromJsonObject(jObject,sClassUniqueEntryObjectName,nOptionalSetSpecialtyId);
		// A missing key keeps the current rating, which is 0 for a newly made entry.
		if (jObject.has("rating")) {
			this.set_rating(jObject.getAsJsonPrimitive("rating").getAsFloat());
		}
		return true;
	}

	@Override
	public void copymerge_data(EntryObject other) {
		super.copymerge_data(other);
		// The cast throws ClassCastException unless other is also a rating entry.
		this.set_rating( ((EntryObject_RatingBar)other).get_rating() );
	}

	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/

	public static String get_static_class_uniqueidstr() {
		return "RatingBar";
	}

}
