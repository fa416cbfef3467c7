package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment: only the members this project calls, handing the work on to a
 * platform android.app.Fragment (the Host below) that it wraps. The platform's getChildFragmentManager() is final
 * and returns the platform type, so this class cannot extend the platform Fragment; the host calls back into it
 * for the lifecycle instead. The host's arguments carry this class's name, so a host re-instantiated by the
 * platform (after the activity is recreated) recreates its support fragment by reflection.
 */
public class Fragment {

	static final String KEY_CLASS = "android.support.v4.app.Fragment.class";
	static final String KEY_ARGS = "android.support.v4.app.Fragment.args";

	android.app.Fragment host;

	public Fragment() {
		host = makeHost();
		set_host(host, this);
		Bundle hostargs = new Bundle();
		hostargs.putString(KEY_CLASS, getClass().getName());
		host.setArguments(hostargs);
	}

	/** The platform fragment that carries this one; DialogFragment gives a platform DialogFragment. */
	android.app.Fragment makeHost() { return new Host(); }

	static void set_host(android.app.Fragment host, Fragment fragment) {
		if (host instanceof Host) ((Host)host).fragment = fragment;
		else ((DialogFragment.DialogHost)host).fragment = fragment;
	}

	/** The support fragment a platform fragment carries (null for a plain platform fragment). */
	static Fragment supportOf(android.app.Fragment host) {
		if (host instanceof Host) return ((Host)host).get_fragment();
		if (host instanceof DialogFragment.DialogHost) return ((DialogFragment.DialogHost)host).get_fragment();
		return null;
	}

	/** Makes the support fragment for a host the platform re-instantiated, from the class name in its arguments. */
	static Fragment recreate(android.app.Fragment host) {
		try {
			Fragment fragment = (Fragment)Class.forName(host.getArguments().getString(KEY_CLASS)).getDeclaredConstructor().newInstance();
			fragment.host = host;
			set_host(host, fragment);
			return fragment;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Unable to recreate support fragment " + host.getArguments().getString(KEY_CLASS), e);
		}
	}

	// lifecycle, called by the host
	public void onAttach(Activity activity) {}
	public void onCreate(Bundle savedInstanceState) {}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
	public void onActivityCreated(Bundle savedInstanceState) {}
	public void onStart() {}

	// members handed on to the host
	public final FragmentActivity getActivity() { return (FragmentActivity)host.getActivity(); }
	public Context getContext() { return host.getContext(); }
	public View getView() { return host.getView(); }
	public final Resources getResources() { return host.getResources(); }
	public final boolean isAdded() { return host.isAdded(); }
	public void setUserVisibleHint(boolean isVisibleToUser) { host.setUserVisibleHint(isVisibleToUser); }

	/**
	 * There is no check on whether the fragment is already active, unlike the library, which
	 * throws IllegalStateException in that case.
	 */
	public void setArguments(Bundle args) { host.getArguments().putBundle(KEY_ARGS, args); }
	public final Bundle getArguments() { return host.getArguments().getBundle(KEY_ARGS); }

	public final FragmentManager getChildFragmentManager() { return new FragmentManager(host.getChildFragmentManager()); }

	/** The platform fragment that stands for a support Fragment in the platform FragmentManager. */
	public static class Host extends android.app.Fragment {
		Fragment fragment;

		public Host() {}

		Fragment get_fragment() {
			if (fragment == null) recreate(this);
			return fragment;
		}

		@Override public void onAttach(Context context) { super.onAttach(context); get_fragment().onAttach(getActivity()); }
		@Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); fragment.onCreate(savedInstanceState); }
		@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return fragment.onCreateView(inflater, container, savedInstanceState); }
		@Override public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState); fragment.onActivityCreated(savedInstanceState); }
		/**
		 * Lifecycle calls after onStart never reach the support fragment in this stub, unlike the
		 * library, which delivers them.
		 */
		@Override public void onStart() { super.onStart(); fragment.onStart(); }
	}
}
