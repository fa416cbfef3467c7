package com.quabevan.codybones;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.SoundEffectConstants;
import android.view.View;

/**
 * Drives in-list reordering: tracks the source, hover and highlight positions and the floating
 * item's bounds, then reports the move on drop.
 */
class EntryListViewDragListener implements View.OnDragListener {
    DraggingListView entryListView;
    EntryListFragment entryListFragment;

    EntryListViewDragListener(DraggingListView pentryListView, EntryListFragment pentryListFragment){
        entryListView = pentryListView;
        entryListFragment = pentryListFragment;
    }

    /**
     * -1 means no drag began in this list; drag start then only accepts the drag and sets nothing
     * up.
     */
    int longClickPosition;
    protected int get_longClickPosition() {
        return longClickPosition;
    }

    protected void set_longClickPosition(int plongClickPosition) {
        longClickPosition = plongClickPosition;
    }

    EntryListFragment get_entryListFragment() {
        return entryListFragment;
    }

    // subclasses can override this to indicate if it matches the visible panel or not
    public boolean doesMatchVisibleListView(View view) {
        return get_entryListFragment().get_isvisibletouser();
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {

        /*
        In the case of a list view, the View passed to onDrag()
        is the list view, and not the list item view that was being
        touched. A list view is a view being displayed within
        other views. This can be handled in the
        following ways:

        Within ACTION_DRAG_STARTED,
        get the screen position as an x-y coordinate from the event's
        touch location with getX() and getY() .
        In ACTION_DRAG_ENTERED or ACTION_DRAG_LOCATION,
        get the screen position from the drag event.
        Convert the screen position to a position in the list view by
        using pointToPosition(int x, int y) . What you get next depends
        on the version of Android you're developing for:
        If you want your application to run on older versions of Android,
        the only index into the list view that you can get is
        one that's relative to the set of currently visible items. Add the
        index to the position of the first visible list item, and you get
        the position of the item in the list view, which you can
        use to allow the user to rearrange list items.
        If you're running on API 11 or later, you can get the index
        into the list view of the last item touched by the user with
        pointToPosition(int x, int y) . The list view uses an
        absolute index, so you don't have to do any additional calculations.
        */

        // if the DragEvent originated from another ListView, ignore it
        if (!doesMatchVisibleListView(view)) {
            return true;
        }

        boolean retval = false;

        switch (event.getAction()) {

            case DragEvent.ACTION_DRAG_STARTED:
                if (get_longClickPosition() != -1) {
                    set_dragSourcePosition(view, get_longClickPosition());
                    updateDropIndicatorPosition(view, get_longClickPosition(), null);
                    entryListView.set_CellIsMobile(true);
                    doStartDisplaySouceItemView(view);
                    // play a sound . . .
                    view.playSoundEffect(SoundEffectConstants.CLICK);
                    // accepted unless the event's clip description rules it out (text/plain)
                    retval = processDragStarted(event);
                }
                else
                {
                    // Returns true so this view keeps getting the drag events even without a local
                    // source.
                    retval = true;
                }
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                // Entering doesn't start anything visible yet; both start hooks are empty.
                doStartMovingItemByPosition(get_longClickPosition(), view);
                retval = false;
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                // Can be -1 between items; the highlight and indicator code then clear.
                int curpos = getItemPositionByEvent(view, event);
                set_lastLocationPosition(curpos);
                doHighlightAtPosition(curpos, view);
                // Stores the raw touch point; get_shadowbox_rect subtracts the grab offset.
                set_shadowbox_pos((int) event.getX(), (int)event.getY());
                updateDropIndicatorPosition(view, curpos, event);
                // the hover cell is drawn by the list view itself
                entryListView.set_HoverCellCurrentBounds(get_shadowbox_rect());
                entryListView.set_CellIsMobile(true);
                // Scrolling is reset on every move so handleMobileCellScroll decides it again from
                // the new bounds.
                entryListView.set_IsMobileScrolling(false);
                entryListView.handleMobileCellScroll();
                retval = false;
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                // Result is unused; only the unhighlight and indicator clearing matter here.
                getItemPositionByEvent(view, event);
                doUnhighlightAtLastPosition(view);
                updateDropIndicatorPositionClear();
                retval = true;
                break;

            case DragEvent.ACTION_DROP:
                // The drop is ending. So handle end-related stuff
                int droppos = getItemPositionByEvent(view, event);
                doUnhighlightAtLastPosition(view);
                doFinishDisplaySouceItemView(view);

                int deltapos = calc_deltaposFromEvent(view, event);
                // A drop on the source item is not a move.
                if (droppos != -1 && droppos != get_longClickPosition()) {
                    retval = processDrop(event, get_longClickPosition(), droppos, deltapos);
                }
                break;

            // when the drag event is ended, clear the highlight
            // and the drag state of the list
            case DragEvent.ACTION_DRAG_ENDED:
                doUnhighlightAtLastPosition(view);
                doFinishDisplaySouceItemView(view);
                // Always runs on drag end, whether or not a drop happened, so the list stops
                // showing a moving cell.
                entryListView.touchEventsCancelled();
                retval = true;
                break;

            default:
                retval = true;
                break;
        }

        return retval;
    }

    //===============================================
    int shadowbox_offsetx;
    int shadowbox_offsety;
    int shadowbox_width;
    int shadowbox_height;
    int shadowbox_left;
    int shadowbox_top;

    public void set_shadowbox_offset(int px, int py) {
        shadowbox_offsetx = px;
        shadowbox_offsety = py;
    }

    public void set_shadowbox_size(int pw, int ph) {
        shadowbox_width = pw;
        shadowbox_height = ph;
    }

    public void set_shadowbox_pos(int px, int py) {
        shadowbox_left = px;
        shadowbox_top = py;
    }

    /**
     * Example: touch (100,200), offset (10,20), size 300x50 gives the rect (90,180)-(390,230).
     */
    public Rect get_shadowbox_rect() {
        Rect r = new Rect();
        int pleft = shadowbox_left - shadowbox_offsetx;
        int ptop = shadowbox_top - shadowbox_offsety;
        r.set(pleft,ptop, pleft+shadowbox_width, ptop+shadowbox_height);
        return r;
    }


    //===============================================
    int lastLocationPosition;

    public void set_lastLocationPosition(int ppos) {
        lastLocationPosition = ppos;
    }

    //===============================================
    int dragSourcePosition;

    public void set_dragSourcePosition(View layout, int ppos) {
        dragSourcePosition = ppos;
        // Only visible items have child views; if the source is scrolled off, the shadow keeps its
        // previous size.
        View currentView = getItemViewByPosition(layout, ppos);
        if (currentView != null) {
            set_shadowbox_size(currentView.getWidth(), currentView.getHeight());
        }
    }

    //===============================================
    int lastHighlightedPosition;

    public void set_lastHighlightedPosition(int ppos) {
        lastHighlightedPosition = ppos;
    }

    public void clear_lastHighlightedPosition() {
        lastHighlightedPosition = -1;
    }


    public void doStartDisplaySouceItemView(View aview) {
        doStartMovingItemByPosition(get_longClickPosition(), aview);
    }

    public void doStartMovingItemByPosition(int pos, View aview) {
        // intentionally empty; the DraggingListView draws the item being dragged
    }

    public void doFinishDisplaySouceItemView(View aview) {
        // intentionally empty; the DraggingListView draws the item being dragged
    }

    //===============================================
    public void doHighlightAtPosition(int pos, View v) {
        // Moving to a new item clears the old highlight first.
        if (pos != lastHighlightedPosition) {
            if (lastHighlightedPosition != -1) {
                doUnhighlightAtLastPosition(v);
                clear_lastHighlightedPosition();
            }
        }
        // The source is never highlighted, since it shows as the dragged shadow.
        if (pos != dragSourcePosition) { // we don't highlight this view, since it is starting to just be a shadow dragged from its original position
            // Only the view lookup is made; no highlight colour is set here.
            getItemViewByPosition(v, pos);
            set_lastHighlightedPosition(pos);
        }
        else {
            clear_lastHighlightedPosition();
        }
    }

    public void doUnhighlightAtLastPosition(View aview) {
        if (lastHighlightedPosition != -1) {
            View v = getItemViewByPosition(aview, lastHighlightedPosition);
            if (v != null) {
                // A colour of 0 is fully transparent, which clears any background colour.
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        clear_lastHighlightedPosition();
    }

    //===============================================
    public int getItemPositionByEvent(View v, DragEvent event) {
        int pos = entryListView.pointToPosition((int) event.getX(), (int) event.getY());
        // pointToPosition uses -1 (INVALID_POSITION) when no item is under the point; that value
        // is passed through.
        if (pos == -1) { // the pointToPosition returns -1 when no item is under the point
            pos = -1;
        }
        return pos;
    }

    public View getItemViewByEvent(View v, DragEvent event) {
        int pos = getItemPositionByEvent(v, event);
        return getItemViewByPosition(v, pos);
    }

    public View getItemViewByPosition(View v, int pos) {
        // Converts the adapter position to a child index; it returns null when the item isn't
        // visible, including for -1.
        return entryListView.getChildAt(pos - entryListView.getFirstVisiblePosition());
    }

    //===============================================
    public int calc_deltaposFromEvent(View aview, DragEvent event) {
        View currentview = getItemViewByEvent(aview, event);
        if (currentview == null) {
            return 0;
        }
        // see if we are on the top or bottom half of the item we are over
        // calc on the point where its half way *between* items (since thats
        // where we would want the insertion point to happen)
        //
        if ((int)event.getY() < (int)(currentview.getY() + currentview.getHeight() - (currentview.getHeight()/2 ))) {
            return -1;
        }
        else {
            return +1;
        }
    }

    //===============================================
    protected void updateDropIndicatorPosition(View v, int position, DragEvent event){
        // if we're in a valid range we should set the dropindicatorpos
        // otherwise clear it...

        View currentView = getItemViewByPosition(v, position);

        if (position == -1 || currentView == null) {
            updateDropIndicatorPositionClear();
            return;
        }

        // figure out if were over top or bottom half of currentView
        // and we should only use the snaptodropindicator logic when the item
        // isnt dragging onto itself...
        int ypos;
        // With no event (drag start) or over the source item, the indicator sits at the item's
        // middle rather than snapping to an edge.
        if (event == null || position == get_longClickPosition()){
            ypos = (int) (currentView.getY() + (currentView.getHeight() / 2));
        }
        else {
            // Same halfway cutoff as calc_deltaposFromEvent, so the indicator matches where the
            // drop will insert.
            int cutoff = (int) (currentView.getY() + currentView.getHeight() - (currentView.getHeight()/2));
            int eventpos = (int)event.getY();
            if (eventpos < cutoff) {
                ypos = (int) currentView.getY();
            }
            else {
                ypos = (int) (currentView.getY() + currentView.getHeight());
            }
        }

        entryListView.setDropIndicatorPosition(0, ypos);
    }

    protected void updateDropIndicatorPositionClear() {
        entryListView.clearDropIndicatorPosition();
    }

    //===============================================
    private boolean processDrop(DragEvent event, int fromposition, int toposition, int deltaposition) {
        return get_entryListFragment().processDrop(event, fromposition, toposition, deltaposition);
    }

    private boolean processDragStarted(DragEvent event) {
        return get_entryListFragment().processDragStarted(event);
    }

}
