/*
 * Feeds a ViewPager with one fragment per entry of the current section, optionally followed by one
 * extra end page. fillFromEmanager loads and sorts the entry list, and getCount and getItem map
 * pager positions onto it; when the end page is enabled, the position equal to the list size is
 * the end page. Page selection, through the listener added in the constructor, sets the footer
 * text, records the shown entry's guid with the entry manager and may show a hint. Because
 * getItemPosition returns POSITION_NONE for every item, doRefresh makes the pager rebuild all
 * pages from the current list.
 */
package com.quabevan.codybones;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

public class ESlidePanelPagerAdapter extends SmartFragmentStatePagerAdapter {
    EntryObjectListA slideShowEntryList;
    EntryObject_SlideEndPage entryobjectSlideEndPage;

    private EntryManagerL emanager;
    ViewPager viewpager;
    boolean flag_showEndpage;

    TextView footerView;

    int currentItemIndex;
    EntryObject currentItemEntry;

    public ESlidePanelPagerAdapter(FragmentManager fm, EntryManagerL arg_emanager, ViewPager argviewpager, TextView argfooterView, boolean argflag_showEndpage) {
        super(fm, argviewpager);
        emanager = arg_emanager;
        viewpager = argviewpager;
        footerView = argfooterView;
        flag_showEndpage = argflag_showEndpage;
        
        // -1 means no page has been shown yet, so advancePage starts at position 0.
        currentItemIndex = -1;
        currentItemEntry = null;

        slideShowEntryList = new EntryObjectListA();

        // The adapter attaches itself to the pager, so callers don't call setAdapter; the list is
        // still empty here, so the pager starts with no entry pages.
        viewpager.setAdapter(this);

        // The end page object exists only when the flag is set, which is the only case where
        // getItem asks for it.
        if (flag_showEndpage) {
	        entryobjectSlideEndPage = new EntryObject_SlideEndPage(emanager) ; 
	        entryobjectSlideEndPage.set_textstring("\nUSE MENU TO CHOOSE AN ACTION");
        }
        
	    viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					onSlidePageSelected(position);
				}
				@Override
				public void onPageScrollStateChanged(int state) {}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	    	});
    }
    

    public void fillFromEmanager() {
        SectionObject sectionobject = emanager.find_currentSectionObject();
        emanager.fillEntryListFromSection(sectionobject, slideShowEntryList, false);
		// Randomized mode sorts by the "showIndex" key; otherwise the sort mode chosen in
		// preferences is passed through as the key.
		if (emanager.get_prefhelperl().get_option_slide_randomize()) { 
			slideShowEntryList.doSort("showIndex", emanager);
		} else {
			String sortMode = emanager.get_prefhelperl().get_option_sortmode();
			slideShowEntryList.doSort(sortMode, emanager);
		}
    }
    
    public EntryObjectListA get_slideShowEntryList() {
    	return slideShowEntryList;
    }
    
    @Override
    public Fragment getItem(int position) {
    	ESlidePanelFragment page;
    	// With 3 entries and the end page, getCount is 4: positions 0 to 2 are entries and
    	// position 3 is the end page.
    	if ((flag_showEndpage) && (position == slideShowEntryList.size())) {
    		page = ESlidePanelFragment.newInstance(emanager,  entryobjectSlideEndPage);
    	} else {
    		page = ESlidePanelFragment.newInstance(emanager, slideShowEntryList.get(position));
    	}

    	EntryManager.logMessage("stest: In ESlidePanelPagerAdapter get item " + Integer.toString(position)); 
    	return page;
    }

    @Override
    public int getCount() {
    	if (flag_showEndpage) {
    		return slideShowEntryList.size() + 1;
    	} else {
    		return slideShowEntryList.size();
    	}
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Integer.toString(position);
    }
    

    public void set_emanager(EntryManagerL arg_emanager) {
    	emanager = arg_emanager; 
    }
    
    public void doEmpty() {
        slideShowEntryList.clear();
    }
    
    public void doRefresh() {
        // The current index and entry are reset before notifyDataSetChanged, so getCurrentObject
        // reports nothing until updatePageNumber or a page selection sets them again.
        this.clearAll();
        currentItemEntry = null;
        currentItemIndex = -1;
        notifyDataSetChanged();
        updatePageNumber();
        EntryManager.logMessage("stest: In ESlidePanelPagerAdapter refresh." ); 
    }
    
    public void onSlidePageSelected(int position) {
    	// shows how much of the entry we've seen
    	
    	doUpdateFooter(position);
    	doShowToastHints(position);
    }

    public void updatePageNumber() {
    	doUpdateFooter(viewpager.getCurrentItem());
    }
    
    public void doUpdateFooter(int position) {
        currentItemIndex = position;
    	String curpagenum = "";
    	// On the end page the footer text stays empty, and "_end_" is stored only when there are
    	// entries, so an empty list records no end position.
    	if ((flag_showEndpage) && (position == slideShowEntryList.size())) {
    		if (slideShowEntryList.size() > 0) {
    			emanager.set_lastEntrySlideGuid("_end_");
    			currentItemEntry = null;
    		}
    	} else if (position < slideShowEntryList.size()) {
	    	// Position 0 of 5 entries gives the footer "1 of 5".
	    	int curpagenumint = position + 1;
	    	int maxpagenum = slideShowEntryList.size(); 
	        curpagenum =  String.format("%d of %d", curpagenumint,  maxpagenum);
	        // remember entry currently on via caller
	        emanager.set_lastEntrySlideGuid(slideShowEntryList.get(position).get_guidstring());
            currentItemEntry = slideShowEntryList.get(position); 
            // The footer turns bold italic for entries with notes and plain italic otherwise.
            if (currentItemEntry != null) {
                if (currentItemEntry.has_notes()) {
                    footerView.setTypeface(null, Typeface.BOLD_ITALIC);
                } else {
                    footerView.setTypeface(null, Typeface.ITALIC);
                }
            }
        }
    	footerView.setText(curpagenum);
    }
    
    public void doShowToastHints(int position) {
    	if ((flag_showEndpage) && (position == slideShowEntryList.size())) {
    		// The hint appears only when the end page sits after at least two entries.
    		if (position > 1) {
    			emanager.showToast("Swipe left to go to the previous item..");
    		}
    	}
    }
    
    public void advancePage() {
        // With 3 entries and the current index at 2, nextpage is 3; the pager moves there only
        // when the end page is enabled, and otherwise stays on the last entry.
        int nextpage = currentItemIndex + 1;
        if (nextpage > slideShowEntryList.size()) nextpage = slideShowEntryList.size();
        if ((nextpage < slideShowEntryList.size()) || ((flag_showEndpage) && (nextpage == slideShowEntryList.size()) ) ) {
        	viewpager.setCurrentItem(nextpage);
        }
    }
    
    /**
     * Accepts the "_start_" and "_end_" markers as well as entry guids; an unknown guid falls back
     * to the first page instead of failing.
     */
    public boolean gotoGuidstr(String arg_guidstring) {
        int nextpage = 0;
        if (arg_guidstring.equals("_end_")) {
            nextpage = slideShowEntryList.size();
        } else if (arg_guidstring.equals("_start_")) {
            nextpage = 0;
        } else {
            nextpage = slideShowEntryList.findPosByGuidstr(arg_guidstring); 
            if (nextpage == -1) nextpage = 0;
        }
        if (nextpage > -1) {
        	viewpager.setCurrentItem(nextpage);
        	return true;
        } else {
        	return false;
        }
    }

    public EntryObject getCurrentObject() {
    	return currentItemEntry;
    }
  
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    
}
