package com.quabevan.codybones;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Entry ListView for drag-to-reorder, drawing the dragged item and the drop indicator itself.
 */
public class DraggingListView extends ListView {

    /**
     * Marker sizes are raw pixels, not scaled to screen density.
     */
    static final int DEF_DropIndicatorWidth = 10;
    static final int DEF_DropIndicatorHeight = 16;
    static final int DEF_DropIndicatorColor = 0xFF33B5E5;
    /**
     * Pixels per scroll step; with a step every 50 ms that is about 300 pixels a second.
     */
    static final int DEF_SmoothScrollAmountAtEdge = 15;
    /**
     * Milliseconds until a held edge position is checked again.
     */
    static final int DEF_ScrollRecheckDelay = 50;

    EPanelFragment panelFragment;

    boolean cellIsMobile = false;
    boolean isMobileScrolling = false;
    BitmapDrawable hoverCell;
    Rect hoverCellCurrentBounds = new Rect();

    Bitmap dropIndicatorBmp;
    int dropIndicatorX = 0;
    int dropIndicatorY = -1; // -1 means no indicator

    // scrolling by drag events only happens while the finger moves, so a held edge position is
    // checked again after a short delay
    Runnable scrollRecheck = new Runnable() {
        public void run() {
            if (cellIsMobile && isMobileScrolling)
                handleMobileCellScroll();
        }
    };

    // also remembers finished scroll positions for the panel and passes item taps to the entries
    public DraggingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dropIndicatorBmp = createBitmapForDropIndicator(this);

        setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // only a finished scroll is remembered; layout passes also report scrolls
                if (scrollState == SCROLL_STATE_IDLE)
                    notifyPanelOfScrollPosition();
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every adapter item must be an EntryObject, or this cast throws.
                EntryObject eobj = (EntryObject) getItemAtPosition(position);
                eobj.triggerShortClickFromListView(view);
            }
        });
    }

    public void set_panelFragment(EPanelFragment ppanelFragment) {
        panelFragment = ppanelFragment;
    }

    void notifyPanelOfScrollPosition() {
        if (panelFragment == null)
            return;
        View firstview = getChildAt(0);
        // Offset of the first row from the top padding, negative when it is partly scrolled off: a
        // top of -30 with padding 8 gives -38. With no rows it is 0.
        int offset = (firstview == null) ? 0 : firstview.getTop() - getPaddingTop();
        panelFragment.notifyEmanagerOfScrollPosition(getFirstVisiblePosition(), offset);
    }

    /**
     * The marker is a small right-pointing triangle of a fixed size, so a caller can reserve room
     * for it before any list view exists; the view is not needed to make it.
     */
    public static Bitmap createBitmapForDropIndicator(View v) {
        Bitmap bmp = Bitmap.createBitmap(DEF_DropIndicatorWidth, DEF_DropIndicatorHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(DEF_DropIndicatorColor);
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(0, 0);
        // The tip sits at mid-height, (10, 8) in the 10 by 16 bitmap.
        path.lineTo(DEF_DropIndicatorWidth, DEF_DropIndicatorHeight / 2);
        path.lineTo(0, DEF_DropIndicatorHeight);
        path.close();
        canvas.drawPath(path, paint);
        return bmp;
    }

    // the image of the dragged item, made by DragDropShadowBuilder when the drag starts
    public void set_HoverCell(Bitmap bmp) {
        hoverCell = new BitmapDrawable(getResources(), bmp);
    }

    public void set_CellIsMobile(boolean val) {
        cellIsMobile = val;
        invalidate();
    }

    public void set_HoverCellCurrentBounds(Rect r) {
        hoverCellCurrentBounds.set(r);
        invalidate();
    }

    public void set_IsMobileScrolling(boolean val) {
        isMobileScrolling = val;
    }

    /**
     * Scrolls a step when the hover cell touches the top edge (and the list is not at its start)
     * or the bottom edge (and the list is not at its end).
     */
    public void handleMobileCellScroll() {
        // All three are in the list's own scroll units and are only compared with each other.
        int offset = computeVerticalScrollOffset();
        int extent = computeVerticalScrollExtent();
        int range = computeVerticalScrollRange();

        // Cleared first, so it stays false unless a step is taken on this call.
        isMobileScrolling = false;
        if (hoverCellCurrentBounds.top <= 0 && offset > 0) {
            smoothScrollBy(-DEF_SmoothScrollAmountAtEdge, 0);
            isMobileScrolling = true;
        } else if (hoverCellCurrentBounds.bottom >= getHeight() && (offset + extent) < range) {
            smoothScrollBy(DEF_SmoothScrollAmountAtEdge, 0);
            isMobileScrolling = true;
        }

        // Removing before posting keeps at most one recheck pending, however often drag events
        // call this.
        removeCallbacks(scrollRecheck);
        if (isMobileScrolling)
            postDelayed(scrollRecheck, DEF_ScrollRecheckDelay);
    }

    public void setDropIndicatorPosition(int x, int y) {
        dropIndicatorX = x;
        dropIndicatorY = y;
        invalidate();
    }

    public void clearDropIndicatorPosition() {
        dropIndicatorY = -1;
        invalidate();
    }

    // the drag is over: no hover cell, no scrolling, no indicator
    public void touchEventsCancelled() {
        cellIsMobile = false;
        isMobileScrolling = false;
        removeCallbacks(scrollRecheck);
        // Dropping the image keeps an old drag from being drawn if the cell is marked mobile
        // before the next image arrives.
        hoverCell = null;
        clearDropIndicatorPosition();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so the marker and hover cell sit on top of them.
        super.dispatchDraw(canvas);
        if (dropIndicatorY >= 0) {
            // Centred on y: the 16 pixel marker at y 100 spans 92 to 108.
            canvas.drawBitmap(dropIndicatorBmp, dropIndicatorX, dropIndicatorY - dropIndicatorBmp.getHeight() / 2, null);
        }
        if (cellIsMobile && hoverCell != null) {
            hoverCell.setBounds(hoverCellCurrentBounds);
            hoverCell.draw(canvas);
        }
    }
}
