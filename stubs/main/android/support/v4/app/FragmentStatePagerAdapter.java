/*
 * Keeps one support fragment per pager position, adding or removing each through one pending
 * platform transaction that finishUpdate commits, and keeps removed pages' saved state by position
 * for when they are made again.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Stand-in for the support library's FragmentStatePagerAdapter: only the members this project calls, on the
 * platform's own com.android.internal.widget.PagerAdapter. Each page is a support fragment whose platform host is
 * added to the pager's container through the platform FragmentManager; a page that leaves the pager is removed
 * and only its saved state is kept, to be handed back when the page is made again.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

	private final android.app.FragmentManager mFragmentManager;
	private android.app.FragmentTransaction mCurTransaction = null;
	private ArrayList<android.app.Fragment.SavedState> mSavedState = new ArrayList<android.app.Fragment.SavedState>();
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private Fragment mCurrentPrimaryItem = null;

	public FragmentStatePagerAdapter(FragmentManager fm) { mFragmentManager = fm.fm; }

	/** The fragment for the page at this position. */
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mFragments.size() > position) {
			Fragment f = mFragments.get(position);
			if (f != null) return f;
		}
		// No startUpdate override is here, so a container without a view id is not rejected up
		// front, unlike the support library's adapter, which throws IllegalStateException in
		// startUpdate.
		if (mCurTransaction == null) mCurTransaction = mFragmentManager.beginTransaction();

		Fragment fragment = getItem(position);
		if (mSavedState.size() > position) {
			android.app.Fragment.SavedState fss = mSavedState.get(position);
			if (fss != null) fragment.host.setInitialSavedState(fss);
		}
		while (mFragments.size() <= position) mFragments.add(null);
		fragment.host.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		mFragments.set(position, fragment);
		mCurTransaction.add(container.getId(), fragment.host);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment)object;
		if (mCurTransaction == null) mCurTransaction = mFragmentManager.beginTransaction();
		while (mSavedState.size() <= position) mSavedState.add(null);
		mSavedState.set(position, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment.host) : null);
		mFragments.set(position, null);
		mCurTransaction.remove(fragment.host);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment)object;
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.host.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.host.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			mCurTransaction.commitNowAllowingStateLoss();
			mCurTransaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) { return ((Fragment)object).getView() == view; }

	@Override
	public Parcelable saveState() {
		Bundle state = null;
		if (mSavedState.size() > 0) {
			state = new Bundle();
			state.putParcelableArray("states", mSavedState.toArray(new android.app.Fragment.SavedState[mSavedState.size()]));
		}
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment f = mFragments.get(i);
			if (f != null && f.isAdded()) {
				if (state == null) state = new Bundle();
				mFragmentManager.putFragment(state, "f" + i, f.host);
			}
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (state == null) return;
		Bundle bundle = (Bundle)state;
		bundle.setClassLoader(loader);
		Parcelable[] fss = bundle.getParcelableArray("states");
		mSavedState.clear();
		mFragments.clear();
		if (fss != null) {
			for (Parcelable ss : fss) mSavedState.add((android.app.Fragment.SavedState)ss);
		}
		for (String key : bundle.keySet()) {
			if (key.startsWith("f")) {
				int index = Integer.parseInt(key.substring(1));
				Fragment f = Fragment.supportOf(mFragmentManager.getFragment(bundle, key));
				if (f != null) {
					while (mFragments.size() <= index) mFragments.add(null);
					f.host.setMenuVisibility(false);
					mFragments.set(index, f);
				}
			}
		}
	}
}
