package com.quabevan.codybones;

/**
 * The calc (array/spinner choice) dialog; only its listener interface is used, by the host activity.
 */
public class Cb_CalcDialogFragment {

	/** Implemented by the host activity to receive the chosen key and value. */
	public interface CbCalcDialogListener {
		/**
		 * Called once the user accepts the dialog, with the chosen key and value.
		 */
		void onAcceptCalcDialog(String resultkey, String resultval);
	}

}
