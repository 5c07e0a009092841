/*
 * Fetches a shopping list by numeric id from a remote server as JSON and stores it in the local
 * SQLite database on a background thread. `loadListFromServer` starts the work: `getListServer`
 * supplies the response body, `addList` inserts one "list" row, and one "item" row is then
 * inserted for each named entry. Both the thread and `addList` use the shared `db` field, so
 * `addList` only works while that connection is open. The "ru.telveren.NEW_LIST" broadcast at the
 * end tells listeners to refresh.
 */
package ru.telveren.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.telveren.android.sqlite.DataSQLHelper;

public class SMSReceiver {

	private SQLiteDatabase db;
	private static String URL_QWOM_GET_LIST = "http://lists-server.example/list/get_list?id=";
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {	
			}
		}
	};


	/**
	 * `idStr` is read before any try block, so it must be non-null. If it is empty, non-numeric or
	 * not positive, no thread starts and no broadcast is sent.
	 */
	public void loadListFromServer(final Context context,
			final String idStr) {
		if (idStr.length() > 0) {
			try {
				if (Long.parseLong(idStr) > 0) {
					new Thread() {
						@Override
						public void run() {
							String list = getListServer(idStr);
							// "ERROR" is the value `getListServer` returns on failure. In that
							// case nothing is stored, but the broadcast below still goes out.
							if (!list.equals("ERROR")) {
								try {
									db = new DataSQLHelper(context).getWritableDatabase();
									JSONObject listServer = new JSONObject(
											list);
									// Each optional list field falls back to a default when
									// missing or of the wrong type: the name to empty, the date to
									// the current time, and closed to false.
									String listName = "";
									try {
										listName = listServer
												.getString("name");
									} catch (Exception e1) {
									}
									SimpleDateFormat ft = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									String listDate = ft.format(new Date(
											System.currentTimeMillis()));
									try {
										listDate = listServer
												.getString("date");
									} catch (Exception e1) {
									}
									Boolean closed = false;
									try {
										closed = listServer
												.getBoolean("closed");
									} catch (Exception e1) {
									}
									// `insert` returns -1 on failure, so a failed list row stops
									// any items from being written.
									Long newListID = addList(listName,
											listDate, closed);
									if (newListID > 0) {
										// If "list" is missing, `getJSONArray` throws and the
										// outer catch ends the import. The list row stays, with no
										// items.
										JSONArray listItemsNew = listServer
												.getJSONArray("list");
										for (int i_item = 0; i_item < listItemsNew
												.length(); i_item++) {
											JSONObject itemJSON_New = listItemsNew
													.getJSONObject(i_item);
											String nameItem = itemJSON_New
													.optString("name", null);
											// Entries without a "name" are skipped entirely.
											if (nameItem != null) {
												ContentValues i = new ContentValues();
												i.put("list_id", newListID);
												i.put("name", nameItem);
												Integer countItem = 1;
												try {
													countItem = itemJSON_New
															.getInt("count");
												} catch (Exception e1) {
												}
												i.put("count", countItem);
												String unitItem = itemJSON_New
														.optString("unit", null);
												if (unitItem != null)
													i.put("unit", unitItem);
												// The sum is parsed through `BigDecimal` and stored
												// as its string, so "12.50" keeps its scale. A value
												// like "abc" throws and leaves "0.0".
												BigDecimal sumItem = new BigDecimal(
														"0.0");
												try {
													sumItem = new BigDecimal(
															itemJSON_New
																	.getString("sum"));
												} catch (Exception e1) {
												}
												i.put("sum",
														sumItem.toString());
												String strSumItem = itemJSON_New
														.optString("sum_str", null);// Variation
												// sum
												if (strSumItem != null)
													i.put("sum_str",
															strSumItem);
												String visCurr = itemJSON_New
														.optString("currency", null);
												if (visCurr != null)
													i.put("currency", visCurr);
												// `getDouble` throws when the key is absent or not
												// numeric, so the column is left unset.
												try {
													Double lat = itemJSON_New
															.getDouble("latitude");
													if (lat != null)
														i.put("latitude", lat);
												} catch (Exception e1) {
												}
												try {
													Double lon = itemJSON_New
															.getDouble("longitude");
													if (lon != null)
														i.put("longitude", lon);
												} catch (Exception e1) {
												}
												Integer sort = 0;
												try {
													sort = itemJSON_New
															.getInt("sort");
												} catch (Exception e1) {
												}
												i.put("sort", sort);
												String status = DataSQLHelper.STATUS.ACTIVE.name();
												try {
													status = itemJSON_New
															.getString("status");
												} catch (Exception e1) {
												}
												i.put("status", status);
												// The marker is only put when the key exists. A
												// present but non-boolean value throws and aborts
												// the remaining items.
												Boolean marker = itemJSON_New.has("marker") ? itemJSON_New
														.getBoolean("marker") : null;
												if (marker != null)
													i.put("marker", marker);
												String barcode = itemJSON_New
														.optString("barcode", null);
												if (barcode != null)
													i.put("barcode", barcode);
												// The item date is always the local import time,
												// never a value from the server.
												i.put("date",
														ft.format(new Date(System
																.currentTimeMillis())));
												db.insert("item", null, i);
											}
										}
									}
								} catch (Exception e) {
								} finally {
									// Closing in `finally` releases the connection even when
									// parsing stops partway.
									if (db != null)
										db.close();
								}
							}
							// The broadcast is sent whether the import succeeded, failed or was
							// skipped.
							Intent myIntent = new Intent("ru.telveren.NEW_LIST");
							context.sendBroadcast(myIntent);
						}
					}.start();

				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Returns the response body, or "ERROR" on any failure. A non-2xx status makes
	 * `BasicResponseHandler` throw, which also yields "ERROR". The client is shut down after every
	 * call.
	 */
	private String getListServer(String id) {
		String list = "ERROR";
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(URL_QWOM_GET_LIST + id);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			list = httpclient.execute(request, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return list;
	}

	/**
	 * Relies on `db` already being open. Returns the new row id, or -1 if the insert fails.
	 */
	private Long addList(String name, String date, Boolean closed) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", name);
		initialValues.put("date", date);
		initialValues.put("closed", closed);

		return db.insert("list", null, initialValues);
	}

}
