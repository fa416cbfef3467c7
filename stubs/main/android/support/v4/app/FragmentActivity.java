package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity: only the members this project calls; the fragments live in
 * the platform Activity's own FragmentManager, which getSupportFragmentManager() wraps.
 */
public class FragmentActivity extends Activity {

	/**
	 * Each call makes a new wrapper; the library returns the same manager every time.
	 */
	public FragmentManager getSupportFragmentManager() { return new FragmentManager(getFragmentManager()); }
}
