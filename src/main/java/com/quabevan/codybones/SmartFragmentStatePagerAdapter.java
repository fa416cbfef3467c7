/*
 * Extends the support library's state-saving fragment pager adapter so the fragment currently
 * created for a page can be fetched by its position. instantiateItem records each fragment under
 * its position and destroyItem drops it, so the sparse array holds only pages the adapter has not
 * destroyed. getRegisteredFragment reads that array and returns null for any other position.
 * Subclasses still supply getItem and getCount, which the base adapter requires.
 */
package com.quabevan.codybones;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	// Sparse array to keep track of registered fragments in memory
	protected SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
   /**
    * Read only by isActivePosition to compare against the page being shown.
    */
   ViewPager viewpager;
   Integer baseId;
	
   public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager, ViewPager viewpager) {				
		super(fragmentManager);
		this.viewpager = viewpager;
		this.baseId = 0;
	}
	
   /**
    * Forgets every registered fragment without touching the fragments themselves or the pager.
    */
   public void clearAll() {
		registeredFragments.clear();
	}
   
	// Register the fragment when the item is instantiated
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The base adapter returns either a fragment restored from saved state or a new one from
		// getItem; both are registered.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		registeredFragments.put(position, fragment);
		EntryManager.logMessage("stest: In SmartFragmentStatePageAdapter.instantiateItem "+Integer.toString(position));
		return fragment;
	}

	// Unregister when the item is inactive
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		registeredFragments.remove(position);
		super.destroyItem(container, position, object);
		EntryManager.logMessage("stest: In SmartFragmentStatePageAdapter.destroyItem "+Integer.toString(position));
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object); 
	}
	
	/**
	 * Does nothing here; a subclass may override it.
	 */
	public void comesToFront(Fragment fragment, int position) {
	}
	
	// Returns the fragment for the position (if instantiated)
	public Fragment getRegisteredFragment(int position) {
		EntryManager.logMessage("stest: In SmartFragmentStatePageAdapter.getRegisteredFragment get item "+Integer.toString(position));
		return registeredFragments.get(position);
	}
	
	/**
	 * True only for the position the pager currently shows.
	 */
	public boolean isActivePosition(int position) {
		return (position == viewpager.getCurrentItem());
	}
	
	/**
	 * Titles read Page 0, Page 1 and so on unless a subclass overrides this.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
	    // Generate title based on item position
	    return "Page " + position;
	}
	
}
