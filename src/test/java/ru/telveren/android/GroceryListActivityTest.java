/*
 * Robolectric tests of the screen of shopping lists. Each test stores rows through Fixtures,
 * starts GroceryListActivity, then acts as a user would through taps, long presses, popup and menu
 * picks and dialogs, and checks both the shown rows and the database. The activity field holds the
 * screen from the latest start, so a test that starts twice checks only the second screen. The
 * shared-link test also runs ListServer and waits on broadcasts, since that list loads on the
 * app's own threads.
 */
package ru.telveren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.telveren.android.Fixtures.*;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import listserver.ListServer;

@RunWith(RobolectricTestRunner.class)
public class GroceryListActivityTest {

	private GroceryListActivity activity;

	private void start() {
		start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ru.telveren.android"));
	}

	private void start(Intent intent) {
		// setup() takes the activity through create, start and resume, and the idle then runs
		// whatever that posted.
		activity = Robolectric.buildActivity(GroceryListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView lists() {
		ListView list = (ListView) activity.findViewById(R.id.grocery_list);
		// Advances the main looper by 100 ms so delayed posts that fill or lay out the rows run
		// first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list;
	}

	private String rowText(int position, int id) {
		// position is a child index, which equals the adapter position only while the list is
		// scrolled to the top.
		return ((TextView) lists().getChildAt(position).findViewById(id)).getText().toString();
	}

	private void longPress(int position) {
		ListView list = lists();
		// Calls the long-press listener directly with the row's adapter id rather than simulating
		// a touch.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
				list.getItemIdAtPosition(position));
	}

	@Test
	public void startShowsListsNewestFirstWithProgressAndAds() {
		long old = list("Market", "2026-01-05 10:00:00");
		item(old, "Milk", "BUY", 1);
		// Inserted after Market but dated later, so it must appear first.
		long newer = list("Party", "2026-02-10 12:30:00");
		item(newer, "Cake", "BUY", 2);
		item(newer, "Tea", "ACTIVE", 1);
		start();
		assertEquals("Party", rowText(0, R.id.list_row));
		// The stored date is shown as day.month.year without the time.
		assertEquals("10.02.2026", rowText(0, R.id.list_row_date));
		// One of Party's two items is bought, giving 1/2 and no close mark; Market's single bought
		// item gives 1/1 and a visible one.
		assertEquals("(1/2)", rowText(0, R.id.list_row_procent));
		assertEquals(View.INVISIBLE, lists().getChildAt(0).findViewById(R.id.list_row_close).getVisibility());
		assertEquals("(1/1)", rowText(1, R.id.list_row_procent));
		assertEquals(View.VISIBLE, lists().getChildAt(1).findViewById(R.id.list_row_close).getVisibility());
		assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.ads_layout)).getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ads_layout_temp).getVisibility());
	}

	@Test
	public void widgetInstalledHidesAdsAndItsMenuItem() {
		// Only the package entry is faked; its presence alone must hide the ads and the widget
		// menu item.
		PackageInfo widget = new PackageInfo();
		widget.packageName = "ru.telveren.android.widget";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(widget);
		start();
		assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.ads_layout)).getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.ads_layout_temp).getVisibility());
		assertFalse(tapMenu(activity, R.id.settings).contains(R.id.buy_widget));
	}

	@Test
	public void addListByButtonOrEnterButNotBlank() {
		start();
		TextView name = (TextView) activity.findViewById(R.id.add_name_list);
		// Whitespace alone counts as blank, so no list is added.
		name.setText("  ");
		activity.findViewById(R.id.button_add_list).performClick();
		assertEquals(0, lists().getCount());
		name.setText("Weekend");
		activity.findViewById(R.id.button_add_list).performClick();
		name.setText("Dacha");
		// Enter goes as a key down and a key up; this key, not the button, must add Dacha.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(2, lists().getCount());
		assertEquals("", name.getText().toString());
		assertEquals("2", one("select count(*) from list where name in ('Weekend', 'Dacha')"));
	}

	@Test
	public void tapOpensTheList() {
		long id = list("Market", "2026-01-05 10:00:00");
		start();
		ListView list = lists();
		// The row's adapter id must arrive as the listId extra of ListItemsActivity.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListItemsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getLongExtra("listId", -1));
	}

	@Test
	public void renameKeepsTheNameUntilANonBlankOneIsSaved() {
		long id = list("Market", "2026-01-05 10:00:00");
		start();
		longPress(0);
		// Popup position 0 renames; 1 sends and 2 removes, as the later tests use them.
		tapPopup(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView name = (TextView) dialog.findViewById(R.id.dialog_edit_list_name);
		assertEquals("Market", name.getText().toString());
		// A whitespace name leaves the dialog open and the stored name unchanged.
		name.setText(" ");
		dialog.findViewById(R.id.dialog_button_save).performClick();
		assertTrue(dialog.isShowing());
		assertEquals("Market", one("select name from list where _id=?", id));
		// The trailing space is trimmed before saving, both in the row and in the database.
		name.setText("Bazaar ");
		dialog.findViewById(R.id.dialog_button_save).performClick();
		assertTrue(!dialog.isShowing());
		assertEquals("Bazaar", rowText(0, R.id.list_row));
		assertEquals("Bazaar", one("select name from list where _id=?", id));
	}

	@Test
	public void removeDeletesTheListAndItsItems() {
		long id = list("Market", "2026-01-05 10:00:00");
		item(id, "Milk", "ACTIVE", 1);
		start();
		longPress(0);
		tapPopup(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lists().getCount());
		assertEquals("0", one("select count(*) from item where list_id=?", id));
	}

	@Test
	public void sendChecksItemsThenNetworkThenOpensTheSendScreen() {
		list("Empty", "2026-01-01 10:00:00");
		// Full is newer, so it is row 0 and Empty is row 1.
		long full = list("Full", "2026-01-02 10:00:00");
		item(full, "Milk", "ACTIVE", 1);
		start();
		longPress(1);
		tapPopup(1);
		assertEquals(activity.getString(R.string.send_list_sms_empty_list_items), ShadowToast.getTextOfLatestToast());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored for the last attempt.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		longPress(0);
		tapPopup(1);
		// With no active network a toast is shown and no screen starts.
		assertEquals(activity.getString(R.string.send_list_confirm_internet), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(network);
		longPress(0);
		tapPopup(1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(full, next.getLongExtra("listId", -1));
	}

	@Test
	public void completedListsHideAndShowFromTheMenu() {
		long done = list("Done", "2026-01-01 10:00:00");
		item(done, "Milk", "BUY", 1);
		// Empty has no items and stays listed, while Done, with all its items bought, is hidden.
		list("Empty", "2026-01-02 10:00:00");
		start();
		// tapMenu returns the items shown before the tap, so the menu offers only the choice
		// opposite the current state.
		assertFalse(tapMenu(activity, R.id.invisible_buying_list).contains(R.id.visible_buying_list));
		assertEquals(1, lists().getCount());
		assertEquals("Empty", rowText(0, R.id.list_row));
		// A fresh screen still shows one list, so hiding persists across starts.
		start();
		assertEquals(1, lists().getCount());
		assertFalse(tapMenu(activity, R.id.visible_buying_list).contains(R.id.invisible_buying_list));
		assertEquals(2, lists().getCount());
	}

	@Test
	public void menuButtonOpensSettingsAndTheWidgetPage() {
		start();
		assertTrue(tapMenu(activity, R.id.settings).contains(R.id.buy_widget));
		assertEquals(PreferencesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		start();
		tapMenu(activity, R.id.buy_widget);
		assertEquals(Uri.parse("market://details?id=ru.telveren.android.widget"),
				shadowOf(activity).getNextStartedActivity().getData());
	}

	private long newListBroadcasts() {
		// Counts the NEW_LIST broadcasts sent so far in this test's application.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(sent -> sent.getAction().equals("ru.telveren.NEW_LIST")).count();
	}

	@Test
	public void sharedListLinkLoadsTheListFromTheServer() throws Exception {
		ListServer.start();
		// The second item gives only a name, to check the defaults the app fills in.
		String json = "{'name':'Shared','date':'2026-03-01 09:00:00','closed':false,'list':[{'name':'Хлеб',"
				+ "'count':2,'unit':'pcs','sum':'1.5','sum_str':'','currency':'','sort':1,'status':'BUY',"
				+ "'marker':true,'barcode':'4600000000017'},{'name':'Соль'}]}";
		// Posted as another phone would; the server's answer is the id put in the link.
		String id = post("http://listhub.example/list/send_list", "list=" + URLEncoder.encode(json, "UTF-8"));
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shoplist.example/" + id))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		// The link must resolve to this screen, so the app's intent filter matches it.
		assertEquals(GroceryListActivity.class.getName(),
				link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
		start(link);
		// The list loads off the main thread, so the test waits for its NEW_LIST broadcast.
		await(() -> newListBroadcasts() == 1);
		assertEquals("Shared", rowText(0, R.id.list_row));
		assertEquals("(1/2)", rowText(0, R.id.list_row_procent));
		// marker true is stored as 1.
		assertEquals("Хлеб|2|pcs|1.5|BUY|1|4600000000017", one("select name||'|'||count||'|'||unit||'|'||sum||'|'"
				+ "||status||'|'||marker||'|'||barcode from item where unit is not null"));
		// Missing fields become count 1, status ACTIVE, marker 0 and no unit.
		assertEquals("Соль|1|ACTIVE|0", one("select name||'|'||count||'|'||status||'|'||marker from item where unit is null"));
		// The next id was never posted in this test; it still broadcasts NEW_LIST but adds no
		// list.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shoplist.example/" + (Integer.parseInt(id) + 1))));
		await(() -> newListBroadcasts() == 2);
		assertEquals("1", one("select count(*) from list"));
		// Building and destroying a fresh screen must leave the receiver count unchanged, so the
		// screen unregisters what it registers.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		Robolectric.buildActivity(GroceryListActivity.class).setup().destroy();
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}
}
