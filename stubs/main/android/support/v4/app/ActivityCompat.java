package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's ActivityCompat: only the members this project calls, handing the work on to
 * the platform Activity's own permission methods.
 */
public class ActivityCompat {

	/**
	 * Calls the API 23 method directly; the library also covers older platforms.
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) { activity.requestPermissions(permissions, requestCode); }

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) { return activity.shouldShowRequestPermissionRationale(permission); }
}
