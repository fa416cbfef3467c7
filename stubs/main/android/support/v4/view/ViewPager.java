package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * Stand-in for the support library's ViewPager: only the members this project calls, on the platform's own
 * com.android.internal.widget.ViewPager, which does the paging (setAdapter, setCurrentItem, getCurrentItem are
 * its own). Listeners added with addOnPageChangeListener are each told of every page change.
 */
public class ViewPager extends com.android.internal.widget.ViewPager {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
		void onPageSelected(int position);
		void onPageScrollStateChanged(int state);
	}

	private final ArrayList<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<OnPageChangeListener>();

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fills the base's sole listener slot; a later setOnPageChangeListener drops added
		// listeners, which the support ViewPager keeps.
		setOnPageChangeListener(new com.android.internal.widget.ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mOnPageChangeListeners)) l.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			public void onPageSelected(int position) {
				for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mOnPageChangeListeners)) l.onPageSelected(position);
			}
			public void onPageScrollStateChanged(int state) {
				for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mOnPageChangeListeners)) l.onPageScrollStateChanged(state);
			}
		});
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) { mOnPageChangeListeners.add(listener); }
}
