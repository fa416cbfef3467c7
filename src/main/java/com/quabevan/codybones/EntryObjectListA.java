package com.quabevan.codybones;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A list of entry objects that can sort itself by a sort mode, find an entry by guid and shuffle.
 */
public class EntryObjectListA extends ArrayList<EntryObject> {

    /**
     * An app's custom comparator for the mode wins; built in are "showIndex" (the random order
     * indexes) and "alpha" (display label); any other mode keeps the current order.
     * Deleted entries sort first in the built in modes.
     */
    public void doSort(String sortmode, final EntryManagerL em) {
        Comparator<EntryObject> comparator = em.getCustomSortComparator(sortmode);
        if (comparator == null) {
            if (sortmode.equals("showIndex")) {
                comparator = new Comparator<EntryObject>() {
                    public int compare(EntryObject a, EntryObject b) {
                        int prelim = em.prelimComparatorCheck(a, b);
                        // 2 means the preliminary check could not order the pair, so this mode's
                        // own key decides.
                        if (prelim != 2)
                            return prelim;
                        // Long.compare avoids the overflow that subtracting two longs could give.
                        return Long.compare(a.get_showIndex(), b.get_showIndex());
                    }
                };
            } else if (sortmode.equals("alpha")) {
                comparator = new Comparator<EntryObject>() {
                    public int compare(EntryObject a, EntryObject b) {
                        int prelim = em.prelimComparatorCheck(a, b);
                        if (prelim != 2)
                            return prelim;
                        // compareTo is case-sensitive and orders by character code.
                        return a.get_alphaSortText().compareTo(b.get_alphaSortText());
                    }
                };
            } else {
                return;
            }
        }
        // Collections.sort is stable, so entries that compare equal keep their previous order.
        Collections.sort(this, comparator);
    }

    // position of the entry with this guid, or -1
    public int findPosByGuidstr(String guidstr) {
        for (int i = 0; i < size(); i++) {
            // The first match wins if guids repeat.
            if (get(i).get_guidstring().equals(guidstr))
                return i;
        }
        return -1;
    }

    public void randomShuffle() {
        Collections.shuffle(this);
    }

}
