package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Stand-in for the device: the program's start on a machine with no Android device. It runs the app in the
 * Robolectric host with NATIVE graphics, performs the user's actions and after each step prints what the screen
 * shows (view tree with ids and texts) and writes a PNG of it into target/device/. Not part of the test suite.
 *
 *   mvn -q test -Dtest=DeviceDriver -Ddevice.steps="click:button_trigger;wait:90;menu:action_help"
 *   mvn -q test -Dtest=DeviceDriver -Ddevice.file=steps.txt          (one step a line, # comments)
 *
 * Steps:  start[:Activity]   launch an activity (default: the manifest's launcher), the user's screen from then on
 *         tap:TEXT  longtap:TEXT (what shows that text: a list row, a tab, a button)
 *         rowclick:TEXT=ID (the view ID in the list row showing TEXT, e.g. the row's own button)
 *         rotate:land|port (the device turns)
 *         choose:PATH may end in a pattern such as DIR/*.json when one file fits it
 *         drag:FROM=TO (long-press the row showing FROM, drop it on the upper part of the row showing TO)
 *         menutitle:TEXT (the menu item with that title, e.g. one in a submenu the app filled)
 *         popup:TEXT (the item with that title in the popup menu showing, e.g. a tag chooser's)
 *         click:ID  longclick:ID  menu:ID  type:ID=text  item:ID=position (tap a list row, or pick a spinner's item)
 *         time:H:M (turn the showing time picker to H:M)  clock (the device's clock is set to the host's date and time; before start)
 *         wait:SECONDS (the clock runs on; the AlarmManager fires each alarm the clock passes)  back (closes the showing dialog, else goes
 *           to the activity)  recreate  pause (pause and resume the activity)
 *         intent:ACTION (a new intent to the running activity)  broadcast:ACTION
 *         open (the activity the app started last comes to the front)  finish (it closes, its result goes back)
 *         choose:PATH (in the file browser on top: tap Up, the folders and the file, or "Select this folder")
 *         scrollto:TEXT (the user scrolls the list on the screen to the row showing TEXT, e.g. a preference further down)
 *         push:SRC=DEST (a file arrives from outside; DEST files/... = the app's files, downloads/... = public
 *           Downloads, or absolute)  ls:DIR (prints a folder's files, same DIR forms)  sleep:SECONDS (real time
 *           passes for the system's threads, e.g. file events)  power:ac|usb|off (charger in or out)  wifi:on|off
 *         download (the system completes the queued downloads: fetches each URI and broadcasts DOWNLOAD_COMPLETE)
 *         home (the user goes to the home screen: the app's activity pauses and stops; a widget tap brings it back)
 *         widget:add:Provider (the host binds a new widget: ENABLED for the provider's first, UPDATE, then the
 *           provider's configure activity opens)  widget:update  widget:tap:N:ID (tap a view of the N-th widget)
 *         widget:row:N:POS (tap row POS, from 0, of the N-th widget's list: the row's fill-in intent goes into the list's template)
 *         widget:delete:N (the host removes the N-th widget: DELETED, and DISABLED after the provider's last one)
 *         notification:N (the user taps the N-th notification in the shade: its content intent is sent; auto-cancel ones go)
 * ID is a resource id entry name (the app's, else android's, e.g. a dialog's button1). The system grants every permission the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", instrumentedPackages = {"com.quabevan"})
public class DeviceDriver {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> widgets = new ArrayList<>();
	private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
	private Class<? extends AppWidgetProvider> widgetProvider;
	/** the host's bound list factories, by widget and list view, and the lists the app has told it changed */
	private final java.util.Map<String, com.android.internal.widget.IRemoteViewsFactory> widgetFactories = new java.util.HashMap<>();
	private final java.util.Set<String> widgetDataChanged = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
	private File dir;
	private int shot;
	private int toastsSeen;

	@Test
	public void run() throws Exception {
		String steps = System.getProperty("device.steps", "");
		String file = System.getProperty("device.file", "");
		if (!file.isEmpty()) {
			steps = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
		}
		dir = new File(System.getProperty("device.dir", "target/device"));
		dir.mkdirs();
		Application app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
		// a device always holds the battery's sticky broadcast
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_DISCHARGING)
				.putExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0)
				.putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
		// a device's download ids are provider row ids, starting at 1
		org.robolectric.util.ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
		List<String> list = new ArrayList<>();
		for (String s : steps.split("[;\n]")) {
			s = s.trim();
			if (!s.isEmpty() && !s.startsWith("#")) {
				list.add(s);
			}
		}
		if (list.isEmpty() || !(list.get(0).startsWith("start") || list.get(0).startsWith("widget") || list.get(0).equals("clock"))) {
			list.add(0, "start");
		}
		for (String step : list) {
			System.out.println("== step: " + step);
			step(app, step);
			idle();
			show(step);
		}
	}

	private void step(Application app, String step) throws Exception {
		String[] p = step.split(":", 2);
		String arg = p.length > 1 ? p[1] : "";
		switch (p[0]) {
		case "start": {
			String name = arg.isEmpty() ? launcher(app) : arg.contains(".") ? arg : app.getPackageName() + "." + arg;
			Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, name);
			stack.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
			break;
		}
		case "click":
			view(arg).performClick();
			break;
		case "longclick":
			view(arg).performLongClick();
			break;
		case "menu":
			shadowOf(top()).clickMenuItem(id(arg));
			break;
		case "tap":
			tapText(arg, false);
			break;
		case "longtap":
			tapText(arg, true);
			break;
		case "rowclick": {
			String[] kv = arg.split("=", 2);
			rowView(kv[0], kv[1]).performClick();
			break;
		}
		case "rotate": // the user turns the device (land or port); the activity on top is made again
			org.robolectric.RuntimeEnvironment.setQualifiers("+" + arg);
			stack.get(stack.size() - 1).recreate();
			break;
		case "drag": { // the user long-presses the row showing FROM and drops it on the row showing TO
			String[] kv = arg.split("=", 2);
			drag(rowOf(kv[0]), rowOf(kv[1]));
			break;
		}
		case "menutitle":
			menuTitle(optionsMenu(top()), arg);
			break;
		case "popup": { // the finger taps the item of the showing popup menu: the menu performs it and closes
			android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
			if (!popupShowing(popup)) {
				throw new IllegalStateException("no popup menu showing");
			}
			com.android.internal.view.menu.MenuBuilder menu = (com.android.internal.view.menu.MenuBuilder) popup.getMenu();
			for (int i = 0; i <= menu.size(); i++) {
				if (i == menu.size()) {
					throw new IllegalArgumentException("no popup item '" + arg + "'");
				}
				if (arg.equals(String.valueOf(menu.getItem(i).getTitle()))) {
					menu.performItemAction(menu.getItem(i), 0);
					break;
				}
			}
			break;
		}
		case "type": {
			String[] kv = arg.split("=", 2);
			((TextView) view(kv[0])).setText(kv.length > 1 ? kv[1] : "");
			break;
		}
		case "item": {
			String[] kv = arg.split("=", 2);
			AdapterView<?> list = (AdapterView<?>) view(kv[0]);
			int pos = Integer.parseInt(kv[1]);
			if (list instanceof android.widget.Spinner) { // the user opens the spinner and picks that item
				list.setSelection(pos);
				break;
			}
			View row = list.getChildAt(pos - list.getFirstVisiblePosition());
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
			break;
		}
		case "clock": // the device's clock is set to the date and time (java.util.Calendar reads the host's own clock)
			org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - org.robolectric.shadows.ShadowSystem.currentTimeMillis()));
			break;
		case "time": { // the user turns the showing time picker's dials to H:M (then taps its OK, button1)
			String[] hm = arg.split(":");
			((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
			break;
		}
		case "wait":
			waitFiringAlarms(app, (long) (Double.parseDouble(arg) * 1000));
			// threads of the app (java.util.Timer) run on real time: let them tick at the new time
			Thread.sleep(1100);
			break;
		case "back": { // Back first closes the showing dialog, else it goes to the activity
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.onBackPressed();
				break;
			}
			top().onBackPressed();
			popFinished();
			break;
		}
		case "recreate":
			stack.get(stack.size() - 1).recreate();
			break;
		case "home": {
			ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
			c.pause().stop();
			stopped.add(c);
			break;
		}
		case "pause":
			stack.get(stack.size() - 1).pause().stop().restart().start().resume();
			break;
		case "intent":
			stack.get(stack.size() - 1).newIntent(new Intent(arg));
			break;
		case "broadcast":
			app.sendBroadcast(new Intent(arg).setPackage(app.getPackageName()));
			break;
		case "open": {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				throw new IllegalStateException("the app started no activity");
			}
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			stack.add(Robolectric.buildActivity(cls, next).setup());
			break;
		}
		case "finish":
			top().finish();
			popFinished();
			break;
		case "choose":
			choose(new File(arg));
			popFinished();
			break;
		case "download":
			download(app);
			break;
		case "scrollto":
			scrollTo(arg);
			break;
		case "push": {
			// a file arrives from outside (another device's sync tool, a USB copy): SRC=DEST, DEST under files/
			// (the app's private files) or downloads/ (the public Downloads folder), or absolute
			String[] kv = arg.split("=", 2);
			File dest = kv[1].startsWith("files/") ? new File(app.getFilesDir(), kv[1].substring(6))
					: kv[1].startsWith("downloads/") ? new File(android.os.Environment.getExternalStoragePublicDirectory(
							android.os.Environment.DIRECTORY_DOWNLOADS), kv[1].substring(10)) : new File(kv[1]);
			dest.getParentFile().mkdirs();
			Files.copy(new File(kv[0]).toPath(), dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			System.out.println("pushed " + dest);
			break;
		}
		case "ls": {
			File d = arg.startsWith("files/") ? new File(app.getFilesDir(), arg.substring(6))
					: arg.startsWith("downloads/") ? new File(android.os.Environment.getExternalStoragePublicDirectory(
							android.os.Environment.DIRECTORY_DOWNLOADS), arg.substring(10)) : new File(arg);
			String[] names = d.list();
			System.out.println("ls " + d + ": " + (names == null ? "(none)" : String.join(", ", names)));
			break;
		}
		case "sleep":
			// real time passes, for the system's own threads (file events, timers); then the app's queue runs
			Thread.sleep((long) (Double.parseDouble(arg) * 1000));
			break;
		case "power": {
			// the charger is plugged in (ac/usb) or out (off): the battery's sticky state and POWER_(DIS)CONNECTED
			int plugged = arg.equals("ac") ? android.os.BatteryManager.BATTERY_PLUGGED_AC
					: arg.equals("usb") ? android.os.BatteryManager.BATTERY_PLUGGED_USB : 0;
			app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra(android.os.BatteryManager.EXTRA_STATUS, plugged != 0
							? android.os.BatteryManager.BATTERY_STATUS_CHARGING : android.os.BatteryManager.BATTERY_STATUS_DISCHARGING)
					.putExtra(android.os.BatteryManager.EXTRA_PLUGGED, plugged)
					.putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
			app.sendBroadcast(new Intent(plugged != 0 ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
			break;
		}
		case "wifi": {
			// wi-fi connects (on) or drops (off): the connectivity state and CONNECTIVITY_ACTION
			android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					arg.equals("on") ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
					android.net.ConnectivityManager.TYPE_WIFI, 0, true,
					arg.equals("on") ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
			shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
			app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
			break;
		}
		case "widget":
			widget(app, arg);
			break;
		case "notification": {
			android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
			android.service.notification.StatusBarNotification sbn = nm.getActiveNotifications()[Integer.parseInt(arg) - 1];
			if ((sbn.getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
				nm.cancel(sbn.getTag(), sbn.getId());
			}
			sbn.getNotification().contentIntent.send();
			idle();
			deliverPendingLaunch(app);
			break;
		}
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	private void widget(Application app, String arg) throws Exception {
		String[] p = arg.split(":");
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager shadow = shadowOf(manager);
		switch (p[0]) {
		case "add": {
			String name = p[1].contains(".") ? p[1] : app.getPackageName() + "." + p[1];
			widgetProvider = Class.forName(name).asSubclass(AppWidgetProvider.class);
			ComponentName provider = new ComponentName(app, widgetProvider);
			ActivityInfo info = app.getPackageManager().getReceiverInfo(provider,
					android.content.pm.PackageManager.GET_META_DATA);
			android.content.res.XmlResourceParser xml = app.getResources()
					.getXml(info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
			while (xml.next() != android.content.res.XmlResourceParser.START_TAG) {
			}
			int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
			int configureRef = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "configure", 0);
			String configure = configureRef != 0 ? app.getString(configureRef) // the system reads a string resource too
					: xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
			hearDataChanged(manager);
			int id = shadow.createWidget(widgetProvider, layout); // ENABLED (first one), then UPDATE
			widgets.add(id);
			if (configure != null) {
				idle();
				Intent c = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, configure)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
				stack.add(Robolectric.buildActivity(Class.forName(configure).asSubclass(Activity.class), c).setup());
			}
			break;
		}
		case "update": {
			int[] ids = manager.getAppWidgetIds(new ComponentName(app, widgetProvider));
			app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
					.setComponent(new ComponentName(app, widgetProvider))
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
			break;
		}
		case "row": { // the host hands the row's fill-in intent to the list's pending intent template
			int id = widgets.get(Integer.parseInt(p[1]) - 1);
			View v = shadow.getViewFor(id);
			FrameLayout host = onHomeScreen(app, id, v);
			AdapterView<?> list = find(v, AdapterView.class, null);
			int pos = Integer.parseInt(p[2]);
			list.setSelection(pos); // the user scrolls the list to the row
			host.layout(0, 0, 250, 110);
			list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
			idle();
			deliverPendingLaunch(app);
			break;
		}
		case "tap": {
			View v = shadow.getViewFor(widgets.get(Integer.parseInt(p[1]) - 1));
			// A device hands the tap's explicit broadcast to its component only; Robolectric would also hand it to
			// receivers registered at run time whose filter has the action, so those sit out the tap.
			List<?> receivers = (List<?>) org.robolectric.util.ReflectionHelpers.getField(
					shadowOf(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()), "registeredReceivers");
			List<Object> runtime = new ArrayList<>();
			for (Object w : receivers) {
				Object r = org.robolectric.util.ReflectionHelpers.getField(w, "broadcastReceiver");
				if (app.getPackageManager().queryBroadcastReceivers(new Intent().setClassName(app, r.getClass().getName()), 0).isEmpty()) {
					runtime.add(w);
				}
			}
			receivers.removeAll(runtime);
			try {
				v.findViewById(id(p[2])).performClick();
			} finally {
				((List<Object>) receivers).addAll(runtime);
			}
			idle();
			deliverPendingLaunch(app);
			break;
		}
		case "delete": {
			int id = widgets.remove(Integer.parseInt(p[1]) - 1);
			((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(shadow, "widgetInfos")).remove(id);
			widgetProvider.getDeclaredConstructor().newInstance().onReceive(app,
					new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
			if (manager.getAppWidgetIds(new ComponentName(app, widgetProvider)).length == 0) {
				widgetProvider.getDeclaredConstructor().newInstance().onReceive(app,
						new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
				org.robolectric.util.ReflectionHelpers.setStaticField(ShadowAppWidgetManager.class, "isWidgetsEnabled", false);
			}
			System.out.println("shared_prefs: " + java.util.Arrays.toString(new File(app.getDataDir(), "shared_prefs").list()));
			break;
		}
		default:
			throw new IllegalArgumentException("unknown widget step " + arg);
		}
	}

	/** The system's widget service hears the app's notifyAppWidgetViewDataChanged; the host then asks the list's factory again. */
	private void hearDataChanged(AppWidgetManager manager) {
		final Object service = org.robolectric.util.ReflectionHelpers.getField(manager, "mService");
		if (service != null && java.lang.reflect.Proxy.isProxyClass(service.getClass())
				&& java.lang.reflect.Proxy.getInvocationHandler(service) instanceof DataChangedHandler) {
			return;
		}
		org.robolectric.util.ReflectionHelpers.setField(manager, "mService", java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {com.android.internal.appwidget.IAppWidgetService.class},
				new DataChangedHandler(service)));
	}

	private class DataChangedHandler implements java.lang.reflect.InvocationHandler {
		final Object service;

		DataChangedHandler(Object service) {
			this.service = service;
		}

		@Override
		public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
			if (m.getName().equals("notifyAppWidgetViewDataChanged")) { // (package, ids, viewId)
				for (int id : (int[]) args[1]) {
					widgetDataChanged.add(id + ":" + args[2]);
				}
				return null;
			}
			if (service != null) {
				return m.invoke(service, args);
			}
			Class<?> r = m.getReturnType();
			return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : r == long.class ? 0L : null;
		}
	}

	/**
	 * The host fills each list of the widget the way a launcher does: it binds the RemoteViewsService named by the
	 * list's remote adapter intent, asks the factory for its rows (onDataSetChanged at the first bind and after the
	 * app's notifyAppWidgetViewDataChanged), and shows each row's RemoteViews in the list.
	 */
	private void fillCollections(Application app, int widgetId, View root) throws Exception {
		Object info = ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(
				shadowOf(AppWidgetManager.getInstance(app)), "widgetInfos")).get(widgetId);
		android.widget.RemoteViews views = org.robolectric.util.ReflectionHelpers.getField(info, "lastRemoteViews");
		List<?> actions = views == null ? null : org.robolectric.util.ReflectionHelpers.getField(views, "mActions");
		for (Object action : actions == null ? new ArrayList<>() : actions) {
			if (!action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")) {
				continue;
			}
			int viewId = org.robolectric.util.ReflectionHelpers.getField(action, "mViewId");
			Intent intent = org.robolectric.util.ReflectionHelpers.getField(action, "mIntent");
			String key = widgetId + ":" + viewId;
			com.android.internal.widget.IRemoteViewsFactory factory = widgetFactories.get(key);
			if (factory == null) {
				Class<? extends android.app.Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
				factory = com.android.internal.widget.IRemoteViewsFactory.Stub.asInterface(
						Robolectric.buildService(cls, intent).create().get().onBind(intent)); // onCreate of a new factory
				widgetFactories.put(key, factory);
				widgetDataChanged.add(key);
			}
			if (widgetDataChanged.remove(key)) {
				factory.onDataSetChanged();
			}
			final List<android.widget.RemoteViews> rows = new ArrayList<>();
			for (int i = 0; i < factory.getCount(); i++) {
				rows.add(factory.getViewAt(i));
			}
			System.out.println("widget " + widgetId + " list: " + rows.size() + " rows");
			final Application context = app;
			((AdapterView<android.widget.Adapter>) root.findViewById(viewId)).setAdapter(new android.widget.BaseAdapter() {
				@Override
				public int getCount() {
					return rows.size();
				}

				@Override
				public Object getItem(int position) {
					return rows.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return rows.get(position) == null ? new View(context) : rows.get(position).apply(context, parent);
				}
			});
		}
	}

	/** An activity that a widget tap started comes to the front, or reaches the running one (singleTop). */
	private void deliverPendingLaunch(Application app) {
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null) {
			return;
		}
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get().getClass().getName().equals(next.getComponent().getClassName()) && !c.get().isFinishing()) {
				if (stopped.remove(c)) {
					c.restart().start().newIntent(next).resume();
				} else {
					c.newIntent(next);
				}
				return;
			}
		}
		try {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			stack.add(Robolectric.buildActivity(cls, next).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The user's taps in the file browser on top (FileBrowserActivity): "Up" until the path's folder is reached, the
	 * folder rows down to it, then the file's row, or "Select this folder" for a folder. A relative path starts at
	 * the browser's start folder.
	 */
	private void choose(File target) {
		if (target.getName().contains("*")) { // the user taps the one file the folder shows that fits, e.g. *.json
			final String glob = target.getName().replace(".", "\\.").replace("*", ".*");
			File[] fits = target.getParentFile().listFiles((d, n) -> n.matches(glob));
			if (fits == null || fits.length != 1) {
				throw new IllegalArgumentException("not one file fits " + target);
			}
			target = fits[0];
		}
		View browser = top().findViewById(android.R.id.content);
		ListView list = find(browser, ListView.class, null);
		TextView pathView = find(browser, TextView.class, null);
		if (!target.isAbsolute()) {
			target = new File(pathView.getText().toString(), target.getPath());
		}
		File folder = target.isDirectory() ? target : target.getParentFile();
		String dest = folder.getAbsolutePath();
		while (!(dest + "/").startsWith(pathView.getText().toString().replaceAll("/$", "") + "/")) {
			find(browser, Button.class, "Up").performClick();
			idle();
		}
		String rest = dest.substring(pathView.getText().toString().replaceAll("/$", "").length());
		for (String name : rest.split("/")) {
			if (!name.isEmpty()) {
				tapRow(list, name + "/");
			}
		}
		if (target.isDirectory()) {
			find(browser, Button.class, "Select this folder").performClick();
		} else {
			tapRow(list, target.getName());
		}
	}

	/** The user scrolls the list on the screen (the showing dialog's, else the activity's) that holds the row showing TEXT to it. */
	private void scrollTo(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<ListView> lists = new ArrayList<>();
		shownLists(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), lists);
		for (ListView list : lists) {
			for (int pos = 0; pos < list.getCount(); pos++) {
				if (find(list.getAdapter().getView(pos, null, list), TextView.class, text) != null) {
					list.setSelection(pos);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the next frame lays the rows out where the finger left them
					// the finger moved the list and let go: the list reports the scroll's states
					for (int state : new int[] {android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
							android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
						org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.widget.AbsListView.class, list,
								"reportScrollStateChange", org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, state));
					}
					return;
				}
			}
		}
		throw new IllegalArgumentException("no list row shows '" + text + "'");
	}

	/** The lists the user sees (a pager holds more, off the screen; a side list may stand beside the main one). */
	private static void shownLists(View v, List<ListView> lists) {
		android.graphics.Rect r = new android.graphics.Rect();
		if (v instanceof ListView && v.isShown() && v.getGlobalVisibleRect(r) && r.width() > v.getWidth() / 2) {
			lists.add((ListView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				shownLists(((ViewGroup) v).getChildAt(i), lists);
			}
		}
	}

	private static void tapRow(ListView list, String text) {
		for (int pos = 0; pos < list.getCount(); pos++) {
			if (text.equals(String.valueOf(list.getItemAtPosition(pos)))) {
				list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
				idle();
				return;
			}
		}
		throw new IllegalArgumentException("no row '" + text + "' in the file browser");
	}

	private static <T extends View> T find(View v, Class<T> cls, String text) {
		if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The system's download service completes every queued download: it fetches the URI, writes the destination
	 * file, marks the download successful, serves the file as content://downloads/.../ID, and broadcasts
	 * DOWNLOAD_COMPLETE to the app that queued it.
	 */
	private void download(Application app) throws Exception {
		DownloadManager manager = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(manager);
		for (long id = 1; shadow.getRequest(id) != null; id++) {
			ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
			if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
				continue;
			}
			File dest = new File(request.getDestination().getPath());
			dest.getParentFile().mkdirs();
			try (java.io.InputStream in = new java.net.URL(request.getUri().toString()).openStream()) {
				Files.copy(in, dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
				request.setTotalSize(dest.length());
				request.setBytesSoFar(dest.length());
				downloads.put(id, dest);
			} catch (java.io.IOException e) {
				System.out.println("download " + request.getUri() + " failed: " + e);
				request.setStatus(DownloadManager.STATUS_FAILED);
			}
			if (org.robolectric.shadows.ShadowContentResolver.getProvider(Uri.parse("content://downloads/")) == null) {
				Robolectric.setupContentProvider(DownloadsProvider.class, "downloads");
			}
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.getPackageName()));
		}
	}

	private static final java.util.Map<Long, File> downloads = new java.util.HashMap<>();

	/** The system's downloads provider: opens a completed download's file by its id. */
	public static class DownloadsProvider extends android.content.ContentProvider {
		@Override
		public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			File f = downloads.get(android.content.ContentUris.parseId(uri));
			if (f == null) {
				throw new java.io.FileNotFoundException(uri.toString());
			}
			return android.os.ParcelFileDescriptor.open(f, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Queries always give null here, while the system's downloads provider answers them with
		 * the download's row; only openFile serves a completed download.
		 */
		@Override
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		/**
		 * No MIME type is reported here; the system's downloads provider gives the download's type
		 * for its URI.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	private void popFinished() {
		idle();
		while (!stack.isEmpty() && top().isFinishing()) {
			ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
			Activity finished = gone.get();
			if (stopped.remove(gone)) {
				gone.destroy();
			} else {
				gone.pause().stop().destroy();
			}
			if (!stack.isEmpty()) {
				org.robolectric.shadows.ShadowActivity s = shadowOf(finished);
				Intent started = shadowOf(top()).peekNextStartedActivityForResult() != null
						? shadowOf(top()).getNextStartedActivityForResult().intent : null;
				if (started != null) {
					shadowOf(top()).receiveResult(started, s.getResultCode(), s.getResultIntent());
				}
			}
		}
	}

	private static String launcher(Application app) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		return app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
	}

	private Activity top() {
		if (stack.isEmpty()) {
			throw new IllegalStateException("no activity is running");
		}
		return stack.get(stack.size() - 1).get();
	}

	/**
	 * The user taps (or long-presses) what shows this text on the screen (the dialog on top first): a list row goes to
	 * its list, any other view to the nearest clickable view that holds it. Only views within the visible screen count.
	 */
	private void tapText(String text, boolean longPress) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
		View v = findShownText(root, text);
		if (v == null && root != top().getWindow().getDecorView()) {
			v = findShownText(top().getWindow().getDecorView(), text);
		}
		if (v == null) {
			throw new IllegalArgumentException("no '" + text + "' on the screen");
		}
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				if (longPress) {
					c.performLongClick();
				} else {
					list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				}
				return;
			}
			if (longPress ? c.isLongClickable() : c.isClickable()) {
				if (longPress) {
					c.performLongClick();
				} else {
					c.performClick();
				}
				return;
			}
		}
		throw new IllegalArgumentException("'" + text + "' is not tappable");
	}

	private View rowOf(String text) {
		View v = findShownText(top().getWindow().getDecorView(), text);
		while (v != null && !(v.getParent() instanceof AdapterView)) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		if (v == null) {
			throw new IllegalArgumentException("no row '" + text + "' on the screen");
		}
		return v;
	}

	/**
	 * A long press on the row starts the app's drag; the system then sends the list its drag events: started, entered,
	 * the finger's location over the target row, the drop there, ended.
	 */
	private void drag(View from, View to) {
		AdapterView<?> list = (AdapterView<?>) from.getParent();
		int pos = list.getPositionForView(from);
		list.getOnItemLongClickListener().onItemLongClick(list, from, pos, list.getItemIdAtPosition(pos));
		android.content.ClipData clip = android.content.ClipData.newPlainText("drag", Integer.toString(pos));
		float x = from.getLeft() + from.getWidth() / 2f;
		float y0 = from.getTop() + from.getHeight() / 2f;
		float y1 = to.getTop() + to.getHeight() / 4f; // on its upper part: in front of it
		int[] actions = {android.view.DragEvent.ACTION_DRAG_STARTED, android.view.DragEvent.ACTION_DRAG_ENTERED,
				android.view.DragEvent.ACTION_DRAG_LOCATION, android.view.DragEvent.ACTION_DROP, android.view.DragEvent.ACTION_DRAG_ENDED};
		for (int action : actions) {
			float y = action == android.view.DragEvent.ACTION_DRAG_STARTED || action == android.view.DragEvent.ACTION_DRAG_ENTERED ? y0 : y1;
			list.dispatchDragEvent(android.view.DragEvent.obtain(action, x, y, 0, 0, 0, null, clip.getDescription(),
					action == android.view.DragEvent.ACTION_DROP ? clip : null, null, null, action == android.view.DragEvent.ACTION_DROP));
			idle();
		}
	}

	/** The view with this id in the list row that shows this text (e.g. a row's own button). */
	private View rowView(String text, String entry) {
		View v = findShownText(top().getWindow().getDecorView(), text);
		while (v != null && !(v.getParent() instanceof AdapterView)) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		if (v == null || v.findViewById(id(entry)) == null) {
			throw new IllegalArgumentException("no row '" + text + "' with #" + entry + " on the screen");
		}
		return v.findViewById(id(entry));
	}

	private static View findShownText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()
				&& v.getGlobalVisibleRect(new android.graphics.Rect())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findShownText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** the popup menu's own window is open (a picked item closes it) */
	private static boolean popupShowing(android.widget.PopupMenu popup) {
		return popup != null && ((com.android.internal.view.menu.MenuPopupHelper) org.robolectric.util.ReflectionHelpers.getField(popup, "mPopup")).isShowing();
	}

	/** The options menu as the system builds it when the user opens it; a picked item goes back to the activity. */
	private static android.view.Menu optionsMenu(final Activity activity) {
		com.android.internal.view.menu.MenuBuilder menu = new com.android.internal.view.menu.MenuBuilder(activity);
		menu.setCallback(new com.android.internal.view.menu.MenuBuilder.Callback() {
			@Override
			public boolean onMenuItemSelected(com.android.internal.view.menu.MenuBuilder m, android.view.MenuItem item) {
				return activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
			}

			@Override
			public void onMenuModeChange(com.android.internal.view.menu.MenuBuilder m) {
			}
		});
		activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** The user taps the options-menu item with this title (one a program added at run time, submenus included). */
	private static void menuTitle(android.view.Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			android.view.MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()))) {
				((com.android.internal.view.menu.MenuItemImpl) item).invoke();
				return;
			}
			if (item.hasSubMenu()) {
				try {
					menuTitle(item.getSubMenu(), title);
					return;
				} catch (IllegalArgumentException notHere) {
				}
			}
		}
		throw new IllegalArgumentException("no menu item '" + title + "'");
	}

	private View view(String entry) {
		int id = id(entry);
		// the topmost showing dialog with that view (a picker's closing shows the dialog under it again)
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
				return dialogs.get(i).findViewById(id);
			}
		}
		View v = top().findViewById(id);
		if (v == null) {
			throw new IllegalArgumentException("no view #" + entry + " on the screen");
		}
		return v;
	}

	private int id(String entry) {
		Application app = org.robolectric.RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(entry, "id", app.getPackageName());
		if (id == 0) {
			id = app.getResources().getIdentifier(entry, "id", "android"); // a dialog's button1/button2
		}
		if (id == 0) {
			throw new IllegalArgumentException("no R.id." + entry);
		}
		return id;
	}

	/** The clock runs on for ms; on the way the AlarmManager fires each alarm whose time the clock passes. */
	private static void waitFiringAlarms(Application app, long ms) {
		org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		long end = android.os.SystemClock.uptimeMillis() + ms;
		for (int fired = 0; fired < 100000; fired++) {
			org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm next = null;
			long nextAt = 0;
			for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
				boolean rtc = a.type == android.app.AlarmManager.RTC || a.type == android.app.AlarmManager.RTC_WAKEUP;
				long at = android.os.SystemClock.uptimeMillis() + a.triggerAtTime
						- (rtc ? org.robolectric.shadows.ShadowSystem.currentTimeMillis() : android.os.SystemClock.elapsedRealtime());
				if (next == null || at < nextAt) {
					next = a;
					nextAt = at;
				}
			}
			if (next == null || nextAt > end) {
				break;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, nextAt - android.os.SystemClock.uptimeMillis())));
			alarms.fireAlarm(next);
			idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, end - android.os.SystemClock.uptimeMillis())));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the screen shows now: the top activity, a showing dialog, and the widgets. */
	private void show(String step) throws Exception {
		String base = String.format("%02d-%s", ++shot, step.replaceAll("[^A-Za-z0-9_.-]+", "_"));
		if (!stack.isEmpty()) {
			write(top().getWindow().getDecorView(), base + "-" + top().getClass().getSimpleName());
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				write(dialog.getWindow().getDecorView(), base + "-dialog");
			}
		}
		android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
		if (popupShowing(popup)) { // a popup menu shows in its own window
			List<String> titles = new ArrayList<>();
			for (int i = 0; i < popup.getMenu().size(); i++) {
				titles.add(String.valueOf(popup.getMenu().getItem(i).getTitle()));
			}
			System.out.println("popup menu: " + titles);
		}
		List<android.widget.Toast> toasts = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) { // every toast shown during the step
			System.out.println("toast: " + org.robolectric.util.ReflectionHelpers.getField(
					shadowOf(toasts.get(toastsSeen)), "text"));
		}
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf((android.app.AlarmManager)
				org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms()) {
			System.out.println("alarm: type " + a.type + " at " + a.triggerAtTime + " every " + a.interval + " ms: "
					+ (a.operation != null ? shadowOf(a.operation).getSavedIntent() : a.onAlarmListener));
		}
		for (android.service.notification.StatusBarNotification n : ((android.app.NotificationManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(Application.NOTIFICATION_SERVICE)).getActiveNotifications()) {
			android.os.Bundle extras = n.getNotification().extras;
			System.out.println("notification " + n.getId() + " on channel " + n.getNotification().getChannelId() + ": "
					+ extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / " + extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
		}
		if (!widgets.isEmpty()) {
			Application app = org.robolectric.RuntimeEnvironment.getApplication();
			ShadowAppWidgetManager shadow = shadowOf(AppWidgetManager.getInstance(app));
			for (int i = 0; i < widgets.size(); i++) {
				View v = shadow.getViewFor(widgets.get(i));
				FrameLayout host = onHomeScreen(app, widgets.get(i), v);
				write(host, base + "-widget" + (i + 1));
				host.removeView(v);
			}
		}
	}

	/** The widget's view as the home screen shows it: its lists filled, laid out in its cell. */
	private FrameLayout onHomeScreen(Application app, int widgetId, View v) throws Exception {
		FrameLayout host = new FrameLayout(app);
		host.setBackgroundColor(0xFF606870); // the home screen's wallpaper
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		fillCollections(app, widgetId, v);
		// Every widget gets a fixed 250 by 110 pixel cell, whereas a launcher sizes it from the
		// provider info's minimum width and height.
		host.addView(v, new FrameLayout.LayoutParams(250, 110));
		host.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(110, View.MeasureSpec.EXACTLY));
		host.layout(0, 0, 250, 110);
		return host;
	}

	private void write(View root, String base) throws Exception {
		StringBuilder sb = new StringBuilder();
		dump(root, 0, sb);
		try (PrintWriter w = new PrintWriter(new File(dir, base + ".txt"), StandardCharsets.UTF_8.name())) {
			w.print(sb);
		}
		System.out.print(sb);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(dir, base + ".png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + png.getPath());
	}

	private static void dump(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() == View.GONE) {
			return;
		}
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		sb.append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException e) {
				sb.append(" #").append(v.getId());
			}
		}
		sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
				.append(v.getWidth()).append('x').append(v.getHeight()).append(']');
		if (v.getVisibility() == View.INVISIBLE) {
			sb.append(" INVISIBLE");
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" \"").append(((TextView) v).getText().toString().replace("\n", "\\n")).append('"');
		}
		if (v instanceof android.webkit.WebView) { // the host draws no web page: show what it holds
			org.robolectric.shadows.ShadowWebView.LoadData data = shadowOf((android.webkit.WebView) v).getLastLoadData();
			sb.append(" page: ").append(data != null ? data.data.replace("\n", "\\n") : shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
		}
		sb.append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), depth + 1, sb);
			}
		}
	}
}
