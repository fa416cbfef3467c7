package com.quabevan.codybones;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

/**
 * Drag shadow for reordering entries; it hands the dragged row's image to the DraggingListView.
 */
public class DragDropShadowBuilder extends View.DragShadowBuilder {

    public DragDropShadowBuilder(View v, DraggingListView listview, EntryListViewDragListener draglistener) {
        super(v);
        // The row must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        listview.set_HoverCell(bmp);
        // Half the row's size, so a 400 by 80 row gives an offset of (200, 40).
        draglistener.set_shadowbox_offset(v.getWidth() / 2, v.getHeight() / 2);
    }

    // the smallest shadow the platform accepts; nothing is drawn into it
    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        outShadowSize.set(1, 1);
        outShadowTouchPoint.set(0, 0);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
    }
}
