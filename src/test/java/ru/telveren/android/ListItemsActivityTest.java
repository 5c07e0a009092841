/*
 * Robolectric tests of the screen of one list's items. A fresh Market list is made before each
 * test, items are stored through Fixtures, and the screen is started with that list's id. Tests
 * add items by typing, voice and barcode scan, then change them through long presses, the item
 * popup, the edit dialog, dragging and the menu. They check the rows, the total, the stored
 * columns and the widget broadcasts. Results of other apps are faked by answering the screen's
 * pending startActivityForResult requests, and ListServer is started for the lookup of unknown
 * codes.
 */
package ru.telveren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.telveren.android.Fixtures.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import listserver.ListServer;

@RunWith(RobolectricTestRunner.class)
public class ListItemsActivityTest {

	/**
	 * Package of the barcode scanner app; its SCAN action is what the screen must request.
	 */
	private static final String SCANNER = "com.google.zxing.client.android";

	private long listId;
	private ListItemsActivity activity;

	@Before
	public void market() {
		// Runs before each test, so every test starts with its own list row.
		listId = list("Market", "2026-01-05 10:00:00");
	}

	private void start() {
		// The list id is passed as the listId extra, as the lists screen does.
		Intent intent = new Intent().putExtra("listId", listId);
		activity = Robolectric.buildActivity(ListItemsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setting(String key, boolean value) {
		// commit writes at once, so the next start reads the new value.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(key, value).commit();
	}

	private ListView rows() {
		ListView list = (ListView) activity.findViewById(R.id.grocery_list_items);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list;
	}

	private String names() {
		ListView list = rows();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			names.append(names.length() > 0 ? "," : "").append(label(i).getText());
		return names.toString();
	}

	private TextView label(int position) {
		return (TextView) rows().getChildAt(position).findViewById(R.id.label);
	}

	private void tap(int position) {
		ListView list = rows();
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void longPress(int position) {
		ListView list = rows();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void answer(String action, Intent data) {
		// Consumes the next pending request and checks its action before replying with RESULT_OK
		// and the data.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, request.intent.getAction());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void scan(String code) {
		// SCAN_RESULT is the extra the scanner answers with.
		answer(SCANNER + ".SCAN", new Intent().putExtra("SCAN_RESULT", code));
	}

	private int broadcasts() {
		int count = 0;
		// Counts widget broadcasts for this list only and ignores all others.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (intent.getAction().equals("ru.telveren.android.pro.widget.ACTION_WIDGET_RECEIVER")
					&& intent.getLongExtra("intent_list_id", -1) == listId)
				count++;
		return count;
	}

	@Test
	public void showsTitleAndItemsBySort() {
		// Sort values 3, 2 and 1 list Milk, Bread and Eggs in that order, so the larger value
		// comes first.
		long milk = item(listId, "Milk", "ACTIVE", 3);
		db().execSQL("update item set count=2, unit='l' where _id=" + milk);
		long bread = item(listId, "Bread", "BUY", 2);
		db().execSQL("update item set barcode='4600000000017' where _id=" + bread);
		long eggs = item(listId, "Eggs", "ACTIVE", 1);
		db().execSQL("update item set marker=1 where _id=" + eggs);
		start();
		assertEquals("Market", activity.getTitle());
		assertEquals("Market", ((TextView) activity.findViewById(R.id.list_items_title)).getText().toString());
		// Milk shows its count and unit as (2l); Bread and Eggs have count 1 and no unit, so they
		// show just the name.
		assertEquals("Milk(2l),Bread,Eggs", names());
		// One of the three items, Bread, is bought.
		assertEquals("(1/3)", ((TextView) activity.findViewById(R.id.list_row_procent)).getText().toString());
		// The bought Bread is struck through and the active Milk is not.
		assertTrue((label(1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertFalse((label(0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// The barcode icon stays in the layout but is invisible for rows with no barcode.
		assertEquals(View.VISIBLE, rows().getChildAt(1).findViewById(R.id.barcode_ic).getVisibility());
		assertEquals(View.INVISIBLE, rows().getChildAt(0).findViewById(R.id.barcode_ic).getVisibility());
		assertNotNull(rows().getChildAt(2).findViewById(R.id.marker).getBackground());
		assertNull(rows().getChildAt(0).findViewById(R.id.marker).getBackground());
	}

	@Test
	public void addTypedItemsOnTopAndSuggestFrequentNames() {
		// Names from another list feed the suggestions; Milk is stored three times and Oat milk
		// twice.
		long other = list("Other", "2026-01-01 10:00:00");
		for (String name : new String[] { "Milk", "Milk", "Milk", "Oat milk", "Oat milk", "Mild cheese", "Similac",
				"Milk powder", "Chamomile", "Bread" })
			item(other, name, "ACTIVE", 1);
		start();
		AutoCompleteTextView name = (AutoCompleteTextView) activity.findViewById(R.id.add_name_item);
		// Whitespace alone adds nothing.
		name.setText(" ");
		activity.findViewById(R.id.button_add_item).performClick();
		assertEquals(0, rows().getCount());
		name.setText(" Tea ");
		activity.findViewById(R.id.button_add_item).performClick();
		name.setText("Coffee");
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// New items go on top, so Coffee, added second, is first; Tea was saved trimmed.
		assertEquals("Coffee,Tea", names());
		assertEquals("", name.getText().toString());
		// Runs the filter query directly: five names come back for mil, with Milk first and Oat
		// milk second, the most used first.
		Cursor suggestions = ((CursorAdapter) name.getAdapter()).runQueryOnBackgroundThread("mil");
		assertEquals(5, suggestions.getCount());
		suggestions.moveToFirst();
		assertEquals("Milk", suggestions.getString(suggestions.getColumnIndex("name")));
		suggestions.moveToNext();
		assertEquals("Oat milk", suggestions.getString(suggestions.getColumnIndex("name")));
		suggestions.close();
	}

	@Test
	public void addByVoice() {
		start();
		activity.findViewById(R.id.button_add_item_speak).performClick();
		// With no recognizer installed, the screen offers to install one.
		assertEquals("Install Voice Search?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		install("com.google.android.voicesearch", RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		activity.findViewById(R.id.button_add_item_speak).performClick();
		answer(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("green tea", "green sea"))));
		AlertDialog phrases = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, phrases.getListView().getCount());
		phrases.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("green tea", names());
		activity.findViewById(R.id.button_add_item_speak).performClick();
		answer(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>()));
		assertEquals(activity.getString(R.string.error_voice), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addByScanReusesAKnownCodeElseLooksItUp() throws Exception {
		ListServer.start();
		long other = list("Other", "2026-01-01 10:00:00");
		long known = item(other, "Buckwheat", "ACTIVE", 1);
		db().execSQL("update item set barcode='111' where _id=" + known);
		start();
		// The barcode button stays hidden until pr_show_barcode is on, and the screen reads that
		// setting when started.
		assertEquals(View.GONE, activity.findViewById(R.id.button_add_item_barcode).getVisibility());
		setting("pr_show_barcode", true);
		start();
		activity.findViewById(R.id.button_add_item_barcode).performClick();
		assertEquals("Install Barcode Scanner?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		install(SCANNER, SCANNER + ".SCAN");
		activity.findViewById(R.id.button_add_item_barcode).performClick();
		// 111 is already on an item of another list, so its stored name is reused and the code is
		// saved.
		scan("111");
		assertEquals("Buckwheat", names());
		assertEquals("111", one("select barcode from item where list_id=?", listId));
		// Popup position 3 attaches a barcode; the cancelled reply consumes that request so the
		// next scan answers the button's.
		tap(0);
		tapPopup(3);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		activity.findViewById(R.id.button_add_item_barcode).performClick();
		scan("111");
		// A known code scanned again adds a second item rather than reusing the first.
		assertEquals("Buckwheat,Buckwheat", names());

		activity.findViewById(R.id.button_add_item_barcode).performClick();
		scan("8400000000024");
		// An unknown code starts a lookup behind a progress dialog, and the test waits for the
		// save dialog it leads to.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof ProgressDialog));
		await(() -> activity.getString(R.string.dialog_save_barcode_title)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming adds the found name on top with the scanned code.
		assertEquals("Olive oil 1 l,Buckwheat,Buckwheat", names());
		assertEquals("8400000000024", one("select barcode from item where name='Olive oil 1 l'"));

		activity.findViewById(R.id.button_add_item_barcode).performClick();
		scan("999");
		// For 999 the lookup ends in the search error toast.
		await(() -> activity.getString(R.string.error_search_barcode).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void longPressBuysToTheEndAndRevertsToTheTop() {
		item(listId, "A", "ACTIVE", 3);
		item(listId, "B", "ACTIVE", 2);
		item(listId, "C", "ACTIVE", 1);
		start();
		// A long press buys A and moves it to the end.
		longPress(0);
		assertEquals("B,C,A", names());
		assertEquals("BUY", one("select status from item where name='A'"));
		// A long press on the bought A makes it ACTIVE again and puts it at the top.
		longPress(2);
		assertEquals("A,B,C", names());
		assertEquals("ACTIVE", one("select status from item where name='A'"));
		setting("pr_buy_one_touch", true);
		setting("pr_down_buying", false);
		// With pr_buy_one_touch on and pr_down_buying off, a single tap buys B and it stays in
		// place.
		tap(1);
		assertEquals("A,B,C", names());
		assertEquals("BUY", one("select status from item where name='B'"));
	}

	@Test
	public void itemPopupBuysMarksAttachesAndDeletes() {
		item(listId, "A", "ACTIVE", 2);
		item(listId, "B", "ACTIVE", 1);
		start();
		tap(0);
		// Popup positions as used below: 0 buys, 1 marks, 2 edits, 3 attaches a barcode, 4
		// deletes.
		tapPopup(0);
		assertEquals("B,A", names());
		tap(0);
		View marker = rows().getChildAt(0).findViewById(R.id.marker);
		tapPopup(1);
		assertNotNull(marker.getBackground());
		assertEquals("1", one("select marker from item where name='B'"));
		install(SCANNER, SCANNER + ".SCAN");
		tap(0);
		tapPopup(3);
		// The scan answers the popup's request and is saved to B.
		scan("4600000000017");
		assertEquals("4600000000017", one("select barcode from item where name='B'"));
		assertEquals(View.VISIBLE, rows().getChildAt(0).findViewById(R.id.barcode_ic).getVisibility());
		tap(1);
		tapPopup(4);
		// Deleting asks for confirmation first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("B", names());
	}

	@Test
	public void editSavesNameCountUnitPriceAndScannedBarcode() {
		item(listId, "Milk", "ACTIVE", 1);
		install(SCANNER, SCANNER + ".SCAN");
		start();
		tap(0);
		tapPopup(2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView name = (TextView) dialog.findViewById(R.id.dialog_edit_item_name);
		assertEquals("Milk", name.getText().toString());
		assertEquals("1", ((TextView) dialog.findViewById(R.id.dialog_edit_item_count)).getText().toString());
		((TextView) dialog.findViewById(R.id.dialog_edit_item_count)).setText("3");
		((Spinner) dialog.findViewById(R.id.dialog_edit_item_count_ed)).setSelection(3);
		((TextView) dialog.findViewById(R.id.dialog_edit_item_sum)).setText("2.50");
		// Spinner choice 3 becomes unit l in the stored row; the barcode button's scan fills the
		// dialog's barcode.
		dialog.findViewById(R.id.dialog_button_item_barcode).performClick();
		scan("4600000000017");
		// A whitespace name keeps the dialog open.
		name.setText(" ");
		dialog.findViewById(R.id.dialog_button_save).performClick();
		assertTrue(dialog.isShowing());
		name.setText("Kefir");
		dialog.findViewById(R.id.dialog_button_save).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Kefir|3|l|2.50|4600000000017",
				one("select name||'|'||count||'|'||unit||'|'||sum||'|'||barcode from item"));
		assertEquals("Kefir(3l)", names());
		// The total is count times price: 3 × 2.50 = 7.50.
		assertEquals("7.50", ((TextView) activity.findViewById(R.id.list_sum_items)).getText().toString());
	}

	@Test
	public void editCountAndPriceRules() {
		long milk = item(listId, "Milk", "ACTIVE", 1);
		db().execSQL("update item set count=4, sum='9.99' where _id=" + milk);
		start();
		// Each case is count text, price text and the expected stored count|sum: a blank count
		// keeps 4 and a blank price saves 0, while a non-number count saves 1.
		for (String[] edit : new String[][] { { "", "", "4|0" }, { "2x", " ", "1|0" } }) {
			tap(0);
			tapPopup(2);
			Dialog dialog = ShadowDialog.getLatestDialog();
			((TextView) dialog.findViewById(R.id.dialog_edit_item_count)).setText(edit[0]);
			((TextView) dialog.findViewById(R.id.dialog_edit_item_sum)).setText(edit[1]);
			dialog.findViewById(R.id.dialog_button_save).performClick();
			assertEquals(edit[2], one("select count||'|'||sum from item"));
			// With every price 0 the total bar is hidden.
			assertEquals(View.GONE, activity.findViewById(R.id.list_sum_items_bar).getVisibility());
		}
	}

	@Test
	public void priceTotalAndProgress() {
		long tea = item(listId, "Tea", "ACTIVE", 3);
		start();
		// There are no prices yet, so there is no total bar.
		assertEquals(View.GONE, activity.findViewById(R.id.list_sum_items_bar).getVisibility());
		db().execSQL("update item set count=3, sum='2.5' where _id=" + tea);
		long tv = item(listId, "TV", "BUY", 2);
		db().execSQL("update item set sum='1000' where _id=" + tv);
		item(listId, "Salt", "ACTIVE", 1);
		start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list_sum_items_bar).getVisibility());
		// Tea at 3 × 2.5 = 7.50 plus TV at 1 × 1000, bought items included; Salt has no price. The
		// result is grouped with a comma.
		assertEquals("1,007.50", ((TextView) activity.findViewById(R.id.list_sum_items)).getText().toString());
		assertEquals("(1/3)", ((TextView) activity.findViewById(R.id.list_row_procent)).getText().toString());
	}

	@Test
	public void dragAndDropReordersAndTheOrderStays() {
		item(listId, "A", "ACTIVE", 3);
		item(listId, "B", "ACTIVE", 2);
		item(listId, "C", "ACTIVE", 1);
		start();
		ListView list = rows();
		int rowHeight = list.getChildAt(0).getHeight();
		long time = SystemClock.uptimeMillis();
		// The press starts in the middle of row 0 (A) at x 5 and ends in the middle of row 2.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, rowHeight / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 5, rowHeight * 3 / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 5, rowHeight * 5 / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 5, rowHeight * 5 / 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("B,C,A", names());
		// A fresh screen keeps the dragged order, so it was stored.
		start();
		assertEquals("B,C,A", names());
	}

	@Test
	public void menuSortsByNameAndHidesBoughtItems() {
		item(listId, "b", "ACTIVE", 4);
		item(listId, "a", "BUY", 3);
		item(listId, "d", "ACTIVE", 2);
		item(listId, "c", "ACTIVE", 1);
		item(listId, "e", "BUY", 5);
		start();
		tapMenu(activity, R.id.sort_by_name);
		// Sorting by name puts the active b, c and d before the bought a and e, each group
		// ascending.
		assertEquals("b,c,d,a,e", names());
		// clickMenuItem is used because the menu opens only once per screen; a second pick
		// reverses the order.
		shadowOf(activity).clickMenuItem(R.id.sort_by_name);
		assertEquals("d,c,b,e,a", names());
		start();
		assertFalse(tapMenu(activity, R.id.invisible_buying_item).contains(R.id.visible_buying_item));
		// Hiding bought items keeps the descending order, and both survive a restart.
		assertEquals("d,c,b", names());
		start();
		assertEquals("d,c,b", names());
		shadowOf(activity).clickMenuItem(R.id.sort_by_name);
		assertEquals("b,c,d", names());
		assertFalse(tapMenu(activity, R.id.visible_buying_item).contains(R.id.invisible_buying_item));
		// Bought items come back as e,a, the order they had before being hidden, after the active
		// ones.
		assertEquals("b,c,d,e,a", names());
	}

	@Test
	public void menuSendChecksItemsAndNetworkAndOpensSettingsAndWidgetPage() {
		start();
		// The list is still empty, so send only shows a toast.
		assertTrue(tapMenu(activity, R.id.send_list_sms).contains(R.id.buy_widget));
		assertEquals(activity.getString(R.string.send_list_sms_empty_list_items), ShadowToast.getTextOfLatestToast());
		item(listId, "Milk", "ACTIVE", 1);
		start();
		tapMenu(activity, R.id.send_list_sms);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(listId, next.getLongExtra("listId", -1));
		start();
		tapMenu(activity, R.id.settings);
		assertEquals(PreferencesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		start();
		tapMenu(activity, R.id.buy_widget);
		assertEquals("market://details?id=ru.telveren.android.widget",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void everyChangeBroadcastsTheListId() {
		item(listId, "B", "ACTIVE", 2);
		item(listId, "A", "ACTIVE", 1);
		start();
		// Adding, buying, saving an unchanged edit and sorting each send at least one widget
		// broadcast for the list.
		int seen = broadcasts();
		((TextView) activity.findViewById(R.id.add_name_item)).setText("C");
		activity.findViewById(R.id.button_add_item).performClick();
		assertTrue(broadcasts() > seen);
		seen = broadcasts();
		longPress(0);
		assertTrue(broadcasts() > seen);
		seen = broadcasts();
		tap(0);
		tapPopup(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_save).performClick();
		assertTrue(broadcasts() > seen);
		seen = broadcasts();
		tapMenu(activity, R.id.sort_by_name);
		assertTrue(broadcasts() > seen);
	}
}
