/*
 * Describes one TextView by resource id, keeps the last text given to it, and applies that text
 * and a font size either to a View hierarchy or to RemoteViews. The first constructor stores a
 * fixed size in dp, which the remote sizing path reads. The second builds a font sizer with a
 * typeface and sets a height proportion, both read by the in-view path.
 */
package com.quabevan.codybones;

import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

public class CbTextViewManagerItem {
    String name;
    int textViewResourceId;
    String text;
    int foregroundColor;
    float defaultFontSizeDp = 0.0f;
    boolean flagAutoSize = false;  // default don't auto size
    /**
     * Divisor of the screen height in the in-view path: a screen height of 1200 with proportion 4
     * gives a text box 300 high.
     */
    int heightProportion = 0;

    JrFontSizer fontsizer;

    public CbTextViewManagerItem(String name, int textViewResourceId, float defaultFontsize, boolean flagAutoSize) {
        this.name = name;
        this.textViewResourceId = textViewResourceId;
        this.defaultFontSizeDp = defaultFontsize;

        this.fontsizer = new JrFontSizer();

        this.flagAutoSize = flagAutoSize;
    }

    public CbTextViewManagerItem(String name, int textViewResourceId, String fontfacename, boolean fontfacebold, int heightProportion, boolean flagAutoSize) {
        this.name = name;
        this.textViewResourceId = textViewResourceId;

        this.fontsizer = new JrFontSizer(fontfacename, fontfacebold);

        this.flagAutoSize = flagAutoSize;
        this.heightProportion = heightProportion;
    }

    public String get_name() {
        return this.name;
    }

    public void setColor(int color) {
        this.foregroundColor = color;
    }

    public boolean get_flagAutoSize() {
        return this.flagAutoSize;
    }

    /**
     * The text is stored even with no widget, and a null widget counts as success; false means the
     * widget has no view with this id.
     */
    public boolean setText(String value, View widget) {
        this.text = value;
        if (widget == null) {
            return true;
        }
        TextView tv = ((TextView) widget.findViewById(this.textViewResourceId));
        if (tv != null) {
            tv.setText(this.text);
            return true;
        }

        return false;
    }

    /**
     * RemoteViews only record the call for later, so nothing can be missing here and the result is
     * true in every case.
     */
    public boolean setTextRemote(String value, RemoteViews views) {
        this.text = value;
        if (views == null) {
            return true;
        }
        views.setTextViewText(this.textViewResourceId, value);
        return true;
    }

    public void doAutoSizeTextView(View widget, float screenheight, float screensizefactor) {
        CbUtils.autoSizeText_TextView(widget, this.textViewResourceId, screenheight, screensizefactor, this.fontsizer, this.heightProportion);
    }

    /**
     * Sizes from the stored dp value scaled by the factor, without the font sizer.
     */
    public void doAutoSizeTextViewRemote(RemoteViews views, float screensizefactor) {
        CbUtils.scaleRemoteTextViewSize(views, this.textViewResourceId, this.defaultFontSizeDp, screensizefactor);
    }
}
