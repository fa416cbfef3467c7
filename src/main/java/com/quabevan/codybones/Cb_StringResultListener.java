package com.quabevan.codybones;

/**
 * Callback for a dialog that asks the user for one string (e.g. the import url).
 */
public interface Cb_StringResultListener {

	/**
	 * Called with the entered string once the user accepts the dialog.
	 */
	void onInputProvided(String result);

	/**
	 * Base for anonymous listeners; subclasses supply onInputProvided.
	 */
	abstract class Impl implements Cb_StringResultListener {
	}

}
