package ru.telveren.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import ru.telveren.android.sqlite.DataSQLHelper;

/** Rows stored through the app's own helper, and the ways a test waits and taps like a user. */
class Fixtures {

	private static SQLiteDatabase db;
	private static Object application;

	/** One connection for each test's application. */
	static SQLiteDatabase db() {
		if (application != RuntimeEnvironment.getApplication()) {
			application = RuntimeEnvironment.getApplication();
			db = new DataSQLHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		}
		return db;
	}

	static long list(String name, String date) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("date", date);
		return db().insert("list", null, values);
	}

	static long item(long listId, String name, String status, int sort) {
		ContentValues values = new ContentValues();
		values.put("list_id", listId);
		values.put("name", name);
		values.put("status", status);
		values.put("count", 1);
		values.put("sort", sort);
		return db().insert("item", null, values);
	}

	static String one(String sql, Object... args) {
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++)
			strings[i] = String.valueOf(args[i]);
		android.database.Cursor c = db().rawQuery(sql, strings);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	/** The view of the window shown last that has the given kind. */
	static View lastWindow(java.util.function.Function<ViewGroup, View> find) {
		shadowOf(Looper.getMainLooper()).idle();
		String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
		for (int i = roots.length - 1; i >= 0; i--) {
			View view = find.apply((ViewGroup) WindowManagerGlobal.getInstance().getRootView(roots[i]));
			if (view != null)
				return view;
		}
		return null;
	}

	/** Taps the action at pos of the QuickAction popup shown last. */
	static void tapPopup(int pos) {
		((ViewGroup) lastWindow(root -> root.findViewById(R.id.tracks))).getChildAt(pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the options menu with the screen's menu button, taps the item with this id where it
	 * shows, and returns the ids of the items shown. (Robolectric opens this menu once a screen.)
	 */
	static java.util.List<Integer> tapMenu(Activity activity, int id) {
		activity.findViewById(R.id.button_menu).performClick();
		ListView menu = (ListView) lastWindow(root -> root.getChildAt(0) instanceof ListView ? root.getChildAt(0) : null);
		java.util.List<Integer> shown = new java.util.ArrayList<Integer>();
		for (int i = 0; i < menu.getCount(); i++)
			shown.add(((MenuItem) menu.getItemAtPosition(i)).getItemId());
		if (shown.contains(id))
			menu.performItemClick(menu.getChildAt(shown.indexOf(id)), shown.indexOf(id), id);
		else
			activity.closeOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		return shown;
	}

	/** Makes another app, such as the barcode scanner, take the intents of this action. */
	static void install(String packageName, String action) {
		ComponentName app = new ComponentName(packageName, packageName + ".Main");
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(pm).addIntentFilterForActivity(app, filter);
	}

	/** Posts a form to one of the servers as another phone would, and returns the answer. */
	static String post(String url, String form) throws java.io.IOException {
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Lets the main looper run until the condition holds (work of the app's own threads). */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}
}
