/*
 * Checks the settings screen under Robolectric: choose builds a fresh settings activity, taps a
 * setting row and then a row of the dialog it opens, and the tests then read the saved
 * preferences, the latest toast and screens built afterwards. The default locale is put back after
 * each test so that a locale changed while one test runs does not carry into later ones.
 */
package ru.telveren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;
import static ru.telveren.android.Fixtures.*;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	/**
	 * JUnit makes a new instance for each test method, so this holds the default locale as it was
	 * when that test began.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/** Taps the setting at this row of the settings screen, then the choice at this row of its dialog. */
	private PreferencesActivity choose(int setting, int choice) {
		// Each call builds a new activity, so one choose affects a later one only through what it
		// saved.
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		ListView settings = activity.getListView();
		// Without a measure and a layout the list has no child views and getChildAt would give
		// null; a 2000-pixel height leaves room for every setting row used here.
		settings.measure(0, 0);
		settings.layout(0, 0, 480, 2000);
		settings.performItemClick(settings.getChildAt(setting), setting, setting);
		// Runs the tasks the click posted to the main looper, so the dialog exists before
		// getLatestAlertDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, choice, choice);
		// Runs the handling of the choice (saving it and showing the toast) before the caller
		// checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void languageAppliesAtOnceAndOnTheNextScreen() {
		// First setting row, first choice: the tests expect the language setting to be saved as
		// "Русский".
		PreferencesActivity activity = choose(0, 0);
		assertEquals("Русский", PreferenceManager.getDefaultSharedPreferences(activity).getString("pr_language", ""));
		assertEquals("Язык сменится при следующем открытии экрана", ShadowToast.getTextOfLatestToast());
		// A screen built after the choice already shows the Russian hint, so the language applies
		// to the next screen that opens.
		GroceryListActivity lists = Robolectric.buildActivity(GroceryListActivity.class).setup().get();
		assertEquals("Новый список", ((TextView) lists.findViewById(R.id.add_name_list)).getHint().toString());
		// The third language choice gives a Spanish toast at once, so the toast already uses the
		// language just chosen.
		choose(0, 2);
		assertEquals("El idioma cambia al volver a abrir una pantalla", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fontAndSizeShapeTheRows() {
		long listId = list("Market", "2026-01-05 10:00:00");
		item(listId, "Milk", "ACTIVE", 1);
		Intent intent = new Intent().putExtra("listId", listId);
		ListItemsActivity screen = Robolectric.buildActivity(ListItemsActivity.class, intent).setup().get();
		TextView title = (TextView) screen.findViewById(R.id.list_items_title);
		// Before any font choice, the title is expected to use a typeface other than the default
		// one.
		assertNotSame(Typeface.DEFAULT, title.getTypeface());
		// Second setting, second choice; then third setting, fifth choice, which saves font size
		// "40", as the last assertion checks.
		choose(1, 1);
		choose(2, 4);
		// The screen is rebuilt so that it reads the new preferences.
		screen = Robolectric.buildActivity(ListItemsActivity.class, intent).setup().get();
		ListView rows = (ListView) screen.findViewById(R.id.grocery_list_items);
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 2000);
		TextView label = (TextView) rows.getChildAt(0).findViewById(R.id.label);
		// Text size in pixels is 40 times the display density, for example 40 px at density 1.0
		// and 60 px at 1.5.
		assertEquals(40 * screen.getResources().getDisplayMetrics().density, label.getTextSize(), 0.01);
		assertEquals(new TextView(screen).getTypeface(), label.getTypeface());
		assertEquals("40", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("pr_font_size", ""));
	}
}
