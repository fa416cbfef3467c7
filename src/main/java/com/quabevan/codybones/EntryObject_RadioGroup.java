package com.quabevan.codybones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class EntryObject_RadioGroup extends EntryObject_Dropdown {

	public EntryObject_RadioGroup(EntryManagerL emanager_in) {
		super(emanager_in);
	}
	public EntryObject makeNewEntryObject(EntryManagerL emanager_in)
	{
		return new EntryObject_RadioGroup(emanager_in);
	}
	
	public int get_class_versionid() { return 1; }


	public View buildLayoutView(Context context_in)
	{
		View rootView = LayoutInflater.from(context_in).inflate(R.layout.fragment_entry_radiogroup, null);
		
		buildLayoutView_GenericEntryLayoutItems(context_in, rootView);
		
		// bind specific GUI objects to change events
		{
			final RadioGroup chooser = (RadioGroup)rootView.findViewById(R.id.radiogroup);
			// With a null tag the listener ignores check events, so selection changes made while
			// the view is being built do not write back to any object.
			chooser.setTag(null);
			chooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		        @Override
		        public void onCheckedChanged(RadioGroup group, int checkedId) {
		        	
		        	// the radiogroup is telling us that it changed its value
		        	
		            RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
		            // RadioGroup also fires when a button is unchecked or the check is cleared;
		            // only a button that is now checked counts as a selection.
		            if (checkedRadioButton != null && checkedRadioButton.isChecked())
		            {
		            	EntryObject_RadioGroup rg_obj_tag = ((EntryObject_RadioGroup)chooser.getTag());
		            	if (rg_obj_tag != null)
		            	{
		            		final boolean flag_value_changed = rg_obj_tag.set_selection(getRadioButtonLabelFromResourceId(chooser, checkedId), true);
		            		if (flag_value_changed)
		            		{
		            			rg_obj_tag.dataChangesFromUserGui((View)group.getTag(R.integer.tagKey_ListItemViewReference));
		            		}
		            	}
		            }
		        }
		    });
		}
		
		reScaleFontSizeByIdForRadioGroup(rootView, R.id.radiogroup);


		return rootView;
	}

	/**
	 * fillViewWithData
	 * 
	 * fill the gui with the data from the object (this gets called whenever the screen is painted or updated) 
	 */
	public void fillViewWithData(View rootView_in)
	{
		fillViewWithData_GenericEntryLayoutItems(rootView_in);
		
		RadioGroup rg = ((RadioGroup)rootView_in.findViewById(R.id.radiogroup));
		
		// clear the tag while rebuilding the buttons, then set it again
		rg.setTag(null);  // to prevent from firing all over the place
		addNewlineStringsToRadioGroup(rg, choices, selection, rootView_in);
		rg.setTag(this); // set our tag, for harvesting back what we need during our onCheckedChanged radio listener
		
		// put a rootview back-reference in there
		rg.setTag(R.integer.tagKey_ListItemViewReference, rootView_in);  // so we can refresh it
	}
	
	/**
	 * addNewlineStringsToRadioGroup
	 * 
	 * fills the radio group with one button per newline-separated choice, and checks the one matching default_choice_value
	 * 
	 */
	public void addNewlineStringsToRadioGroup(RadioGroup editor, String rawinput, String default_choice_value, View rootview_in)
	{
		RadioButton found_previous_button = null;
		
		editor.clearCheck();
		editor.removeAllViews();

		// An empty choices string still splits into one empty entry, giving a single blank button.
		String[] options = rawinput.split("\n");
		for (int n=0; n<options.length; n++)
		{
			RadioButton rb = new RadioButton(rootview_in.getContext());
			editor.addView(rb);

			String s = options[n].trim();
			
			// Ids are the choice indexes 0..n-1, so getRadioButtonLabelFromResourceId matches by
			// index; with duplicate labels the last match is the one that gets checked.
			rb.setId(n);
			rb.setText(s);

			if (s.equals(default_choice_value))
			{
				found_previous_button = rb;
			}
		}
		
		if (found_previous_button != null)
		{
			editor.check(found_previous_button.getId());
			found_previous_button.setSelected(true);
			found_previous_button.setChecked(true);
		}
	}
	
	/**
	 * get the label of the radio button with the given id, or "" if none
	 */
	public String getRadioButtonLabelFromResourceId(RadioGroup editor, int defaultviewid_in)
	{
		for (int n=0; n<editor.getChildCount(); n++)
		{
			RadioButton rb = (RadioButton)editor.getChildAt(n);
			
			if (rb.getId() == defaultviewid_in)
			{
				return rb.getText().toString();
			}
		}
		
		// An empty label is returned when no child has the id, for example after the buttons are
		// rebuilt.
		return "";
	}
	
	/**
	 * get_class_uniqueidstr
	 * 
	 * get the serializable string class identifier
	 */
	public String get_class_uniqueidstr()
	{
		return get_static_class_uniqueidstr();
	}

	static int class_uniqueviewid = -1;  // each sub-class has its own view id

	/**
	 * get_class_uniqueviewid
	 * 
	 * Get our class-level view id, that identifies the gui template
	 */
	public int get_class_uniqueviewid() { return class_uniqueviewid; }  

	/**
	 * set_class_uniqueviewid
	 * 
	 * Set our class-level view id
	 * 
	 * @param id_in - our new class-level view id
	 */
	public void set_class_uniqueviewid(int id_in) { class_uniqueviewid = id_in; }

	// static version, for when there is no object yet
	static String DEF_Class_UniqueIDStr_RadioGroup = "RadioGroup";
	static public String get_static_class_uniqueidstr()
	{
		return DEF_Class_UniqueIDStr_RadioGroup;
	}
	
}
