package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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

/**
 * Stand-in for the device: the program's start on a machine with no Android device. It runs the app in the
 * Robolectric host with NATIVE graphics, performs the user's actions and after each step prints what the screen
 * shows (view tree with ids and texts) and writes a PNG of it into target/device/. Not part of the test suite.
 *
 *   mvn -q test -Dtest=DeviceDriver -Ddevice.steps="click:button_trigger;wait:90;menu:action_help"
 *   mvn -q test -Dtest=DeviceDriver -Ddevice.file=steps.txt          (one step a line, # comments)
 *
 * Steps:  start[:Activity]   launch an activity (default: the manifest's launcher), the user's screen from then on
 *         click:ID  longclick:ID  menu:ID  type:ID=text  item:ID=position (tap a list row)
 *         wait:SECONDS (the clock runs on)  back  recreate  pause (pause and resume the activity)
 *         intent:ACTION (a new intent to the running activity)  broadcast:ACTION
 *         open (the activity the app started last comes to the front)  finish (it closes, its result goes back)
 *         widget:add:Provider  widget:update  widget:tap:N:ID (tap a view of the N-th widget)  widget:delete:N
 * ID is a resource id entry name. The system grants every permission the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", instrumentedPackages = {"com.quabevan"})
public class DeviceDriver {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> widgets = new ArrayList<>();
	private Class<? extends AppWidgetProvider> widgetProvider;
	private File dir;
	private int shot;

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
		List<String> list = new ArrayList<>();
		for (String s : steps.split("[;\n]")) {
			s = s.trim();
			if (!s.isEmpty() && !s.startsWith("#")) {
				list.add(s);
			}
		}
		if (list.isEmpty() || !(list.get(0).startsWith("start") || list.get(0).startsWith("widget"))) {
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
		case "type": {
			String[] kv = arg.split("=", 2);
			((TextView) view(kv[0])).setText(kv.length > 1 ? kv[1] : "");
			break;
		}
		case "item": {
			String[] kv = arg.split("=", 2);
			AdapterView<?> list = (AdapterView<?>) view(kv[0]);
			int pos = Integer.parseInt(kv[1]);
			View row = list.getChildAt(pos - list.getFirstVisiblePosition());
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
			break;
		}
		case "wait":
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000)));
			break;
		case "back":
			top().onBackPressed();
			popFinished();
			break;
		case "recreate":
			stack.get(stack.size() - 1).recreate();
			break;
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
		case "widget":
			widget(app, arg);
			break;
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
			int id = shadow.createWidget(widgetProvider, layout);
			widgets.add(id);
			break;
		}
		case "update": {
			int[] ids = manager.getAppWidgetIds(new ComponentName(app, widgetProvider));
			app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
					.setComponent(new ComponentName(app, widgetProvider))
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
			break;
		}
		case "tap": {
			View v = shadow.getViewFor(widgets.get(Integer.parseInt(p[1]) - 1));
			v.findViewById(id(p[2])).performClick();
			idle();
			deliverPendingLaunch(app);
			break;
		}
		case "delete": {
			int id = widgets.remove(Integer.parseInt(p[1]) - 1);
			AppWidgetProvider provider = widgetProvider.getDeclaredConstructor().newInstance();
			provider.onDeleted(app, new int[] {id});
			if (widgets.isEmpty()) {
				provider.onDisabled(app);
			}
			break;
		}
		default:
			throw new IllegalArgumentException("unknown widget step " + arg);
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
				c.newIntent(next);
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

	private void popFinished() {
		idle();
		while (!stack.isEmpty() && top().isFinishing()) {
			ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
			Activity finished = gone.get();
			gone.pause().stop().destroy();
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

	private View view(String entry) {
		int id = id(entry);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
			return dialog.findViewById(id);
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
			throw new IllegalArgumentException("no R.id." + entry);
		}
		return id;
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
		CharSequence toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("toast: " + toast);
		}
		if (!widgets.isEmpty()) {
			Application app = org.robolectric.RuntimeEnvironment.getApplication();
			ShadowAppWidgetManager shadow = shadowOf(AppWidgetManager.getInstance(app));
			for (int i = 0; i < widgets.size(); i++) {
				View v = shadow.getViewFor(widgets.get(i));
				FrameLayout host = new FrameLayout(app);
				if (v.getParent() instanceof ViewGroup) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				host.addView(v, new FrameLayout.LayoutParams(250, 110));
				host.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(110, View.MeasureSpec.EXACTLY));
				host.layout(0, 0, 250, 110);
				write(host, base + "-widget" + (i + 1));
				host.removeView(v);
			}
		}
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
		sb.append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), depth + 1, sb);
			}
		}
	}
}
