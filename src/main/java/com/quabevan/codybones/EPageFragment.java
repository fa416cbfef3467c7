package com.quabevan.codybones;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EPageFragment extends Fragment
{
  //////////////////////////////////////////////////////////////////
  // CODEBONES ENTRYPAGE FRAGMENT "EPageFragment"
  //////////////////////////////////////////////////////////////////
  // The main page fragment, hosted in the activity's epage_container.
  //  Its view (R.layout.fragment_epage) holds the notification bar
  //  and the app's own views; EPageFragmentL adds the entry pages.
  //////////////////////////////////////////////////////////////////

  protected EntryManager emanager;


  //////////////////////////////////////////////////////////////////
  // PUBLIC GETTERS
  //////////////////////////////////////////////////////////////////

  public FragmentManager get_supportFragmentManager() { return getActivity().getSupportFragmentManager(); }

  //////////////////////////////////////////////////////////////////
  // ACTIVITY CREATE AND START/RESUME/STOP ACTIONS
  //////////////////////////////////////////////////////////////////

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // taken here, not in onCreate: a fragment the platform restores is created before the activity
    // has made its entry manager, but its view only after
    emanager = ((CodyBonesActivity)getActivity()).get_emanager();
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View v_fraglayout = inflater.inflate(R.layout.fragment_epage, container, false);
    // Setup gets the detached view, so an override has to find its views in v_fraglayout and not
    // through getView().
    setupEpageFragment(v_fraglayout);
    return v_fraglayout;
  }

  /**
   * Runs after onCreateView, so emanager is already set when the notification area is shown or
   * hidden below.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    // The platform requires the super call in this callback.
    super.onActivityCreated(savedInstanceState);
    // the notification text was loaded before this view existed, so show or hide its bar now
    emanager.hideShowNotificationArea();
  }

  //////////////////////////////////////////////////////////////////
  // CREATION
  //////////////////////////////////////////////////////////////////

  // called with the freshly inflated page view, before it is attached (getView() is still null)
  public void setupEpageFragment(View v_fraglayout)
  {
    EntryManager.logMessage("In EPageFragment setupEpageFragment");
  }

  //////////////////////////////////////////////////////////////////
  // TOPLEVEL FUNCTIONS
  //  The plain page shows no entries, so these do nothing here;
  //  the app refreshes its own views, EPageFragmentL its entry pages.
  //////////////////////////////////////////////////////////////////

  public void refreshAfterPreferenceChange(boolean doFancyFinalSettle)
  {
  }

  /**
   * Empty here so a page without entries can still take these calls; a page that shows entries
   * overrides them.
   */
  public void rebuildStructureOfPageView()  // call on add/removing sections
  {
  }

  public void informAboutRestoredState()
  {
  }

  public void forceVisibleViewsRefreshData()
  {
  }

  public void doPostRebuildStuff()
  {
  }

}
