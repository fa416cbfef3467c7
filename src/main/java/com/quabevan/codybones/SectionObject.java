package com.quabevan.codybones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * One section (tab) built from a category, with the entries placed in it by a section build.
 */
public class SectionObject {

    EntryManagerL emanager;
    String displaylabel = "";
    String sectiontagstring = "";
    String guidstring = "";
    /**
     * Only set here; this class itself never reads it.
     */
    boolean isAutoSection = false;
    /**
     * Read only by FillViewWithData, to mark the selected section's row.
     */
    boolean is_selected = false;

    /**
     * The rows shown for this section, in order; besides entries it may hold virtual rows
     * (separators, the info text header), which entrycount leaves out.
     */
    EntryObjectListA containedentrycache = new EntryObjectListA();
    /**
     * Kept apart from the list size, because the list also holds virtual rows. Both are reset
     * together in clearSectionContainments.
     */
    int entrycount = 0;

    public SectionObject(EntryManagerL emanager_in) {
        emanager = emanager_in;
    }

    public void set_displaylabel(String displaylabel_in) { displaylabel = displaylabel_in; }
    public String get_displaylabel() { return displaylabel; }

    public void set_sectiontagstring(String sectiontagstring_in) { sectiontagstring = sectiontagstring_in; }
    public String get_sectiontagstring() { return sectiontagstring; }

    public void set_guidstring(String guidstring_in) { guidstring = guidstring_in; }
    public String get_guidstring() { return guidstring; }

    public void set_isAutoSection(boolean isAutoSection_in) { isAutoSection = isAutoSection_in; }

    public void set_is_selected(boolean is_selected_in) { is_selected = is_selected_in; }

    public String generateTabLabel() {
        return displaylabel;
    }

    public EntryObjectListA get_containedentrycache() { return containedentrycache; }

    // entries only, without separators and headers
    public int get_entrycount() { return entrycount; }

    // every row held, separators and headers included
    public int get_containcount() { return containedentrycache.size(); }

    /**
     * Counts rows, not entries: a section holding only its info text header is not empty.
     */
    public boolean is_empty() { return containedentrycache.isEmpty(); }

    public void clearSectionContainments() {
        containedentrycache.clear();
        entrycount = 0;
    }

    /**
     * Returns whether the object was added. With countasentry a non-virtual object counts toward
     * the entry count; with skipifpresent an object already held is not added twice (an entry whose
     * tags match the section more than once); with atfront it goes to the top.
     */
    public boolean add_ContainedEntryObject(EntryObject eobj, boolean countasentry, boolean skipifpresent, boolean atfront) {
        // A linear search of the list, so duplicate checks grow with the section size.
        if (skipifpresent && containedentrycache.contains(eobj))
            return false;

        if (atfront)
            containedentrycache.add(0, eobj);
        else
            containedentrycache.add(eobj);

        // A header added with countasentry false is never counted. A virtual row is not counted
        // even with countasentry true.
        if (countasentry && !eobj.get_isvirtual())
            entrycount++;
        return true;
    }

    /**
     * When this section's category has an info text, a virtual separator row showing that text
     * goes to the top. It runs after sorting, so it stays first.
     */
    public void add_infotextheader() {
        EntryObject_Category eobj_cat = emanager.findEntryCategoryObjectByTagDirectSearch(sectiontagstring);
        if (eobj_cat == null || eobj_cat.get_infotext().equals(""))
            return;

        // The cast expects the separator entry type to build an EntryObject_SectionStarter.
        EntryObject_SectionStarter header = (EntryObject_SectionStarter) emanager.findEntryTypeObjectByTypeIdStr(emanager.get_separator_entrytypename()).makeNewEntryObject(emanager);
        header.set_is_virtual(true);
        header.set_displaylabel(eobj_cat.get_infotext());
        header.set_tagstring_explicit(sectiontagstring);
        header.set_guidstring(guidstring);
        // Marked first, so it is drawn without the gap above it.
        header.set_isfirst(true);

        // Goes to the top and does not count as an entry.
        add_ContainedEntryObject(header, false, false, true);
    }

    public void doSort(String sortmode) {
        containedentrycache.doSort(sortmode, emanager);
    }

    /**
     * In the All section an entry sits below the separator of the section it came from; that
     * section's guid is returned. "" means the entry belongs to this section itself. The position
     * is checked against the entry, since a caller's list may leave the separators out.
     */
    public String findTrueSectionGuidstrContainingEntryObject(EntryObject eobj, int position) {
        int i = position;
        // For example, a caller passes position 5 from a list without separators, but the entry
        // sits at 7 here. The index is then looked up. An entry not held gives -1, the loop is
        // skipped, and "" is returned.
        if (i < 0 || i >= containedentrycache.size() || containedentrycache.get(i) != eobj)
            i = containedentrycache.indexOf(eobj);

        // The search starts at the entry's own row and goes upward; the nearest virtual separator
        // above it wins.
        for (; i >= 0; i--) {
            EntryObject eobj_above = containedentrycache.get(i);
            if (emanager.calc_isVirtualSeparator(eobj_above))
                return eobj_above.get_guidstring();
        }
        return "";
    }

    // the label is scaled once here, since scaling multiplies the current size
    public View buildLayoutView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_section, null);
        emanager.reScaleFontSizeByIdForTextView(v, R.id.textView_sectionlabel);
        return v;
    }

    // label, entry count, and the activated state for the selected section
    public void FillViewWithData(View v) {
        TextView tv_label = (TextView) v.findViewById(R.id.textView_sectionlabel);
        tv_label.setText(displaylabel);
        TextView tv_count = (TextView) v.findViewById(R.id.textView_sectioncount);
        // Shows entries only; separators and the info text header are left out of the number.
        tv_count.setText(Integer.toString(entrycount));
        v.setActivated(is_selected);
    }
}
