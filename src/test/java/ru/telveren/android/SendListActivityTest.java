/*
 * Drives the send screen: start builds it for a list id, send types a phone number and clicks
 * send, and the tests then check the toast, the SMS intent started and the list that ListServer
 * stored. A ContentProvider subclass answers contact queries, so pick can run the contact pick
 * flow through the real ACTION_PICK result path. Each call to start replaces the activity field,
 * so send and pick always act on the newest screen.
 */
package ru.telveren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.telveren.android.Fixtures.*;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import listserver.ListServer;

@RunWith(RobolectricTestRunner.class)
public class SendListActivityTest {

	private SendListActivity activity;

	private void start(long listId) {
		activity = Robolectric.buildActivity(SendListActivity.class, new Intent().putExtra("listId", listId))
				.setup().get();
	}

	private void send(String phone) {
		((TextView) activity.findViewById(R.id.editPhone)).setText(phone);
		activity.findViewById(R.id.sendBotton).performClick();
		// Runs the main-looper tasks posted by the click before the test reads toasts or the
		// activity's state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sendsTheListAndTextsItsLink() throws Exception {
		// ListServer.start returns at once when port 80 is already bound, so the server and its
		// stored lists outlive a single test; the list id is therefore read from the SMS text
		// rather than assumed.
		ListServer.start();
		long listId = list("Party", "2026-02-10 12:30:00");
		long cake = item(listId, "Торт", "BUY", 2);
		// Fills the remaining item columns so that each of them can be checked after the round
		// trip through the server.
		db().execSQL("update item set count=2, unit='pcs', sum='3.5', marker=1, sum_str='3,50', "
				+ "currency='RUB', latitude=55.75 where _id=" + cake);
		item(listId, "Tea", "ACTIVE", 1);
		start(listId);
		// A blank number gives the empty-number toast and does not finish the activity.
		send(" ");
		assertEquals(activity.getString(R.string.send_list_sms_empty_number_phone), ShadowToast.getTextOfLatestToast());
		send("+7 900 000-00-00");
		// A successful send ends by finishing the activity, so the test waits for that before it
		// reads the started SMS intent.
		await(() -> activity.isFinishing());
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("sms:+7 900 000-00-00", sms.getDataString());
		String id = sms.getStringExtra("sms_body").replaceAll("(?s).*http://shoplist.example/(\\d+).*", "$1");
		assertTrue(sms.getStringExtra("sms_body").contains(":ru.telveren.android:" + id + ";:;"));
		assertEquals(activity.getString(R.string.send_list_send_ok), ShadowToast.getTextOfLatestToast());
		// ListServer's get_list answers with the stored JSON text for ids 1 to the number of lists
		// stored, and with 404 otherwise, in which case openStream throws.
		JSONObject sent = new JSONObject(new String(new java.net.URL("http://lists-server.example/list/get_list?id=" + id)
				.openStream().readAllBytes(), "UTF-8"));
		assertEquals("Party", sent.getString("name"));
		JSONObject first = sent.getJSONArray("list").getJSONObject(0);
		// Fields are joined with "|" so one assertion checks them all: marker 1 comes back as
		// true, count as the int 2, latitude as the double 55.75.
		assertEquals("Торт|2|pcs|3.5|BUY|true|3,50|RUB|55.75", first.getString("name") + "|" + first.getInt("count")
				+ "|" + first.getString("unit") + "|" + first.getString("sum") + "|" + first.getString("status") + "|"
				+ first.getBoolean("marker") + "|" + first.getString("sum_str") + "|" + first.getString("currency")
				+ "|" + first.getDouble("latitude"));
	}

	@Test
	public void serverErrorAnswerToastsTheError() throws Exception {
		ListServer.start();
		// A list with no items ends with the empty-list toast.
		start(list("Lost", "2026-02-10 12:30:00"));
		send("123");
		await(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.send_list_sms_empty_list_items), ShadowToast.getTextOfLatestToast());
		// A new screen for id 12345 goes through the same send and is expected to end with the
		// general error toast.
		start(12345);
		send("123");
		await(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.send_list_sms_error), ShadowToast.getTextOfLatestToast());
	}

	/** The contacts app's provider: contact 1 has one number, 2 has two, 3 none, 4 a flag but no number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Returning true tells Android the provider loaded.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Phone lookups are answered from the selection text, which has to be exactly "contact_id
		 * = N"; contacts 1 and 2 get the first number, 2 also gets the second, and every other
		 * contact gets an empty cursor.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor phones = new MatrixCursor(new String[] { "data1" });
				String contact = selection.replace("contact_id = ", "");
				if (contact.equals("1") || contact.equals("2"))
					phones.addRow(new Object[] { "+7 900 111-11-11" });
				if (contact.equals("2"))
					phones.addRow(new Object[] { "+7 900 222-22-22" });
				return phones;
			}
			// Any other URI is taken as a contact lookup: a URI ending in "4" gives the row ("4",
			// "1"), while one ending in "3" gives ("3", "0").
			MatrixCursor contact = new MatrixCursor(new String[] { "_id", "has_phone_number" });
			contact.addRow(new Object[] { uri.getLastPathSegment(), uri.getLastPathSegment().equals("3") ? "0" : "1" });
			return contact;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private void pick(int contact) {
		ViewGroup form = (ViewGroup) activity.findViewById(R.id.formSend);
		// Clicks each TextView in the form whose text matches send_list_sms_text2, which starts
		// the contact pick.
		for (int i = 0; i < form.getChildCount(); i++)
			if (form.getChildAt(i) instanceof TextView && ((TextView) form.getChildAt(i)).getText().toString()
					.equals(activity.getString(R.string.send_list_sms_text2)))
				form.getChildAt(i).performClick();
		// Checks that the click asked for a contact pick, then answers it with a URI that ends in
		// the contact number, as the contacts app would.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, request.intent.getData());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + contact)));
		// Runs the result handling, including its provider queries, before the caller checks the
		// phone field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickedContactFillsThePhone() {
		// Registering under ContactsContract.AUTHORITY sends the activity's contact queries to the
		// Contacts class above.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		start(list("Party", "2026-02-10 12:30:00"));
		TextView phone = (TextView) activity.findViewById(R.id.editPhone);
		pick(1);
		assertEquals("+7 900 111-11-11", phone.getText().toString());
		pick(2);
		// Contact 2 has two numbers, so a dialog offers them; position 1 selects the second.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals("+7 900 222-22-22", phone.getText().toString());
		pick(3);
		assertEquals(activity.getString(R.string.send_list_sms_contact_empty_number_phone),
				ShadowToast.getTextOfLatestToast());
		// Clears the toast from pick(3) so the next check can only pass on a toast shown by
		// pick(4).
		ShadowToast.reset();
		pick(4);
		assertEquals(activity.getString(R.string.send_list_sms_contact_empty_number_phone),
				ShadowToast.getTextOfLatestToast());
		// After failed picks the send form stays visible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.formSend).getVisibility());
	}
}
