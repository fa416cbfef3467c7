/*
 * Shows entry-manager sections either as swipeable tab pages (a ViewPager with a TabPageIndicator)
 * or as one nested EPanelFragment. setupEpageFragment picks the mode from the section style, and
 * the choice is recorded only by which fields are non-null: epanelpager, tabIndicator and
 * adapterViewPager in tab mode, and epanelfragment in panel mode. Later restore, refresh and
 * visibility calls branch on those nulls, so setupEpageFragment must run before they can do
 * anything mode-specific. The remembered section guid string is read from the EntryManagerL view
 * of the inherited emanager. It is re-applied at setup, in onActivityCreated and after page
 * refreshes.
 */
package com.quabevan.codybones;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.viewpagerindicator.TabPageIndicator;

public class EPageFragmentL extends EPageFragment
{
  //////////////////////////////////////////////////////////////////
  // CODEBONES ENTRYPAGE FRAGMENT-L "EPageFragmentL"
  //////////////////////////////////////////////////////////////////
  // Fragment for basic handling or 'entry manager' pages,
  //  a VIEW that contains a TABS-like list of pages,
  //  and also a container for entry panels
  //  - designed to be created and called from it's parent activity
  //////////////////////////////////////////////////////////////////

  protected EPanelFragment epanelfragment;  // for use if NOT using a ViewPager setup from the parent Activity
  /**
   * Non-null only after tab-mode setup, and nulled in panel mode; refresh methods use it to decide
   * whether the pager path applies.
   */
  protected EManagerPagerAdapter adapterViewPager;  // note: also used as a flag for figuring out if we should be 'using ViewPager config..'
  /**
   * The layout always contains this pager, but the field is left null in panel mode, so null here
   * means no tabs are in use.
   */
  protected ViewPager epanelpager;  // for creating and using tabs-like top menu bar
  /**
   * Null unless tab mode is active; its visibility follows the entry manager's hide-section-list
   * flag.
   */
  protected TabPageIndicator tabIndicator;


  //////////////////////////////////////////////////////////////////
  // INTERNAL HELPERS
  //////////////////////////////////////////////////////////////////

  public EntryManagerL get_emanagerl() { return (EntryManagerL)emanager; }


  //////////////////////////////////////////////////////////////////
  // PUBLIC GETTERS/OVERRRIDES
  //////////////////////////////////////////////////////////////////

  public EPanelFragment get_panelFragment() { return epanelfragment; }  // for use when NOT using ViewPager based setup

  //////////////////////////////////////////////////////////////////
  // ACTIVITY CREATE AND START/RESUME/STOP ACTIONS
  //////////////////////////////////////////////////////////////////

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    // This restore runs on every activity creation; an empty guid string makes it a no-op, and
    // before setup both views are null so nothing moves.
    EntryManager.logMessage("In EPageFragmentL onActivityCreated ByTagstring: " + get_emanagerl().get_currentSectionGuidstring());

    //TODO: rename and rethink all of this after we get rid of the notion of tagstring, only using guidstring now
    doRestoreRememberedSectionByGuidstring(get_emanagerl().get_currentSectionGuidstring());
  }


  @Override
  public void onStart()
  {
    super.onStart();
    // Re-applied on each start so a hide-section-list flag changed while the fragment was stopped
    // takes effect.
    updateSectionListVisibility();
  }

  //////////////////////////////////////////////////////////////////
  // INTERNAL METHODS QUASI-PRIVATE
  //////////////////////////////////////////////////////////////////




  // force entry manager back to a previous state, e.g. at program startup time, to the state it was seen in previous run
  public void doRestoreRememberedSectionByGuidstring(String tagstr)
  {
    // An empty guid string means nothing is remembered; a null one would throw here, so callers
    // must pass a non-null string.
    if (tagstr.equals(""))
    {
      // nothing to restore
      return;
    }

    if (epanelpager != null)
    {
      // A negative result means the guid matched no section, and the pager then stays on its
      // current page; a match on page 2, for example, leads to setCurrentItem(2).
      int pagenumber = get_emanagerl().findSectionPageNumberByGuidstring(tagstr);
      // getChildCount counts the page views currently attached to the pager, not the adapter's
      // page count.
      EntryManager.logMessage("In doRestoreRememberedSectionByTagstring tag = '" +  tagstr + "' with pagenumber = " + Integer.toString(pagenumber) + " and curpage = " + Integer.toString(epanelpager.getCurrentItem()) + " and pagercount = " + Integer.toString(epanelpager.getChildCount()));
      if (pagenumber >= 0)
      {
        epanelpager.setCurrentItem(pagenumber);
      }
    }
    else if (epanelfragment != null)
    {
      // alternate ViewPager-less manner
      {
        EntryManager.logMessage("Calling loadfromsectionbytagstring 1");
        // The order matters: load the section's entries first, then scroll the list to that
        // section, then bring the panel forward.
        epanelfragment.loadFromSectionByGuidstring(tagstr);
        epanelfragment.scrollToCurrentSection();
        epanelfragment.comesToFront();
      }
    }
  }

  /**
   * In tab mode only the tab strip is toggled; in panel mode the sectionList container inside the
   * panel's own view is toggled. Until the panel has created its view, the method returns without
   * changes, which is why it is called again from onStart, rebuilds and refreshes.
   */
  public void updateSectionListVisibility()
  {
    EntryManager.logMessage("In EPageFragment updateSectionListVisibility");
    //No UI view if we're using viewpager..
    if (epanelpager != null)
    {
      if (tabIndicator != null)
      {
        EntryManager.logMessage("In EPageFragment updateSectionListVisibility tabindicator forcing");
        if (get_emanagerl().get_flag_hidesectionlist())
          {
            tabIndicator.setVisibility(View.GONE);
          }
        else
        {
          tabIndicator.setVisibility(View.VISIBLE);
        }
      }
      return;
    }

    EntryManager.logMessage("In EPageFragment updateSectionListVisibility - stage 1a");
    //No UI if we're an entry panel front-end
    if (epanelfragment == null)
      return;

    EntryManager.logMessage("In EPageFragment updateSectionListVisibility - stage 1b");
    View   curview = epanelfragment.getView();
    if (curview == null)
      return;

    EntryManager.logMessage("In EPageFragment updateSectionListVisibility - stage 1c");
    FrameLayout   sectionlist = (FrameLayout)curview.findViewById(R.id.sectionList);
    EntryManager.logMessage("In EPageFragment updateSectionListVisibility - stage 2");
    if (sectionlist != null)
    {
      EntryManager.logMessage("In EPageFragment updateSectionListVisibility - stage 3");
      if (get_emanagerl().get_flag_hidesectionlist())
      {
        sectionlist.setVisibility(View.GONE);
      }
      else
      {
        sectionlist.setVisibility(View.VISIBLE);
      }
    }
  }


  //////////////////////////////////////////////////////////////////
  // CREATION
  //////////////////////////////////////////////////////////////////

  @Override
  public void setupEpageFragment(View v_fraglayout)
  {
    super.setupEpageFragment(v_fraglayout);
    EntryManager.logMessage("In EPageFragmentL setupEpageFragment");

    // With the entry manager turned off in resources, only base setup runs and every mode field
    // stays null.
    if (!getResources().getBoolean(R.bool.program_flag_use_entrymanager))
    {
      EntryManager.logMessage("In EPageFragment setupEpageFragment done with no entrymanager stuff being used.");
      return;
    }

    // Captured before the adapter and indicator are attached and written back at the end, so
    // whatever that wiring does to the current section, the remembered one is what gets restored.
    String   guidstr = get_emanagerl().get_currentSectionGuidstring();

    String   sectionStyle = get_emanagerl().calc_sectionStyle();
    // Only the "tabbar" style uses the pager; every other style hosts a single nested panel.
    if (sectionStyle.equals("tabbar"))
    {
      epanelpager = (ViewPager)v_fraglayout.findViewById(R.id.epanelpager);
      if (epanelpager == null)
        throw new AssertionError("codybones Fatal error: frag_entrylist view was not found.");

      if (emanager == null)
        throw new AssertionError("codybones Fatal error: emanager is null in setupEpageFragment.");
      EntryManager.logMessage("Setting up pageadapter with guidstring = " + get_emanagerl().get_currentSectionGuidstring());

      // The pager's left padding is replaced by the computed value, while the other three sides
      // keep their existing padding.
      int   extrapadding = calcPanelPaddingWithDropIndicatorOffset();
      epanelpager.setPadding(extrapadding, epanelpager.getPaddingTop(), epanelpager.getPaddingRight(), epanelpager.getPaddingBottom());

      adapterViewPager = new EManagerPagerAdapter(get_supportFragmentManager(), get_emanagerl(), epanelpager, this);

      epanelpager.setAdapter(adapterViewPager);


    // Give the ViewPagerIndicator a ViewPager
    tabIndicator = (TabPageIndicator) v_fraglayout.findViewById(R.id.esectiontabs);
    if (tabIndicator == null)
      throw new AssertionError("codybones Fatal error: esectiontabs view was not found.");

      int tabtitlesize = (int)get_emanagerl().calcScaledFontSize(getResources().getInteger(R.integer.defaultTabTextSizeInSp));
      tabIndicator.set_TabTextSize(tabtitlesize);
      tabIndicator.setViewPager(epanelpager);
      // Only page selection is acted on, and it is forwarded to onTriggerPageSelected.
      tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int state)
        {
        }
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }
        public void onPageSelected(int viewNumber)
        {
          onTriggerPageSelected(viewNumber);
        }
      });

      // In tab mode the single-panel container is hidden because the pages show the panels
      // instead.
      FrameLayout   panel = (FrameLayout)v_fraglayout.findViewById(R.id.epanel);
      panel.setVisibility(View.GONE);

      EntryManager.logMessage("DONE Setting up pageadapter with guid = " +  get_emanagerl().get_currentSectionGuidstring());


      tabIndicator.setVisibility(View.VISIBLE);
      epanelpager.setVisibility(View.VISIBLE);
      get_emanagerl().set_currentSectionGuidstring(guidstr);
      doRestoreRememberedSectionByGuidstring(guidstr);
    }
    else // if not viewpager
    {
      // Cleared first so fields left over from an earlier tab-mode setup cannot make later calls
      // treat this as tab mode.
      epanelpager = null;
      tabIndicator = null;
      adapterViewPager = null;

      {
        // host the entry panel as a nested fragment inside the 'epanel' container

        android.support.v4.app.FragmentTransaction curFragTrans = getChildFragmentManager().beginTransaction();
        // A fresh panel is created on each setup and configured with the manager, this page and
        // the current guid before the transaction runs.
        epanelfragment = new EPanelFragment();
        epanelfragment.set_emanager(get_emanagerl());
        epanelfragment.set_pagefragment(this);
        epanelfragment.set_currentsection_guidstr(get_emanagerl().get_currentSectionGuidstring());
        curFragTrans.replace(R.id.epanel, epanelfragment, "epanelfragment");
        // The pager view from the layout is hidden, and the field is kept null as the panel-mode
        // marker.
        ViewPager epagepager = (ViewPager)v_fraglayout.findViewById(R.id.epanelpager);
        epagepager.setVisibility(View.GONE);
        epanelpager = null;
        TabPageIndicator   indicatorTemp = (TabPageIndicator) v_fraglayout.findViewById(R.id.esectiontabs);
        indicatorTemp.setVisibility(View.GONE);
        tabIndicator = null;
        FrameLayout   panel = (FrameLayout)v_fraglayout.findViewById(R.id.epanel);
        panel.setVisibility(View.VISIBLE);
        epanelfragment.set_isvisibletouserflag(true);
        // allow commit even after state has been saved, losing fragment state is preferred to a crash
        curFragTrans.commitAllowingStateLoss();
        // Commit only schedules the transaction, so the panel may not be attached yet when it is
        // told to come to front.
        informAboutRestoredState();
      }
    }
    EntryManager.logMessage("In EPageFragment DONE setupEpageFragment");


   }

  /**
   * The left padding is the horizontal activity margin minus the drop-indicator bitmap width; for
   * example, 16 px minus 10 px gives 6. The result is negative if the bitmap is wider than the
   * margin.
   */
  public int calcPanelPaddingWithDropIndicatorOffset()
  {
    Bitmap dropIndicatorBmp = DraggingListView.createBitmapForDropIndicator(this.getView());

    int   leftpadding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin) - dropIndicatorBmp.getWidth();
    return(leftpadding);
  }

  //////////////////////////////////////////////////////////////////
  // TOPLEVEL FUNCTIONS
  //////////////////////////////////////////////////////////////////

  public void refreshAfterPreferenceChange(boolean doFancyFinalSettle)
  {
    super.refreshAfterPreferenceChange(doFancyFinalSettle);
    // update the tab text size, it may have changed
    if (tabIndicator != null)
    {
      // Recomputed because a preference change can alter the scaled font size; in panel mode there
      // is no tab strip to update.
      int tabtitlesize = (int)get_emanagerl().calcScaledFontSize(getResources().getInteger(R.integer.defaultTabTextSizeInSp));
      tabIndicator.set_TabTextSize(tabtitlesize);
    }

    // Both branches perform the same rebuild and differ only in the label string passed to it.
    if (doFancyFinalSettle)
    {
      get_emanagerl().rebuildEntriesAndNotifyChangedPages("refreshAfterPreferenceChange1");
    }
    else
    {
      get_emanagerl().rebuildEntriesAndNotifyChangedPages("refreshAfterPreferenceChange2");
    }
    get_emanagerl().updateTimers_Generic_ForAllEntryObjects();
  }

  /**
   * Section additions and removals can change whether a section list exists, so visibility is
   * re-evaluated after the base rebuild.
   */
  public void rebuildStructureOfPageView()  // call on add/removing sections
  {
    super.rebuildStructureOfPageView();
    updateSectionListVisibility();
  }

  /**
   * Pages are refreshed before the adapter is notified, and visibility is applied last so it sees
   * the final views.
   */
  public void notifyCachedPagesMayHaveChanged()
  {
    walkAndRefreshLoadedViewPages();
    notifyViewPageAdapterChanges();
    updateSectionListVisibility();
  }

  private void walkAndRefreshLoadedViewPages()
  {
    if (epanelfragment != null)
    {
      // The panel is given the manager's current guid before the forced refresh, so the refresh
      // shows that section.
      epanelfragment.set_currentsection_guidstr(get_emanagerl().get_currentSectionGuidstring());
      EntryManager.logMessage("In epagefragment with walkAndRefreshLoadedViewPages.");
      epanelfragment.forceRefreshView(true);
    }

    if (adapterViewPager != null)
    {
      // Captured now so that the delayed restore uses the section that was current at refresh
      // time, even if it changes during the delay.
      final String      curtag = get_emanagerl().get_currentSectionGuidstring();
      adapterViewPager.walkAndRefreshLoadedViewPages();
      // restore the current section slightly delayed, after the pages have been refreshed
      View   curview = getView();
      if (curview != null)
      {
        // Posted 100 ms later so the refreshed pages exist before the pager jumps to the
        // remembered page; if the fragment has no view, no restore happens.
        curview.postDelayed(new Runnable() {
          @Override
          public void run()
          {
            doRestoreRememberedSectionByGuidstring(curtag);
          }
        }, 100);
      }
    }

    if ((tabIndicator != null) && !get_emanagerl().get_flag_hidesectionlist())
    {
      // When the tabs are shown, the adapter is notified before the indicator, so the indicator
      // rebuilds its tabs from the updated page set.
      notifyViewPageAdapterChanges();
      tabIndicator.notifyDataSetChanged();
    }
  }

  public void notifyViewPageAdapterChanges()
  {
    if (adapterViewPager != null)
    {
      adapterViewPager.notifyDataSetChanged();
    }
  }

  public void informAboutRestoredState()
  {
    super.informAboutRestoredState();
    EntryManager.logMessage("In pagefrag informFrontPanelOfRestoredState");
    // Only panel mode needs this; in tab mode the base behaviour is all that runs.
    if (epanelfragment != null)
    {
      epanelfragment.comesToFront();
    }
  }

public boolean forceVisibleViewsRefreshDataForEntryObject(EntryObject passedEntryObject, View passedView)
{
  boolean forcedVisibleViewToRefreshData = false;

  // The panel takes precedence over the pager, and false is returned when neither exists or
  // neither refreshed a view.
  if (epanelfragment != null)
  {
    forcedVisibleViewToRefreshData = epanelfragment.forceVisibleViewsRefreshDataForEntryObject(passedEntryObject, passedView, true);
  }
  // Or if we do have a pager...
  else if (adapterViewPager != null)
  {
    forcedVisibleViewToRefreshData = adapterViewPager.forceVisibleViewsRefreshDataForEntryObject(passedEntryObject, passedView);
  }

  return forcedVisibleViewToRefreshData;
}


public void forceVisibleViewsRefreshData()
{
  if (epanelfragment != null)
  {
    epanelfragment.forceVisibleViewsRefreshDataForAllEntryObjects(true);
  }
  // Unlike the single-entry refresh, both paths run whenever both objects exist.
  if (adapterViewPager != null)
  {
    adapterViewPager.forceVisibleViewsRefreshDataForAllEntryObjects();
  }
}

  //////////////////////////////////////////////////////////////////
  // EVENTS
  //////////////////////////////////////////////////////////////////

  public void doPostRebuildStuff()
  {
    super.doPostRebuildStuff();
    // After a rebuild, the panel is brought forward again so it reflects the rebuilt entries.
    if (epanelfragment != null)
    {
      epanelfragment.comesToFront();
    }
  }

  /**
   * Called for each tab page selection in tab mode; it does nothing here, so subclasses can
   * override it to react.
   */
  public void onTriggerPageSelected(int viewNumber)
  {

  }



}
