/*
 * Shows one entry as its own page. The factory puts the entry manager and the entry directly on
 * the new instance, and onCreateView asks that entry to build its slide layout and fill it with
 * data. The arguments bundle stays empty, so these fields are only set when the fragment is made
 * through newInstance.
 */
package com.quabevan.codybones;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ESlidePanelFragment extends Fragment {

    /// members
    EntryManagerL emanager;
    EntryObject eobj;

    //for factory
    public static ESlidePanelFragment newInstance(EntryManagerL emanager, EntryObject eobj) {
        ESlidePanelFragment eframe;
        eframe = new ESlidePanelFragment();
        eframe.set_emanager(emanager);
        eframe.set_eobj(eobj);

        Bundle args = new Bundle();
        eframe.setArguments(args);
        return eframe;
    }

    public CodyBonesActivity get_activity() { return (CodyBonesActivity)getActivity(); }

    EntryManagerL get_emanager() { return emanager; }
    public void set_emanager(EntryManagerL emanager) { this.emanager = emanager; }

    public CodyBonesPreferenceHelperL get_prefhelperl() { return emanager.get_prefhelperl(); }

    public void set_eobj(EntryObject eobj) {this.eobj = eobj;}

    @Override
    public  View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // With no entry there is nothing to build, so the fragment has no view.
        if (eobj==null) return null;
        EntryManager.logMessage("stest: In ESlidePanelFragment createView " + eobj.get_displaylabel());


        // Build the layout first, because fillViewWithData_Slide writes the entry's data into this
        // view.
        View v = eobj.buildLayoutView_Slide(this.getContext());

        eobj.fillViewWithData_Slide(v);

        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

}
