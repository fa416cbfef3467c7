package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.widget.PagerAdapter;

/**
 * Stand-in for ViewPagerIndicator's TabPageIndicator (the customised copy with set_TabTextSize): only the members
 * this project calls. A horizontally scrolling row of text tabs, one per page of the ViewPager's adapter and
 * titled by its getPageTitle; a tap on a tab selects its page, the tab of the current page is shown bold on a
 * tinted background, and the pager's page changes are passed on to the listener set here.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int SELECTED_TAB_COLOR = 0x4033B5E5;

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mTabTextSizeSp;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Text size of the tabs, in sp. */
	public void set_TabTextSize(int sp) {
		mTabTextSizeSp = sp;
		for (int i = 0; i < mTabLayout.getChildCount(); i++)
			((TextView)mTabLayout.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Each call adds another registration, even for the same pager, so page changes then reach
		// mListener twice; the library skips a repeat pager and detaches the previous one.
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) { mListener = listener; }

	/** Rebuilds the tabs from the adapter's pages. */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int padh = Math.round(16 * getResources().getDisplayMetrics().density);
		int padv = Math.round(10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padh, padv, padh, padv);
			tab.setSingleLine();
			if (mTabTextSizeSp > 0) tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTabTextSizeSp);
			final int page = i;
			tab.setOnClickListener(v -> mViewPager.setCurrentItem(page));
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		selectTab(mViewPager.getCurrentItem());
	}

	private void selectTab(int page) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView)mTabLayout.getChildAt(i);
			boolean selected = (i == page);
			tab.setSelected(selected);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
			tab.setBackgroundColor(selected ? SELECTED_TAB_COLOR : Color.TRANSPARENT);
			if (selected) post(() -> smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0));
		}
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null) mListener.onPageScrollStateChanged(state);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) mListener.onPageSelected(position);
	}
}
