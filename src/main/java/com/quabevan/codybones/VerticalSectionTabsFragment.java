/*
 * Inflates the vertical section tabs layout as this fragment's view.
 */
package com.quabevan.codybones;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts the vertical section list (listView_sec) beside the entry list.
 */
public class VerticalSectionTabsFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.fragment_verticalsectiontabs,
                container,
                false); //attachToRoot
    }
}
