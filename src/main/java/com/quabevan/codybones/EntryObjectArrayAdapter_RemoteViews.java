package com.quabevan.codybones;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * Widget version of the entry adapter: one RemoteViews row (or slide) per entry.
 */
public class EntryObjectArrayAdapter_RemoteViews extends EntryObjectArrayAdapter {

    public EntryObjectArrayAdapter_RemoteViews(Context context, EntryObjectListA entrylist, EntryManagerL pemanager) {
        super(context, entrylist, pemanager);
    }

    /**
     * Builds a fresh remote layout each time, since RemoteViews cannot be recycled. A slide also
     * shows its place in the list, e.g. "3 of 5", in its footer.
     */
    public RemoteViews getRemoteViewAt(int position, Context context) {
        EntryObject eobj = getItem(position);
        // The same flag picks both the layout and the footer, so the two always agree.
        boolean slidesmode = emanager.get_resources().getBoolean(R.bool.program_flag_use_widgetSlides);
        RemoteViews rv;
        if (slidesmode)
            rv = eobj.buildLayoutView_RemoteSlide(context);
        else
            rv = eobj.buildLayoutView_Remote(context);

        eobj.fillViewWithData_Remote(rv, false, true);

        if (slidesmode)
            rv.setTextViewText(R.id.textView_footer, String.format("%d of %d", position + 1, getCount()));
        return rv;
    }
}
