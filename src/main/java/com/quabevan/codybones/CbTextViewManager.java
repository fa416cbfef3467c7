/*
 * Keeps text view descriptors by name and forwards text changes and auto-sizing to them, on either
 * a live view tree or RemoteViews. Items are registered with addItem and later addressed by name.
 * The two autoSize methods visit every registered item but resize only those flagged for
 * auto-sizing.
 */
package com.quabevan.codybones;

import android.view.View;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

public class CbTextViewManager {
    /**
     * A second item with an existing name replaces the first, and as a HashMap it gives the
     * autoSize loops no fixed order.
     */
    Map<String, CbTextViewManagerItem> map = new HashMap<String, CbTextViewManagerItem>();

    public void addItem(CbTextViewManagerItem item) {
        map.put(item.get_name(), item);
    }
    public CbTextViewManagerItem lookupItem(String item_name) {
        return map.get(item_name);
    }

    /**
     * The name must be registered, since an unknown name gives a null item and a
     * NullPointerException here.
     */
    public boolean setItemText(String item_name, String text, View ancestorView) {
        return lookupItem(item_name).setText(text, ancestorView);
    }
    public boolean setItemTextRemote(String item_name, String text, RemoteViews views) {
        return lookupItem(item_name).setTextRemote(text, views);
    }

    /**
     * defaultfontsize reaches the item as its screen size factor, a multiplier on the size the
     * font sizer computes.
     */
    public void autoSizeAll(View widget, float screenheight, float defaultfontsize) {
        for (Map.Entry<String, CbTextViewManagerItem> entry : map.entrySet()) {
            CbTextViewManagerItem item = entry.getValue();

            if (item.get_flagAutoSize()) {
                item.doAutoSizeTextView(widget, screenheight, defaultfontsize);
            }
        }
    }

    public void autoSizeAllRemote(RemoteViews views, float defaultfontsize) {
        for (Map.Entry<String, CbTextViewManagerItem> entry : map.entrySet()) {
            CbTextViewManagerItem item = entry.getValue();

            if (item.get_flagAutoSize()) {
                item.doAutoSizeTextViewRemote(views, defaultfontsize);
            }
        }
    }
}
