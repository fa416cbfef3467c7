package android.support.v4.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's DialogFragment: only the members this project calls, handing the work on to
 * a platform android.app.DialogFragment (the DialogHost below) that it wraps and that calls back into it for the
 * lifecycle and for onCreateDialog.
 */
public class DialogFragment extends Fragment {

	public DialogFragment() {}

	@Override
	android.app.Fragment makeHost() { return new DialogHost(); }

	public Dialog onCreateDialog(Bundle savedInstanceState) { return ((DialogHost)host).superCreateDialog(savedInstanceState); }

	public void show(FragmentManager manager, String tag) { ((DialogHost)host).show(manager.fm, tag); }
	public int show(FragmentTransaction transaction, String tag) { return ((DialogHost)host).show(transaction.ft, tag); }
	public void dismiss() { ((DialogHost)host).dismiss(); }
	public Dialog getDialog() { return ((DialogHost)host).getDialog(); }

	/** The platform dialog fragment that stands for a support DialogFragment in the platform FragmentManager. */
	public static class DialogHost extends android.app.DialogFragment {
		Fragment fragment;

		public DialogHost() {}

		Fragment get_fragment() {
			if (fragment == null) recreate(this);
			return fragment;
		}

		Dialog superCreateDialog(Bundle savedInstanceState) { return super.onCreateDialog(savedInstanceState); }

		@Override public Dialog onCreateDialog(Bundle savedInstanceState) { return ((DialogFragment)fragment).onCreateDialog(savedInstanceState); }
		@Override public void onAttach(Context context) { super.onAttach(context); get_fragment().onAttach(getActivity()); }
		@Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); fragment.onCreate(savedInstanceState); }
		@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return fragment.onCreateView(inflater, container, savedInstanceState); }
		@Override public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState); fragment.onActivityCreated(savedInstanceState); }
		/**
		 * Later lifecycle calls, such as onResume, onStop, onDestroy and onSaveInstanceState,
		 * never reach the support fragment in this stub, unlike the library, which delivers them.
		 */
		@Override public void onStart() { super.onStart(); fragment.onStart(); }
	}
}
