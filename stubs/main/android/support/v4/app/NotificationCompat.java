/*
 * Hands each builder and style call straight to the platform Notification classes, without the
 * support library's API-level checks.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for the support library's NotificationCompat: only the members this project calls, handing the work
 * on to the platform's Notification.Builder and Notification.BigTextStyle.
 */
public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder b;

		public Builder(Context context) { b = new Notification.Builder(context); }

		public Builder setContentIntent(PendingIntent intent) { b.setContentIntent(intent); return this; }
		public Builder setContentTitle(CharSequence title) { b.setContentTitle(title); return this; }
		public Builder setContentText(CharSequence text) { b.setContentText(text); return this; }
		public Builder setSmallIcon(int icon) { b.setSmallIcon(icon); return this; }
		public Builder setLargeIcon(Bitmap icon) { b.setLargeIcon(icon); return this; }
		public Builder setGroup(String groupKey) { b.setGroup(groupKey); return this; }
		public Builder setChannelId(String channelId) { b.setChannelId(channelId); return this; }
		public Builder setAutoCancel(boolean autoCancel) { b.setAutoCancel(autoCancel); return this; }
		public Builder setDefaults(int defaults) { b.setDefaults(defaults); return this; }
		public Builder setSound(Uri sound) { b.setSound(sound); return this; }
		public Builder setVibrate(long[] pattern) { b.setVibrate(pattern); return this; }
		/**
		 * A null style throws here, unlike the support library, which accepts it.
		 */
		public Builder setStyle(Style style) { b.setStyle(style.style); return this; }
		public Notification build() { return b.build(); }
	}

	/** Base of the notification styles; holds the platform style it stands for. */
	public static abstract class Style {
		final Notification.Style style;

		Style(Notification.Style style) { this.style = style; }
	}

	public static class BigTextStyle extends Style {
		public BigTextStyle() { super(new Notification.BigTextStyle()); }

		public BigTextStyle bigText(CharSequence cs) { ((Notification.BigTextStyle)style).bigText(cs); return this; }
	}
}
