package com.quabevan.codybones;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Adapter of the entry list; each entry builds and fills its own row.
 */
public class EntryObjectArrayAdapter extends ArrayAdapter<EntryObject> {
    EntryManagerL emanager;

    public EntryObjectArrayAdapter(Context context, EntryObjectListA entrylist, EntryManagerL pemanager) {
        // Resource id 0 is enough because getView is overridden, so the ArrayAdapter never
        // inflates a layout itself.
        super(context, 0, entrylist);
        emanager = pemanager;
    }

    @Override
    public int getViewTypeCount() {
        // Every entry's view id must lie in 0..count-1, since the list keeps one recycle pool per
        // type.
        return emanager.getViewTypeCount_etype();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).get_viewidnumber();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntryObject eobj = getItem(position);
        View v = convertView;
        // A recycled view always has this entry's view type, so only a missing view needs
        // building.
        if (v == null)
            v = eobj.buildLayoutView(getContext());
        eobj.fillViewWithData(v);
        return v;
    }

    /**
     * Refreshes the row view the change came from and, with searchForAssociatedView, every other
     * visible row of the list showing the same entry (rows are tagged with their entry). Returns
     * whether any visible row was refreshed.
     */
    public boolean forceVisibleViewsRefreshDataForEntryObject(ListView listview, EntryObject eobj, View entry_parentview, boolean searchForAssociatedView) {
        boolean refreshed = false;
        if (entry_parentview != null) {
            eobj.updateViewWithData(entry_parentview, false);
            refreshed = true;
        }
        if (searchForAssociatedView) {
            for (int i = 0; i < listview.getChildCount(); i++) {
                View rowview = listview.getChildAt(i);
                // The source row was refreshed above; the tag is compared by identity.
                if (rowview == entry_parentview || rowview.getTag() != eobj)
                    continue;
                eobj.updateViewWithData(rowview, false);
                refreshed = true;
            }
        }
        return refreshed;
    }

    public void forceVisibleViewsRefreshDataForAllEntryObjects(ListView listview, boolean searchForAssociatedView) {
        // Without searchForAssociatedView no row is refreshed.
        if (!searchForAssociatedView)
            return;

        for (int i = 0; i < listview.getChildCount(); i++) {
            View rowview = listview.getChildAt(i);
            Object tag = rowview.getTag();
            // Rows that carry no entry tag are skipped.
            if (tag instanceof EntryObject)
                ((EntryObject) tag).updateViewWithData(rowview, false);
        }
    }
}
