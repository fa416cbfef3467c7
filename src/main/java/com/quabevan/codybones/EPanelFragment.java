package com.quabevan.codybones;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Panel showing one section's entries in a ListView, with an optional vertical section list beside
 * it. Lazy loading is driven by needsrefill and adaptersCreated, because child fragment views only
 * exist after the child transaction has run.
 */
public class EPanelFragment extends Fragment {

    /// members
    EntryManagerL emanager;
    EPageFragment pagefragment;
    EntryListFragment frag_entrylist;
    /**
     * Null exactly when the section style is "tabbar"; other code uses that null to tell which
     * mode is active.
     */
    VerticalSectionTabsFragment frag_verticalsec; // only created if top tabs are off

    EntryObjectArrayAdapter entryAdapter;
    SectionObjectArrayAdapter sectionAdapter;
  
    ListView entryListView, sectionListView;

    boolean readytoconnect;
    boolean adaptersCreated = false;

    SectionObject current_section = null;
    String currentsection_guidstr = ""; // for bundle; should be ok even if null

    /**
     * Set when an entry load was asked for before the adapters existed; runEntryUpdateIfPending
     * performs it later. currentSectionChanges clears it.
     */
    boolean needsrefill = true; //for lazy loading of data when fragment instance IS created.
    boolean pagerviewinvalid = false; //for lazy loading of data when fragment instance IS NOT created.

    /**
     * Backing list for entryAdapter. It is filled in place by emanager.fillEntryListFromSection
     * and is also used for the move index scans, so it must keep this same instance.
     */
    EntryObjectListA entryObjectList_visible = new EntryObjectListA();

    boolean isvisibletouserflag = false;

    //for factory
    public static EPanelFragment newInstance(EntryManagerL emanager, String guidstring, EPageFragment pagefrag) {
        EPanelFragment eframe = new EPanelFragment();
        eframe.set_currentsection_guidstr(guidstring);
        eframe.set_emanager(emanager);
        eframe.set_pagefragment(pagefrag);
        Bundle args = new Bundle();
        args.putString("currentsection_guidstring", guidstring);
        eframe.setArguments(args);
        return eframe;
    }

    public CodyBonesActivity get_activity() { return (CodyBonesActivity)getActivity(); }

    public void initialset_emanager_fromActivity() {
        CodyBonesMainActivityL activity = (CodyBonesMainActivityL)get_activity();
        EntryManagerL emanager = activity.get_emanagerl();
        set_emanager(emanager);
    }

    EntryManagerL get_emanager() { return emanager; }

    public void set_emanager(EntryManagerL emanager) { this.emanager = emanager; }

    public void set_pagefragment(EPageFragment pagefragment) { this.pagefragment = pagefragment;}

    public CodyBonesPreferenceHelperL get_prefhelperl() { return emanager.get_prefhelperl(); }

    public void set_adaptersCreated(boolean nadaptersCreated) { adaptersCreated = nadaptersCreated;}
    public boolean get_adaptersCreated() { return adaptersCreated; }

    public void set_needsentryupdate(boolean needsrefill)   {this.needsrefill = needsrefill;}
    public boolean get_needsentryupdate() { return needsrefill; }

    public boolean is_readyforview() { return get_adaptersCreated(); }
    public void set_currentsection_guidstr(String currentsection_guidstr) { this.currentsection_guidstr = currentsection_guidstr; }
    public String get_currentsection_guidstr() { return currentsection_guidstr; }

    public void set_isvisibletouserflag(boolean isvis) { isvisibletouserflag = isvis; }
    public boolean get_isvisibletouserflag() { return isvisibletouserflag; }

    public void set_pagerviewinvalid(boolean invalidflag) { pagerviewinvalid = invalidflag; }
    public boolean get_pagerviewinvalid() { return pagerviewinvalid; }

    public VerticalSectionTabsFragment get_frag_verticalsec() {return frag_verticalsec; } //WARNING: null if top tabs are on instead.

    //// comesToFront() -- MAJOR part of display update code.
    public void comesToFront() {
        EntryManager.logMessage("**** COMES TO FRONT **** " + "In comes to front in EPanelFragment with curselection = " + currentsection_guidstr);
        saveCurrentSectionInEManager();
        emanager.setSectionFlagClearOthers(current_section); // putting view in front
        forceRefreshView(false);

        tryRestorePreviousListviewPosition();
    }

    public void tryRestorePreviousListviewPosition() {
        if (entryListView!=null)
            emanager.restoreScrollPositionOfListviewForSectionTag(entryListView, currentsection_guidstr);
        else
            EntryManager.logMessage("SKIPPING restoreScrollPositionOfListviewForSectionTag since view is null for " + currentsection_guidstr);
    }

    @Override
    public  View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_epanel, container, false);

        set_pagerviewinvalid(false); //reset the invalid flag since a new view was created.

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        EntryManager.logMessage("STARTING ONSTART onStart " + currentsection_guidstr);
        if (!get_adaptersCreated()) createAdapters(); // make sure ready for view
        // In tabbar mode each page of the pager is a panel that loads its own entries here. With
        // the vertical section list there is one panel, which EPageFragmentL loads when it
        // restores the current section.
        if (frag_verticalsec == null) {
            runOrQueueEntryUpdate(); // only do this if we are handling it because we are showing top tabs....
        }
        scrollToCurrentSection();
        tryRestorePreviousListviewPosition();

        EntryManager.logMessage("ENDING ONSTART onStart " + currentsection_guidstr);

    }

    /**
     * Loads now if the adapters exist; otherwise it flags the load so runEntryUpdateIfPending can
     * do it later.
     */
    public void runOrQueueEntryUpdate() {
        EntryManager.logMessage("in runOrQueueEntryUpdate");
        if (this.is_readyforview()) {
            EntryManager.logMessage("Calling loadFromSectionByGuidstring 4 with " + currentsection_guidstr);
            loadFromSectionByGuidstring(currentsection_guidstr);
        }
        else set_needsentryupdate(true);
    }

    public void runEntryUpdateIfPending() {
        if (get_needsentryupdate()) {
            EntryManager.logMessage("Calling loadFromSectionByGuidstring 3");
            loadFromSectionByGuidstring(currentsection_guidstr);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        set_isvisibletouserflag(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialset_emanager_fromActivity(); //make sure this is done before building adapters etc. Else adapters and their memory arraylist's will be broken.

        //retrieve things from our arguments so that it can be positioned properly
        Bundle localargs = getArguments();
        if (localargs != null) {
            String secguidstr = localargs.getString("currentsection_guidstring");
            this.set_currentsection_guidstr(secguidstr);
        }
        if (currentsection_guidstr == null || currentsection_guidstr.equals("")) {
            this.set_currentsection_guidstr( emanager.get_currentSectionGuidstring());
        }

        buildChildViewFragments(getView());
    }

    public void saveCurrentSectionInEManager() {
        logd("IN saveCurrentSectionInEManager ----- Calling emanager to save page: " + currentsection_guidstr);
        emanager.set_currentSectionGuidstring(currentsection_guidstr);
    }

    /**
     * Uses replace with tags so that a panel reused while the children are still attached gets
     * them swapped, not doubled. The commit is asynchronous, so the child views are not ready
     * until later.
     */
    public void buildChildViewFragments(View panelView) {
        android.support.v4.app.FragmentManager localFragMan = this.getChildFragmentManager();
        FragmentTransaction ftrans = localFragMan.beginTransaction();

        //set up entry list view frag
        frag_entrylist = new EntryListFragment();
        ftrans.replace(R.id.entryList, frag_entrylist, "frag_entrylist"); //make sure to use "replace" on this one. IN case we need to re-use panel later and for some reason it had this already.

        //set up vertical sec if needed.
        if (!emanager.calc_sectionStyle().equals("tabbar")) { //tabbar requires that we don't show the vertical panel.
            frag_verticalsec = new VerticalSectionTabsFragment();
            ftrans.replace(R.id.sectionList, frag_verticalsec, "frag_verticalsec"); //replace handles in-use case too
        } else {
            // In tabbar mode the section list frame is hidden and no vertical fragment is created.
            FrameLayout sectionlistframe = (FrameLayout)panelView.findViewById(R.id.sectionList);
            sectionlistframe.setVisibility(View.GONE);

            frag_verticalsec = null;// we use this to detect this state.
        }


        ftrans.commit();
    }

    /**
     * Expects both child fragment views to exist; a missing view or ListView throws
     * AssertionError. The flag is set before the views are checked, so a failure still leaves it
     * true.
     */
    public void createAdapters() {

        Context ctx = emanager.get_context();

        frag_entrylist.setupDragDrop(emanager); //must be before the actual later display of stuff.
        frag_entrylist.set_panelFragment(this); //tell it it's parent so it can call back for lifecycle stuff if needed
        //link up adapters and listviews
        set_adaptersCreated(true); //CRUICAL FLAG !!

        View vent_tmp = frag_entrylist.getView();
        if (vent_tmp==null) throw new AssertionError("codybones Fatal error: frag_entrylist view was not found.");
        entryListView = (ListView)vent_tmp.findViewById(R.id.listView_entry);
        if (entryListView==null) throw new AssertionError("codybones Fatal error: frag_entrylist listview 'listView_entry' was not found.");
        entryAdapter = new EntryObjectArrayAdapter(ctx, entryObjectList_visible, this.emanager);
        if (entryListView!=null) entryListView.setAdapter(entryAdapter);

        if (frag_verticalsec!=null) {
            View vv = frag_verticalsec.getView();
            if (vv==null) throw new AssertionError("codybones Fatal error: frag_verticalsec listview 'sectionListView' was not found.");
            sectionListView = (ListView)vv.findViewById(R.id.listView_sec);
            if (sectionListView==null) throw new AssertionError("codybones Fatal error: sectionListView listview 'sectionListView' was not found.");
        }

        // The adapter wraps emanager's own visible section list, so changes emanager makes show up
        // after notifyDataSetChanged. It is created even when no section ListView exists, which
        // keeps findPositionOfSectionInListView from hitting null.
        sectionAdapter = new SectionObjectArrayAdapter(ctx, emanager.get_visibleSectionList(), this.emanager); //we use same arraylist here as in the emanager.
        if (sectionListView!=null) {
            sectionListView.setAdapter(sectionAdapter);
            sectionListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            sectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SectionObject sobj = (SectionObject)parent.getItemAtPosition(position);
                    triggerUserSelectsSection(sobj);
                }
            });
        }
    }

    /**
     * The guid is saved to emanager again only for a real section. For null, comesToFront has
     * already stored the empty guid.
     */
    public void triggerUserSelectsSection(SectionObject sobj) {
        EntryManager.logMessage("*********** In triggerUserSelectsSection.");

        currentSectionChanges(sobj);
        this.comesToFront(); // main way to set flags
        if (sobj==null) {
            return;
        }
        saveCurrentSectionInEManager();
    }

    public void loadFromSectionByGuidstring(String guid_str) {
        SectionObject sec1 = emanager.findSectionObjectByGuidstring(guid_str);
        currentSectionChanges(sec1);
    }


    /**
     * Matches by identity, not equals. Returns -1 when the section is not in the adapter.
     */
    public int findPositionOfSectionInListView(SectionObject sobj) {
        int cnt = sectionAdapter.getCount();
        for (int icur = 0; icur < cnt; icur++) {
            SectionObject sec1 = sectionAdapter.getItem(icur);
            if (sobj==sec1) return icur;
        }
        return -1;
    }

    public void scrollToCurrentSection() {
        if (sectionListView==null) return;
        SectionObject sobj = this.current_section;
        if (sobj==null) sobj = emanager.findSectionObjectByGuidstring(currentsection_guidstr);

        if (sobj==null) return;
        int iposition = this.findPositionOfSectionInListView(sobj);

        if (iposition==-1) return; //didn't find it / not our thing!

        sectionListView.setSelection(iposition);
    }


    /**
     * Returns null for any position outside 0..count-1 instead of throwing.
     */
    EntryObject get_EntryObjectInListViewByPosition(int position) {
        if (position>=entryAdapter.getCount()) return null;
        if (position<0) return null;
        return entryAdapter.getItem(position);
    }

    /**
     * A drop that crosses a virtual separator retags the item to that separator's section, even in
     * a non-user sort mode. A plain reorder in a non-user sort mode outside category mode is
     * refused with a dialog. The second dialog tells the user a retagged item moved section but
     * keeps its sorted order.
     */
    public void moveEntry(int oldPosition, int newPosition, int deltHint) {

        EntryObject eobj_item = get_EntryObjectInListViewByPosition(oldPosition);
        EntryObject eobj_target = get_EntryObjectInListViewByPosition(newPosition);

        //see if we can find a hidden section header that's separating old and new position and is a grouped mode, so we can handle drop onto section title like behavior when someone drops swiftly under a divider
        EntryObject eobj_fake_header = findVirtualSeparatorForMove(eobj_item, oldPosition,
                                                                   newPosition, deltHint);
        if (eobj_fake_header!=null) {
            moveEntryToVirtualSeparatorHeader(eobj_item, eobj_fake_header);
        }
        else {
            if ((get_prefhelperl().get_option_sortmode_isnonuser() && !emanager.get_incategorymode())) {
                String alertmsg = "In accordance with your current settings, items are being sorted (" + get_prefhelperl().get_option_sortmode() + ").\n\nYou cannot reorder items manually (via drag & drop) until you first switch to the 'User' sort mode in the application preferences.";
                emanager.showSimpleDialog("Can't move items in current sort mode", alertmsg);
                return;
            }
        }

        doMoveEntryInInternalArrayList(eobj_item, eobj_target, newPosition, deltHint);
        // eobj_target must be non-null here; a drop past the end would throw.
        logd("calling moveEntryInArrayList1 with eobj_target=" + eobj_target.get_displaylabel());
        emanager.moveEntryInArrayList(eobj_item, eobj_target, newPosition, deltHint, this.entryObjectList_visible);
        emanager.rebuildEntriesAndNotifyChangedPages("moveEntry");

        if ((get_prefhelperl().get_option_sortmode_isnonuser() && !emanager.get_incategorymode())) {
            String alertmsg = "In accordance with your current settings, items are being sorted (" + get_prefhelperl().get_option_sortmode() + ").\n\nYour item has been moved to the chosen section but you cannot control the order of items manually (via drag & drop) until you first switch to the 'User' sort mode in the application preferences.";
            emanager.showSimpleDialog("Can't reorder items in current sort mode", alertmsg);
        }
    }

    /// TODO: could be dealing with multiple levels of virtual headers in double paged search...
    ///  could clean up entry move / drop validation a bit..
    public EntryObject findVirtualSeparatorForMove(EntryObject eobj_item, int oldpos, int newpos, int deltHint) {

        logd("in findVirtualSeparatorForMove.");
        int eobj_prev_i = oldpos;
        int eobj_next_i = newpos;
        if (deltHint!=-1) ++eobj_next_i;
        int delt_dir = (eobj_prev_i < eobj_next_i ? 1 : -1);

        logd("in findVirtualSeparatorForMove moving from old = "
                             + Integer.toString(eobj_prev_i) + " to new position " + Integer.toString(
                eobj_next_i) + " with position delta = " + Integer.toString(
                delt_dir) + " and deltapos = " + Integer.toString(deltHint));
        EntryObject eobj_item_tocheck = null;
        int visiblecount = entryObjectList_visible.size();
        EntryObject eobj_fake_header = null;
        int eobj_end_i = (delt_dir==-1 ? eobj_next_i-1 : eobj_next_i); //since going backwards, must avoid endpoint.
        //start for loop to detect crossover...
        while (eobj_prev_i!=eobj_end_i) {
            if (eobj_prev_i<visiblecount && eobj_prev_i >= 0) {
                eobj_item_tocheck = entryObjectList_visible.get(eobj_prev_i);
                if (emanager.calc_isVirtualSeparator(eobj_item_tocheck)) {
                    eobj_fake_header = eobj_item_tocheck; //even though we don't know delt_dir yet.
                }
            }
            eobj_prev_i += delt_dir; // for loop update to get closer to end condition
        } // end while...
        if (eobj_fake_header != null)
            logd("in findVirtualSeparatorForMove crossed an object separator = " + eobj_fake_header.get_displaylabel());
        // When moving upward, the separator crossed belongs to the section below the drop point.
        // The method therefore returns the nearest separator at or above newpos-1, or null if none
        // exists.
        if (delt_dir==-1 && eobj_fake_header!=null) {
            logd("in findVirtualSeparatorForMove crossed an object separator going UPWARDS so finding next one..");
            EntryObject eobj_prev_header = null;
            if (eobj_next_i > 0) eobj_next_i = eobj_next_i -1;
            for (int icur=eobj_next_i; icur>=0; --icur) {
                eobj_item_tocheck = entryObjectList_visible.get(icur);
                if (emanager.calc_isVirtualSeparator(eobj_item_tocheck)) {
                    eobj_prev_header = eobj_item_tocheck;
                    break;
                }
            }
            if (eobj_prev_header != null)
                logd("in findVirtualSeparatorForMove crossed an object separator going UPWARDS so finding next one which is " + eobj_prev_header.get_displaylabel());
            return eobj_prev_header;
        }
        return eobj_fake_header;
    }


    /// TODO: could be dealing with multiple levels of virtual headers in double paged search.
    public void moveEntryToVirtualSeparatorHeader(EntryObject eobj_item, EntryObject eobj_hidden_separator) {

        String newtag = eobj_hidden_separator.get_tagstring_explicit();
        logd("moveEntryToVirtualSeparatorHeader forcing tag to " + newtag
                + " from sep " + eobj_hidden_separator.get_tagstring_explicit()
                + " aka " + eobj_hidden_separator.get_displaylabel());
        eobj_item.set_tagstring_explicit(newtag);
        eobj_item.updateTimestamp_Modified_Structure();
    }

    /**
     * Adjusts the target so it is a real, non-virtual entry before emanager does the move. A
     * virtual target with hint -1 becomes the nearest real item above, placed after it. With any
     * other hint, the target becomes the next item, placed before it. Remaining virtual or null
     * targets are skipped forward, then backward down to position 0.
     */
    public void doMoveEntryInInternalArrayList(EntryObject eobj_item, EntryObject eobj_target, int newposition, int deltHint) {
        logd("in doMoveEntryInInternalArrayList.");

        //first, check to see if target was a hidden separator header.
        if (eobj_target!=null&&eobj_target.get_isvirtual()) {
            logd("doMoveEntryInInternalArrayList does need fixedup with newposition="
                    + Integer.toString(newposition) + " with deltapos = " + Integer.toString(deltHint) + " targetobj = " + eobj_target.get_displaylabel());
            if (deltHint==-1) {
                // fix up target and deltHint so it should work with a new position geez that's a pain..
                int idx_tmp = newposition-1;
                EntryObject eobj_new_tmp = null;
                while (idx_tmp>=0) {
                    eobj_new_tmp = entryObjectList_visible.get(idx_tmp);
                    if (!emanager.calc_isVirtual(eobj_new_tmp)) break; // stop when not virtual
                    --idx_tmp;
                }
                if (eobj_new_tmp!=null) {
                    logd("in doMoveEntryInInternalArrayList moved up to previous real item to put it under: " + eobj_new_tmp.get_displaylabel());
                    eobj_target = eobj_new_tmp; // set new target. We should always get here..
                    deltHint = 1;
                }
            } else {
                ++newposition;
                eobj_target = this.get_EntryObjectInListViewByPosition(newposition);
                logd("doMoveEntryInInternalArrayList does need fixedup with new new position ="
                        + Integer.toString(newposition) + ".");
                deltHint=-1;
            }
        }

        // Running past the end leaves the target null, which the backward walk below then fixes.
        while (eobj_target!=null&&eobj_target.get_isvirtual()) {
            ++newposition;
            eobj_target = this.get_EntryObjectInListViewByPosition(newposition);
        }
        // walk back toward the beginning until a real item is found
        while (newposition>0 && (eobj_target==null || eobj_target.get_isvirtual())) {
            --newposition;
            eobj_target = this.get_EntryObjectInListViewByPosition(newposition);
        }


        logd("calling moveEntryInArrayList2 with eobj_target=" + eobj_target.get_displaylabel()
                + " and final newposition = " + Integer.toString(newposition) + ".");
        emanager.moveEntryInInternalArrayList(eobj_item, eobj_target, newposition, deltHint);
    }

    public void forceRefreshView(boolean doFullReloadData) {

        EntryManager.logMessage("In epanel forceRefreshView: " + Boolean.toString(doFullReloadData));
        ///TODO: Could probably lazy load this one.. OR should probably use a different button to fully reload rom a slow path
        if (doFullReloadData) {
            EntryManager.logMessage("Calling loadfromsectionbytagstring 2");
            loadFromSectionByGuidstring(currentsection_guidstr);
        } else if (entryAdapter!=null){
            EntryManager.logMessage("In epanel forceRefreshView calling notifydatasetchanged.");
            entryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the pending flag first so the refill below is not queued again. A null section gives
     * an empty guid but still refills the list through emanager.
     */
    public void currentSectionChanges(SectionObject sobj) {
        EntryManager.logMessage("In epanelfragment with currentSectionChanges starting1");
        set_needsentryupdate(false); // so that we don't trigger our own bounce messages...

        this.current_section = sobj;

        if (sobj==null) {
            EntryManager.logMessage("In epanelfragment with currentSectionChanges with sobj==null");
        }
        else
            EntryManager.logMessage("In epanelfragment with  sobj==" + sobj.get_displaylabel() + " with tags = " +  sobj.get_sectiontagstring());

        if (sobj==null) {
            set_currentsection_guidstr(""); // TODO: may hit a minor sync issue with emanager guidstring.
        } else {
            set_currentsection_guidstr(sobj.get_guidstring());
        }
        emanager.fillEntryListFromSection(this.current_section, this.entryObjectList_visible, true);

        forceRefreshView(false); // may not be needed here. better passed in the call above.

        if (sectionListView!=null) sectionAdapter.notifyDataSetChanged(); //optimization to avoid some checks and refresh ops..

        EntryManager.logMessage("In epanelfragment with currentSectionChanges ending1");
        EntryManager.logMessage("In epanelfragment with currentSectionChanges ending2");
    }

    // save view pixel position of current area into emanager..
    // may want to kick this out to timer or other less direct calling methods..
    public void notifyEmanagerOfScrollPosition(int position, int offset) {
        // Before the adapters exist, current_section may not be set yet, so nothing is recorded.
        if (!this.is_readyforview()) return; //early out, no data yet to store.
        emanager.notifyAboutSectionScrollPosition(current_section, position, offset);
    }

    public void logd(String msg) {
        if (emanager!=null)
            EntryManager.logMessage(msg);
        else
            EntryManager.logMessage(msg);
    }

    public boolean forceVisibleViewsRefreshDataForEntryObject(EntryObject eobj, View entry_parentview,
                                                              boolean searchForAssociatedView) {
        boolean worked1 = true;
        // Reports success when no adapter exists yet, since there are no views to refresh.
        if (entryAdapter!=null) worked1 = entryAdapter.forceVisibleViewsRefreshDataForEntryObject(entryListView, eobj, entry_parentview, searchForAssociatedView);
        return worked1;
    }

    public void forceVisibleViewsRefreshDataForAllEntryObjects(boolean searchForAssociatedView) {
        if (entryAdapter!=null) entryAdapter.forceVisibleViewsRefreshDataForAllEntryObjects(entryListView, 	searchForAssociatedView );
    }

    public EntryObjectArrayAdapter get_arrayAdapter() { return entryAdapter; }

}
