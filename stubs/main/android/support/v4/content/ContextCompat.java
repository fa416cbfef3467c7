package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat: only the member this project calls, handing the work on to
 * the platform's Context.checkSelfPermission.
 */
public class ContextCompat {

	/**
	 * Needs API 23, unlike the support version.
	 */
	public static int checkSelfPermission(Context context, String permission) { return context.checkSelfPermission(permission); }
}
