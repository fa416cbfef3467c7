package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the support library's TaskStackBuilder: only the members this project calls, handing the work on
 * to the platform's android.app.TaskStackBuilder.
 */
public class TaskStackBuilder {

	private final android.app.TaskStackBuilder tsb;

	private TaskStackBuilder(Context context) { tsb = android.app.TaskStackBuilder.create(context); }

	public static TaskStackBuilder create(Context context) { return new TaskStackBuilder(context); }

	public TaskStackBuilder addParentStack(Class<?> sourceActivityClass) { tsb.addParentStack(sourceActivityClass); return this; }

	public TaskStackBuilder addNextIntent(Intent nextIntent) { tsb.addNextIntent(nextIntent); return this; }

	public PendingIntent getPendingIntent(int requestCode, int flags) { return tsb.getPendingIntent(requestCode, flags); }
}
