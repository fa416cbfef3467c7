/*
 * Feeds a list view with the given section objects and leaves each row's view to the entry
 * manager, which builds it from the section at that position.
 */
package com.quabevan.codybones;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Adapter of the vertical section list over the entry manager's visible sections.
 */
public class SectionObjectArrayAdapter extends ArrayAdapter<SectionObject> {
    EntryManagerL emanager;

    public SectionObjectArrayAdapter(Context context, ArrayList<SectionObject> sectionlist, EntryManagerL pemanager) {
        // The layout resource is 0 because getView below builds every row itself instead of using
        // ArrayAdapter's own inflation.
        super(context, 0, sectionlist);
        emanager = pemanager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return emanager.getViewFromSection(getItem(position), getContext(), convertView, parent);
    }
}
