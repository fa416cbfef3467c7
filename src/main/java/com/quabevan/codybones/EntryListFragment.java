/*
 * Hosts the entry list and wires long-press drag-and-drop reordering into it. The view is inflated
 * in onCreateView, and setupDragDrop must run after that because it looks up the list inside
 * getView(). set_panelFragment must follow setupDragDrop because it forwards the panel to that
 * list. A long press on a draggable entry records its position in the drag listener and starts a
 * drag carrying that position as plain text. The listener then calls back into processDragStarted
 * and processDrop, and the drop goes to the panel's moveEntry.
 */
package com.quabevan.codybones;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class EntryListFragment extends Fragment
{

    DraggingListView entryListView;
    protected EntryManager emanager;
    EPanelFragment panelFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_entrylist,
                container,
                false); //attachToRoot
    }

    public void set_panelFragment(EPanelFragment ppanelFragment) {
        panelFragment = ppanelFragment;
        entryListView.set_panelFragment(panelFragment);
    }

    public boolean get_isvisibletouser() {
        // Relies on set_panelFragment having run; the drag listener uses this to ignore drags when
        // this list is not the visible one.
        return panelFragment.get_isvisibletouserflag();
    }

    public void setupDragDrop(EntryManager pemanager)
    {
        emanager = pemanager;
        entryListView = (DraggingListView) getView().findViewById(R.id.listView_entry);
        EntryListViewDragListener mDragListener = new EntryListViewDragListener(entryListView, this);
        entryListView.setOnDragListener(mDragListener);
        entryListView.setLongClickable(true);
        entryListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                EntryManager.logMessage("onListItemLONGClick id="+id+" pos = "+position);
                EntryObject eo = panelFragment.get_EntryObjectInListViewByPosition(position);
                if (eo != null) {
                    if (eo.calc_canBeDragDropded()) {
                        mDragListener.set_longClickPosition(position);
                        view.startDrag(ClipData.newPlainText("EntryObject_ListviewPosition", Integer.toString(position)),
                                new DragDropShadowBuilder(view, entryListView, mDragListener),
                                null,
                                0);
                    }
                }
                // Consumes every long press, even when no drag starts, so it is not also handled
                // as a normal click.
                return true;
            }
        });
    }

    public boolean processDrop(DragEvent event, int fromposition, int toposition, int deltaposition) {
        getView().playSoundEffect(SoundEffectConstants.CLICK);
        // Passes the list positions and the -1 or +1 half-of-item offset from the listener through
        // unchanged.
        panelFragment.moveEntry(fromposition, toposition, deltaposition);
        return true;
    }

    public boolean processDragStarted(DragEvent event) {
        ClipDescription clipdesc = event.getClipDescription();
        if (clipdesc != null) {
            // Accepts only drags whose clip holds plain text, which is what the long-press handler
            // sends.
            if (clipdesc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                return true;

            }
        }
        return false;
    }

}
