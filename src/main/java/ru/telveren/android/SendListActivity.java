/*
 * Uploads one stored shopping list to a server and then opens an SMS composer with a text carrying
 * the id the server returns. onCreate reads the list id from the launching intent and opens the
 * database that selectOne and selectListItems read. The phone field is filled by hand or through
 * pickContact, onActivityResult and showListPhone. Pressing the send button hides the form and
 * starts a worker thread. That thread calls sentToSite, turns its result into a toast or an SMS
 * intent, and finishes the activity in every case, posting its toasts through showToast.
 */
package ru.telveren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.telveren.android.sqlite.DataSQLHelper;
import ru.telveren.android.sqlite.ListItems;

public class SendListActivity extends Activity implements View.OnClickListener {

	/**
	 * Id of the list row to send; set in onCreate from the "listId" extra and used by selectOne
	 * and selectListItems.
	 */
	private long listId;
	private EditText editPhone;

	/**
	 * Opened in onCreate and closed in onDestroy; both query helpers need it open while the worker
	 * thread runs.
	 */
	private SQLiteDatabase db;

	/**
	 * Request code that onActivityResult matches to route the contact pick result to
	 * showListPhone.
	 */
	private static final int PICK_CONTACT = 7777;
	
	private static String URL_QWOM_SEND_LIST = "http://listhub.example/list/send_list";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_list);
		// getExtras() must not be null here, so the launching intent has to carry the "listId"
		// extra.
		listId = getIntent().getExtras().getLong("listId");
		db = new DataSQLHelper(this).getWritableDatabase();
		
		editPhone = (EditText)findViewById(R.id.editPhone);
		// Formats digits as they are typed, so the text later put into the sms: URI may contain
		// separators.
		editPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		Button sendBotton = (Button)findViewById(R.id.sendBotton);
		sendBotton.setOnClickListener(this);
	}
	
	// asks the contacts app for a contact; the pick button of the send_list layout calls it
	public void pickContact(View v) {
		startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
	}

	// reads the phone numbers of the picked contact into the phone field
	private void showListPhone(Intent data) {
		// Queries the picked contact URI for all columns; only the first row is read, and an empty
		// cursor leaves the field unchanged.
		Cursor cursor = this.managedQuery(data.getData(), null, null, null, null);
		if (cursor.moveToFirst()) {
			
			// Column indices 
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			String hasPhone = cursor.getString(cursor.getColumnIndex("has_phone_number"));
			
			// Do something with phones
			if (hasPhone.equalsIgnoreCase("1")) {
				// Return an array of phones
				try {
					// The Phone data URI is looked up by reflection; any exception here or in the
					// query below lands in the empty catch and leaves the field as it was.
					final Class<?> cls = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
					Field field = cls.getField("CONTENT_URI");
					Uri URI = (Uri)field.get(cls);
					// Selects this contact's phone rows by its _id; column data1 holds each
					// number.
					Cursor phones = getContentResolver().query(URI, null, "contact_id = "+id, null, null);
				
					int i=0;
					// Sized from getCount, so i ends equal to the number of phones read; e.g. 3
					// rows give i = 3 and a choice dialog, while 1 row goes straight into the
					// field.
					final CharSequence[] allPhones = new CharSequence[phones.getCount()];
					while (phones.moveToNext())
						allPhones[i++] = phones.getString(phones.getColumnIndex("data1"));
					phones.close();
				
					// has_phone_number was "1" but no phone rows matched; the same empty-number
					// toast as the outer else is shown.
					if (i > 0) {
						if (i > 1) {
					    	// several numbers: let the user choose one
					    	AlertDialog.Builder b = new AlertDialog.Builder(this);
					    	DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
							
						    	public void onClick(DialogInterface dialog, int which) {
						    		// which is the tapped position in the dialog list, built from
						    		// allPhones, so it indexes the same number.
						    		editPhone.setText(allPhones[which]);
							}
						};
						b.setItems(allPhones, onClick);
						b.create().show();
					} else {
						// only one number
						editPhone.setText(allPhones[0]);
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.send_list_sms_contact_empty_number_phone, Toast.LENGTH_LONG);
			        toast.show();
				}
			} catch (Exception e) {
				
			}

			} else {
				// the contact has no phone number
		        Toast toast = Toast.makeText(this, R.string.send_list_sms_contact_empty_number_phone, Toast.LENGTH_LONG);
		        toast.show();
			}
			
		}
	}

	// toasts may only be shown from the UI thread
	private void showToast(final int resId) {
		// Required because onClick's worker thread calls this; the toast is created and shown on
		// the main thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(SendListActivity.this, resId, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void onClick(View v) {
		if (v.getId() == R.id.sendBotton) {
			String phoneNumber = editPhone.getText().toString();
			// Blank or whitespace-only input shows a toast and keeps the form; trim is only used
			// for the check, and the untrimmed text is what gets sent.
			if (phoneNumber != null && !phoneNumber.trim().equals("")) {
				// hide the form and show the progress indicator
				LinearLayout formSend = (LinearLayout)findViewById(R.id.formSend);
				ProgressBar runSend = (ProgressBar)findViewById(R.id.runSend);
				// The form is not made visible again, because every path of the worker thread ends
				// in finish().
				formSend.setVisibility(View.GONE);
				runSend.setVisibility(View.VISIBLE);
				
				// upload the list and send its id by SMS
				final String sendPhoneNumber = phoneNumber;
				// Database and network work runs off the UI thread; the thread reaches the UI only
				// through showToast and startActivity.
				Thread thread = new Thread() {

					public void run()
					{
						String result = sentToSite();
						// sentToSite returns these two marker strings for its own outcomes; any
						// other string is the server's response body.
						if (result.equals("NO_ITEMS")) {
					        showToast(R.string.send_list_sms_empty_list_items);
						} else if (result.equals("ERROR")) {
					        showToast(R.string.send_list_sms_error);
						} else {
							try {
								// the server must answer with a numeric list id
								Integer.valueOf(result);
								String linkId = result;
								// Builds a text holding the same id three times (a web link, a
								// URI-scheme link and a delimited marker line), separated by blank
								// lines.
								String textSms = "";
								textSms += "--==Android link==-- ";
								String apk = "http://shoplist.example/";
								textSms += apk + linkId;
								textSms += "\r\n";
								textSms += "\r\n";
								textSms += "--==Iphone link==-- ";
								
					            textSms += "ru.telveren://?list=" + linkId + " ";
					            
								textSms += "\r\n";
								textSms += "\r\n";
								textSms += ":ru.telveren.android:" + linkId + ";:;";
								// The intent opens an SMS composer with the number and body
								// prefilled; the send-ok toast follows right after it starts.
								Uri smsUri = Uri.parse("sms:" + sendPhoneNumber);
								Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsUri);
								sendIntent.putExtra("sms_body", textSms);
								startActivity(sendIntent);
								
						        showToast(R.string.send_list_send_ok);
							} catch (Exception e) {
						        showToast(R.string.send_list_sms_error);
							}
							}
						// Reached after every branch, the error toasts included, so the activity
						// closes whatever the result.
						finish();
					}
					
				};
				thread.start();
			} else {
				// no phone number entered
		        Toast toast = Toast.makeText(this, R.string.send_list_sms_empty_number_phone, Toast.LENGTH_LONG);
		        toast.show();
			}
		}
	}
	
	/**
	 * Sends the list to the server.
	 * 
	 * @return the server response, "NO_ITEMS" or "ERROR"
	 */
	private String sentToSite() {
		
		JSONObject list = new JSONObject();
		// selectOne returns a cursor already on the list row, or null when no row has listId; null
		// skips straight to "ERROR".
		Cursor databaseListObject = selectOne(listId);
		if (databaseListObject != null) {
			try {
				String name = "";
				String date = "";
				String closed = "";
				name = databaseListObject.getString(databaseListObject.getColumnIndex("name"));
				date = databaseListObject.getString(databaseListObject.getColumnIndex("date"));
				closed = databaseListObject.getString(databaseListObject.getColumnIndex("closed"));
				list.put("name", name);
				list.put("date", date);
				// Boolean.valueOf is true only for the text "true", ignoring case; any other
				// stored value, such as "1", is sent as false.
				list.put("closed", Boolean.valueOf(closed));
				databaseListObject.close();
				List<ListItems> items = selectListItems();
				// A list with no item rows is not uploaded; the caller shows the empty-list toast
				// for "NO_ITEMS".
				if (items.size() > 0) {
					List<JSONObject> jsonItems = new ArrayList<JSONObject>();
					for (ListItems item: items) {
						JSONObject jsonItem = new JSONObject();
						jsonItem.put("name", item.getName());
						jsonItem.put("count", item.getCount());
						// Null text fields are sent as empty strings, so unit, sum, sum_str,
						// currency and barcode are present in every item object.
						if (item.getUnit() != null)
							jsonItem.put("unit", item.getUnit());
						else
							jsonItem.put("unit", "");
						// The sum goes out as the BigDecimal's string form, e.g. 12.50 stays
						// "12.50", not as a JSON number.
						if (item.getSum() != null)
							jsonItem.put("sum", item.getSum().toString());
						else
							jsonItem.put("sum", "");
						if (item.getSum_str() != null)
							jsonItem.put("sum_str", item.getSum_str());
						else
							jsonItem.put("sum_str", "");
						if (item.getCurrency() != null)
							jsonItem.put("currency", item.getCurrency());
						else
							jsonItem.put("currency", "");
						jsonItem.put("latitude", item.getLatitude());
						jsonItem.put("longitude", item.getLongitude());
						jsonItem.put("sort", item.getSort());
						jsonItem.put("status", item.getStatus());
						jsonItem.put("marker", item.isMarker());
						if (item.getBarcode() != null)
							jsonItem.put("barcode", item.getBarcode());
						else
							jsonItem.put("barcode", "");
						jsonItems.add(jsonItem);
					}
					// Items are attached under "list", so the whole payload is a single JSON
					// object.
					list.put("list", new JSONArray(jsonItems));
					
					// Create a new HttpClient and Post Header
					HttpParams httpParameters = new BasicHttpParams();
					HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
					HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
					
					// Turns off the Expect: 100-continue handshake, so the body is sent with the
					// headers without waiting for an interim reply.
					httpParameters.setBooleanParameter("http.protocol.expect-continue", false);
					DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
					HttpPost httpPost = new HttpPost(URL_QWOM_SEND_LIST);
					
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();  
					// The JSON text travels as one URL-encoded form field named list.
					postParameters.add(new BasicNameValuePair("list", list.toString()));
					httpPost.setEntity(new UrlEncodedFormEntity(postParameters));
					
				    // This entity replaces the one set just above, so the form is encoded as
				    // UTF-8.
				    httpPost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));  
						
					String responseText;
					try {
						// BasicResponseHandler returns the body as a string and throws for a
						// status of 300 or above, which the outer catch turns into "ERROR".
						responseText = httpClient.execute(httpPost, new BasicResponseHandler());
					} finally {
						// Releases the client's connections whether execute returned or threw.
						httpClient.getConnectionManager().shutdown();
					}
					
					return responseText;
				} else {
					return "NO_ITEMS";
				}
				
			} catch (Exception e) {
				// Any JSON, database or network exception, including ones thrown from
				// selectListItems, ends as "ERROR".
				e.printStackTrace();
				return "ERROR";
			}
		}
		return "ERROR";
		
	}
	
	// result of picking a contact
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
	    switch (reqCode) {
	      case (PICK_CONTACT) :
	        // A cancelled pick returns without touching the field; data is read only on RESULT_OK.
	        if (resultCode == Activity.RESULT_OK) {
	        	showListPhone(data);
	        }
	        break;
	    }
	}

    public Cursor selectOne(long id) {
    	// Looks up the list row by primary key; moveToNext positions on the first row so the
    	// caller reads columns directly and must close the returned cursor.
    	Cursor cursor = db.query("list", null, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
        if (cursor.moveToNext()) {
        	return cursor;
        } else {
        	cursor.close();
        	return null;
        }
    }

	/**
	 * Returns all items of the current list.
	 */
    private List<ListItems> selectListItems() {
    	// Items come back ordered by sort descending, which fixes the order of the array sent to
    	// the server.
    	Cursor cursor = db.query("item", null, "list_id=?", new String[] { String.valueOf(listId) }, null, null, "sort DESC");
    	List<ListItems> result = new ArrayList<ListItems>();
    	while (cursor.moveToNext()) {
    		ListItems listItem = new ListItems();
    		listItem.setId(cursor.getLong(cursor.getColumnIndex("_id")));
    		listItem.setList_id(cursor.getLong(cursor.getColumnIndex("list_id")));
    		listItem.setName(cursor.getString(cursor.getColumnIndex("name")));
    		listItem.setCount(cursor.getInt(cursor.getColumnIndex("count")));
    		listItem.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
    		// A missing or blank sum leaves the item's sum unset; text that is not a valid
    		// decimal, e.g. "12,5", falls back to 0.0 through the empty catch.
    		if (cursor.getString(cursor.getColumnIndex("sum")) != null && !cursor.getString(cursor.getColumnIndex("sum")).trim().equals("")) {
    			BigDecimal sum = new BigDecimal("0.0");
    			try {
        			sum = new BigDecimal(cursor.getString(cursor.getColumnIndex("sum")));
    			} catch (Exception e) {
    				
    			}
        		listItem.setSum(sum);
    		}
    		listItem.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
    		// If valueOf throws for the stored status text, the exception reaches sentToSite's
    		// catch and the upload ends as "ERROR".
    		listItem.setStatus(DataSQLHelper.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("status"))));
    		// Only the integer 1 counts as marked; 0 or any other value is false.
    		listItem.setMarker(cursor.getInt(cursor.getColumnIndex("marker")) == 1 ? true : false);
    		listItem.setBarcode(cursor.getString(cursor.getColumnIndex("barcode")));
    		listItem.setSum_str(cursor.getString(cursor.getColumnIndex("sum_str")));
    		listItem.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
    		// Coordinates are set only for non-null columns, so an item without a location keeps
    		// whatever ListItems holds by default.
    		if (!cursor.isNull(cursor.getColumnIndex("latitude")))
    			listItem.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
    		if (!cursor.isNull(cursor.getColumnIndex("longitude")))
    			listItem.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
    		result.add(listItem);
    	}
    	cursor.close();
        return result;
    }

	@Override
	protected void onDestroy() {
		try {
			// Closes the database opened in onCreate; a failure here is ignored so super.onDestroy
			// still runs.
			db.close();
		} catch (Exception e) {
			
		}
		super.onDestroy();
	}
	
}
