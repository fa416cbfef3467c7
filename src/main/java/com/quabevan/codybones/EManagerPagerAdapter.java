/*
 * Serves one EPanelFragment page per visible section of an EntryManagerL, taking count, titles and
 * section guids from the manager by position. Selecting a page brings its panel to the front. The
 * refresh methods walk only the pages the base class has registered, that is the ones currently
 * made, and getItemPosition drops every page on a data change so they are rebuilt for the new
 * section list.
 */
package com.quabevan.codybones;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pager over the visible sections in "tabbar" style, one EPanelFragment page per section.
 */
public class EManagerPagerAdapter extends SmartFragmentStatePagerAdapter {
    /**
     * Shared by every page; all positions are looked up in its visible-section list.
     */
    EntryManagerL emanager;
    EPageFragmentL pagefragment;

    public EManagerPagerAdapter(FragmentManager fm, EntryManagerL arg_emanager, ViewPager argviewpager, EPageFragmentL arg_pagefragment) {
        super(fm, argviewpager);
        emanager = arg_emanager;
        pagefragment = arg_pagefragment;

        // Registered here so a swipe, not only a rebuild, makes the new page's section the current
        // one.
        argviewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onSectionPageSelected(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
    }

    @Override
    public Fragment getItem(int position) {
        EntryManager.logMessage("In EManagerPagerAdapter get item " + Integer.toString(position));
        // The page is bound to the guid at its position when made; walkAndRefreshLoadedViewPages
        // rebinds it later.
        return EPanelFragment.newInstance(emanager, emanager.get_visibleSectionGuidstring(position), pagefragment);
    }

    @Override
    public int getCount() {
        return emanager.get_visibleSectionCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return emanager.get_visibleSectionTabLabel(position);
    }

    /**
     * Sections come and go with every rebuild, so all pages are made again after a data change.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The selected page, if already made, comes to the front, and so its section becomes the current one.
     */
    public void onSectionPageSelected(int position) {
        Fragment fragment = getRegisteredFragment(position);
        if (fragment != null)
            comesToFront(fragment, position);
    }

    @Override
    public void comesToFront(Fragment fragment, int position) {
        ((EPanelFragment) fragment).comesToFront();
    }

    // each loaded page shows the section now at its position again
    public void walkAndRefreshLoadedViewPages() {
        // Example: with pages 2 and 3 loaded and a section inserted before them, page 2 gets the
        // guid now at position 2 and redraws, and page 3 likewise.
        for (int i = 0; i < registeredFragments.size(); i++) {
            int position = registeredFragments.keyAt(i);
            EPanelFragment panel = (EPanelFragment) registeredFragments.valueAt(i);
            panel.set_currentsection_guidstr(emanager.get_visibleSectionGuidstring(position));
            panel.forceRefreshView(true);
        }
    }

    /**
     * Asks every loaded page without stopping at the first hit, so an entry shown on several pages
     * is redrawn on all; true if any page refreshed it.
     */
    public boolean forceVisibleViewsRefreshDataForEntryObject(EntryObject eobj, View passedView) {
        boolean refreshed = false;
        for (int i = 0; i < registeredFragments.size(); i++) {
            EPanelFragment panel = (EPanelFragment) registeredFragments.valueAt(i);
            if (panel.forceVisibleViewsRefreshDataForEntryObject(eobj, passedView, true))
                refreshed = true;
        }
        return refreshed;
    }

    public void forceVisibleViewsRefreshDataForAllEntryObjects() {
        for (int i = 0; i < registeredFragments.size(); i++) {
            EPanelFragment panel = (EPanelFragment) registeredFragments.valueAt(i);
            panel.forceVisibleViewsRefreshDataForAllEntryObjects(true);
        }
    }
}
