package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentManager: only the members this project calls, handing the work on to
 * the platform android.app.FragmentManager it wraps; support fragments go in as their platform hosts and come
 * back out as themselves.
 */
public class FragmentManager {

	final android.app.FragmentManager fm;

	FragmentManager(android.app.FragmentManager fm) { this.fm = fm; }

	public FragmentTransaction beginTransaction() { return new FragmentTransaction(fm.beginTransaction()); }

	public Fragment findFragmentByTag(String tag) { return Fragment.supportOf(fm.findFragmentByTag(tag)); }

	public Fragment findFragmentById(int id) { return Fragment.supportOf(fm.findFragmentById(id)); }
}
