package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentTransaction: only the members this project calls, handing the work
 * on to the platform android.app.FragmentTransaction it wraps, with each support fragment passed as its platform
 * host.
 */
public class FragmentTransaction {

	final android.app.FragmentTransaction ft;

	FragmentTransaction(android.app.FragmentTransaction ft) { this.ft = ft; }

	public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) { ft.replace(containerViewId, fragment.host, tag); return this; }

	public int commit() { return ft.commit(); }

	public int commitAllowingStateLoss() { return ft.commitAllowingStateLoss(); }
}
