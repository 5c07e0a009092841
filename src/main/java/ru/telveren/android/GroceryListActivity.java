/*
 * Main screen that shows every shopping list from the SQLite "list" table with its item and
 * bought-item counts, and lets the user add, rename, delete, open or send a list. onCreate applies
 * the saved language, sets up ads unless the widget package is installed, opens the one writable
 * database that all methods share, and wires the listeners. onResume and every change path call
 * showList, which rebuilds the cursor and adapter. A long press opens a QuickAction popup whose
 * positions map to edit, send and remove. ListAdapter draws each row using font fields that
 * showList refreshes, plus a progress bar sized from the counts.
 */
package ru.telveren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.telveren.android.sqlite.DataSQLHelper;

public class GroceryListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	final static int LIST_ITEM = 0;
	private AdView adView;

	private TextView add_name_list;
	private ListView grocery_list;
	private SQLiteDatabase db;
	private BroadcastReceiver onLoadNewList;

	/**
	 * Dialog id for the rename dialog; onCreateDialog reads listId to know which list it edits.
	 */
	private final int EDIT_LIST = 100;
	/**
	 * -1 means no list is chosen. The edit action sets it just before showDialog, and
	 * onCreateDialog clears it after reading it.
	 */
	private long listId = -1;
	/**
	 * Asset path of the row font, or null for the default typeface, and the row text size in dip;
	 * showList reloads both from preferences before the adapter binds rows.
	 */
	private String font = null;
	private float fontSize = 30;
	/**
	 * Looked up in onResume after showList; while it is null or not yet measured, rows fall back
	 * to the default right-hand weight.
	 */
	private LinearLayout list_row_progres;

	private MenuItem menu_visible_buying_list;
	private MenuItem menu_invisible_buying_list;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// One writable connection for the activity's lifetime; every query, insert, update and
		// delete below uses it, and onDestroy closes it. It opens before a shared list loads, so
		// the loading thread finds the tables already created.
		db = (new DataSQLHelper(this)).getWritableDatabase();

		// When the launch URI has a path, its last segment goes to SMSReceiver.loadListFromServer;
		// with no data or no path segment nothing is loaded.
		Uri data = getIntent().getData();
		if (data != null)
			if (data.getLastPathSegment() != null)
				new SMSReceiver().loadListFromServer(getApplicationContext(), data.getLastPathSegment());

		// setLocale
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Maps the stored language name to a locale; an empty or unknown value keeps the device
		// locale. The same mapping is repeated in onConfigurationChanged and PreferencesActivity,
		// so a new language has to be added in all three.
		String language_name = settings.getString("pr_language", "");
		Locale locale = null;
		if (language_name.equals("Русский"))
			locale = new Locale("Ru", "ru");
		else if (language_name.equals("English"))
			locale = new Locale("En", "us");
		else if (language_name.equals("Español"))
			locale = new Locale("es", "ES");
		if (locale != null) {
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// Runs after setContentView, so it affects strings loaded from here on, such as menu
			// titles and dialog texts.
			getApplication().getResources().updateConfiguration(config,
					getApplication().getResources().getDisplayMetrics());
		}
		LinearLayout ads_layout = ((LinearLayout) findViewById(R.id.ads_layout));
		LinearLayout ads_layout_temp = ((LinearLayout) findViewById(R.id.ads_layout_temp));
		// Ads are set up only when the widget package is absent. If it is installed, the ad
		// container is emptied and the second layout is hidden.
		if (!isPackageInstalled(this, "ru.telveren.android.widget")) {
			MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
			ads_layout.addView(adView);
			ads_layout_temp.setVisibility(View.VISIBLE);
		} else {
			ads_layout.removeAllViews();
			ads_layout_temp.setVisibility(View.GONE);
		}

		ImageButton button_add_list = (ImageButton) findViewById(R.id.button_add_list);
		ImageButton button_menu = (ImageButton) findViewById(R.id.button_menu);
		add_name_list = (TextView) findViewById(R.id.add_name_list);
		grocery_list = (ListView) findViewById(R.id.grocery_list);

		button_add_list.setOnClickListener(this);
		button_menu.setOnClickListener(this);
		grocery_list.setOnItemClickListener(this);
		grocery_list.setOnItemLongClickListener(this);

		// Enter in the name field adds a list just like the add button. Both key down and key up
		// reach this, but the second call finds the field cleared and inserts nothing. Other keys
		// return false so the field still handles them.
		add_name_list.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					addList();
					return true;
				}
				return false;
			}
		});

		// Refreshes the list whenever a ru.telveren.NEW_LIST broadcast arrives; exceptions from
		// showList are swallowed. onDestroy unregisters it.
		onLoadNewList = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					showList();
				} catch (Exception ex) {
				}
			}
		};
		registerReceiver(onLoadNewList, new IntentFilter("ru.telveren.NEW_LIST"));

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Runs the same language mapping as onCreate so that a configuration change keeps the
		// saved language in effect.
		super.onConfigurationChanged(newConfig);
		// setLocale
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String language_name = settings.getString("pr_language", "");
		Locale locale = null;
		if (language_name.equals("Русский"))
			locale = new Locale("Ru", "ru");
		else if (language_name.equals("English"))
			locale = new Locale("En", "us");
		else if (language_name.equals("Español"))
			locale = new Locale("es", "ES");
		if (locale != null) {
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplication().getResources().updateConfiguration(config,
					getApplication().getResources().getDisplayMetrics());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the list on every return to this screen, so changes made in ListItemsActivity
		// or in settings such as font and size show up.
		showList();
		list_row_progres = (LinearLayout) findViewById(R.id.list_row_progres);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		// Recolors each item title white with a span over its full text.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem mi = menu.getItem(i);
			SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
			s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
			mi.setTitle(s);
		}

		// The show/hide flag lives in the PREFS_NAME file, not in the default preferences that
		// hold font and language. It defaults to true, which shows all lists.
		SharedPreferences settings = getSharedPreferences(PreferencesActivity.PREFS_NAME, MODE_PRIVATE);
		Boolean visible_buying_list = settings.getBoolean("visible_buying_list", true);

		menu_visible_buying_list = menu.findItem(R.id.visible_buying_list);
		menu_invisible_buying_list = menu.findItem(R.id.invisible_buying_list);

		if (!isPackageInstalled(this, "ru.telveren.android.widget"))
			menu.findItem(R.id.buy_widget).setVisible(true);
		// Only the action that changes the current state is shown: while completed lists are
		// visible the hide item appears, and the reverse.
		if (visible_buying_list) {
			menu_visible_buying_list.setVisible(false);
			menu_invisible_buying_list.setVisible(true);
		} else {
			menu_visible_buying_list.setVisible(true);
			menu_invisible_buying_list.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings: {
			Intent intent = new Intent();
			intent.setClass(this, PreferencesActivity.class);
			startActivity(intent);
			break;
		}
		// Both toggles save the flag with commit before showList so the refresh reads the new
		// value, then swap which menu item is visible.
		case R.id.visible_buying_list: {
			SharedPreferences settings = getSharedPreferences(PreferencesActivity.PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("visible_buying_list", true);
			editor.commit();
			menu_visible_buying_list.setVisible(false);
			menu_invisible_buying_list.setVisible(true);
			showList();
			break;
		}
		case R.id.invisible_buying_list: {
			SharedPreferences settings = getSharedPreferences(PreferencesActivity.PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("visible_buying_list", false);
			editor.commit();
			menu_visible_buying_list.setVisible(true);
			menu_invisible_buying_list.setVisible(false);
			showList();
			break;
		}
		case R.id.buy_widget: {
			// Opens the store page of the widget package, the same package whose presence hides
			// ads.
			Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=ru.telveren.android.widget"));
			startActivity(appIntent);
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	private void showList() {
		SharedPreferences settings = getSharedPreferences(PreferencesActivity.PREFS_NAME, MODE_PRIVATE);
		Boolean visible_buying_list = settings.getBoolean("visible_buying_list", true);

		final SharedPreferences settingsPrefrences = PreferenceManager.getDefaultSharedPreferences(this);
		// The font name, default Hortensia, resolves to an asset path through Application; a name
		// not in the map gives null. The size is stored as a string and parsed, default 30.
		String font_name = settingsPrefrences.getString("pr_font", "Hortensia");
		font = ((Application) getApplicationContext()).getFont(font_name);
		fontSize = Float.parseFloat(settingsPrefrences.getString("pr_font_size", "30"));

		// name, date, closed
		Cursor cursor;
		// Each row carries two correlated subqueries: countitem counts all items of the list, and
		// countbuyitem counts those whose status equals the BUY enum name. Rows sort newest first,
		// and the fixed-width date text sorts in time order as a string.
		if (visible_buying_list) {
			cursor = db.query("list",
					new String[] { "_id", "name", "date", "closed",
							"(select count(*) from item where list_id=list._id) as countitem",
							"(select count(*) from item  where list_id=list._id and status='"
									+ DataSQLHelper.STATUS.BUY.name() + "') as countbuyitem" }, null, null, null, null,
					"date DESC");
		} else {
			// Hidden mode drops lists where every item is bought but keeps empty ones. For 3 of 3
			// bought the filter is false; for 2 of 3, or 0 of 0, it is true.
			cursor = db.query(
					"list",
					new String[] { "_id", "name", "date", "closed",
							"(select count(*) from item where list_id=list._id) as countitem",
							"(select count(*) from item  where list_id=list._id and status='"
									+ DataSQLHelper.STATUS.BUY.name() + "') as countbuyitem" },
					"(countitem=0 AND countitem==countbuyitem) OR countitem<>countbuyitem", null, null, null,
					"date DESC");
		}

		// Each call builds a new adapter over the fresh cursor and replaces the previous one,
		// whose cursor is closed.
		ListAdapter itemAdapter = new ListAdapter(cursor);
		if (grocery_list.getAdapter() != null)
			((ListAdapter) grocery_list.getAdapter()).getCursor().close();

		grocery_list.setAdapter(itemAdapter);
	}

	private void showListItems(long id) {
		Intent intent = new Intent();
		// ListItemsActivity receives the list's row id under the extra key listId.
		intent.putExtra("listId", id);
		intent.setClass(this, ListItemsActivity.class);
		startActivity(intent);
	}

	private void addList() {
		// Whitespace-only names are ignored. The date is stored as yyyy-MM-dd HH:mm:ss in local
		// time, the format that bindView parses and showList sorts by.
		String name = add_name_list.getText().toString().trim();
		if (!name.equals("")) {
			ContentValues values = new ContentValues();
			values.put("name", name);

			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			values.put("date", dateformat.format(new Date(System.currentTimeMillis())));

			db.insert("list", null, values);
			add_name_list.setText("");
			showList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_add_list: {
			addList();
			break;
		}
		case R.id.button_menu: {
			openOptionsMenu();
			break;
		}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
		// CursorAdapter reports the _id column as the item id, so this is the list's row id.
		showListItems(id);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
		// Popup items are added in the order edit, send, remove, and the listener's positions 0, 1
		// and 2 depend on that order.
		QuickAction quickAction = new QuickAction(this);
		ActionItem editItem = new ActionItem(getResources().getDrawable(R.drawable.ic_menu_edit));
		editItem.setTitle(getString(R.string.edit));
		ActionItem sendItem = new ActionItem(getResources().getDrawable(R.drawable.ic_menu_send_2));
		sendItem.setTitle(getString(R.string.send_list_sms));
		ActionItem removeItem = new ActionItem(getResources().getDrawable(R.drawable.delete));
		removeItem.setTitle(getString(R.string.remove));

		quickAction.addActionItem(editItem);
		quickAction.addActionItem(sendItem);
		quickAction.addActionItem(removeItem);

		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(int pos) {
				if (pos == 2) // remove item
				{
					showRemoveDialog(id);
				} else if (pos == 0) // edit
				{
					// Stores the id for onCreateDialog, then removes any cached EDIT_LIST dialog.
					// Without removeDialog, showDialog would reuse the dialog built for the
					// previous list and show its name. Failures from removeDialog are ignored.
					listId = id;
					try {
						removeDialog(EDIT_LIST);
					} catch (Exception ex) {
					}
					showDialog(EDIT_LIST);
				} else if (pos == 1) // send items
				{
					// c items?
					// Sending first checks that the list has items, then that a network is
					// connected, and only then opens SendListActivity with the list id. Each
					// failed check shows a toast instead.
					Cursor items = db.query("item", null, "list_id=?", new String[] { String.valueOf(id) },
							null, null, null);
					if (items != null && items.getCount() > 0) {
						items.close();

						if (isOnline()) {
							Intent intent = new Intent();
							intent.putExtra("listId", id);
							intent.setClass(GroceryListActivity.this, SendListActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(GroceryListActivity.this, R.string.send_list_confirm_internet, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						if (items != null)
							items.close();
						Toast.makeText(GroceryListActivity.this, R.string.send_list_sms_empty_list_items,
								Toast.LENGTH_LONG).show();
					}

				}
			}
		});

		quickAction.show(view);

		return true;
	}

	private void removeItem(long _id) {
		// Items are deleted by list_id before the list row itself, so no item is left pointing to
		// a missing list.
		db.delete("item", "list_id=?", new String[] { String.valueOf(_id) });
		db.delete("list", "_id=?", new String[] { String.valueOf(_id) });
	}

	private AlertDialog showRemoveDialog(final long _id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_delete_title);
		builder.setMessage(R.string.dialog_delete_description);
		// Yes deletes the list and refreshes; No only closes the dialog.
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				removeItem(_id);
				showList();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case EDIT_LIST: {
			// Copies listId into a final local for the button listeners and resets the field to
			// -1, so the id is not reused later.
			final long _id = listId;
			listId = -1;

			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_edit_list);
			dialog.setTitle(R.string.dialog_edit_list);

			final TextView dialog_edit_list_name = (TextView) dialog.findViewById(R.id.dialog_edit_list_name);
			Button dialog_button_save = (Button) dialog.findViewById(R.id.dialog_button_save);
			Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);

			Cursor cursor = db.query("list", null, "_id=?", new String[] { String.valueOf(_id) },
					null, null, null);
			// Pre-fills the field with the current name; a missing row or a null name leaves it
			// blank.
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				if (name != null)
					dialog_edit_list_name.setText(name);
			}
			cursor.close();

			dialog_button_save.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Blank names are rejected: the dialog stays open and nothing is written.
					if (!dialog_edit_list_name.getText().toString().trim().equals("")) {
						ContentValues values = new ContentValues();
						values.put("name", dialog_edit_list_name.getText().toString().trim());

						db.update("list", values, "_id=?", new String[] { String.valueOf(_id) });
						showList();
						dialog.dismiss();
					}
				}
			});

			dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			return dialog;
		}
		}
		// Any other id gets no dialog.
		return null;
	}

	boolean isPackageInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		try {
			// Flag 0 asks for basic package info only; a missing package throws
			// NameNotFoundException, which is reported as false.
			PackageInfo info = pm.getPackageInfo(packagename, 0);
			return info != null;
		} catch (PackageManager.NameNotFoundException nnfe) {
			return false;
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// True for a network that is connected or still connecting; no active network gives false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	private float getDip(Context context, float value) {
		// Converts a dip value to pixels for the current display density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}

	@Override
	protected void onDestroy() {
		// Each cleanup step has its own try, so a failure in the ad view still lets the database
		// close.
		try {
			if (adView != null)
				adView.destroy();
		} catch (Exception ex) {
		}
		try {
			unregisterReceiver(onLoadNewList);
		} catch (Exception ex) {
		}
		try {
			db.close();
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	/**
	 * Binds the cursor built by showList to list_row views, reading the activity's font, fontSize
	 * and list_row_progres fields at bind time.
	 */
	class ListAdapter extends CursorAdapter {

		ListAdapter(Cursor cursor) {
			super(GroceryListActivity.this, cursor);
		}

		@Override
		public void bindView(View row, Context context, Cursor cursor) {
			TextView textView = (TextView) row.findViewById(R.id.list_row);
			TextView textViewDate = (TextView) row.findViewById(R.id.list_row_date);
			LinearLayout list_row_procent_left = (LinearLayout) row.findViewById(R.id.list_row_procent_left);
			LinearLayout list_row_procent_right = (LinearLayout) row.findViewById(R.id.list_row_procent_right);
			ImageView list_row_close = (ImageView) row.findViewById(R.id.list_row_close);
			TextView list_row_proc = (TextView) row.findViewById(R.id.list_row_procent);
			// set font
			if (font != null)
				textView.setTypeface(Typeface.createFromAsset(getAssets(), font));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			// set value
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String date = cursor.getString(cursor.getColumnIndex("date"));
			int countitem = cursor.getInt(cursor.getColumnIndex("countitem"));
			int countbuyitem = cursor.getInt(cursor.getColumnIndex("countbuyitem"));
			// Bought percentage using integer division, 0 for an empty list: 2 of 3 gives 200 / 3
			// = 66.
			int percent_value = 0;
			if (countitem > 0)
				percent_value = 100 * countbuyitem / countitem;
			// Fixed weight for the right part: 60 divided by the measured width, computed in
			// integers and then scaled. A width of 600 gives 6000 / 600 = 10, then 0.1; a width of
			// 1000 gives 6, then 0.06. An unmeasured container keeps 0.1.
			float rightValue = 0.1f;
			try {
				if (list_row_progres != null)
					if (list_row_progres.getWidth() > 0)
						rightValue = 60 * 100 / list_row_progres.getWidth() / 100.0f;
			} catch (Exception ex) {
			}

			// The two weights split the row: the left part gets 1 - rightValue - percent and the
			// right part gets rightValue + percent. With rightValue 0.1 and 3 of 4 bought, percent
			// is 0.75, so left is 0.15 and right is 0.85.
			float percent = 1.0f * percent_value / 100;
			list_row_procent_left.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f - rightValue - percent));
			list_row_procent_right.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, rightValue + percent));
			list_row_proc.setText("(" + countbuyitem + "/" + countitem + ")");
			// The close mark shows only when every item is bought and there is at least one, so an
			// empty list never shows it.
			if (countitem == countbuyitem && countitem > 0)
				list_row_close.setVisibility(View.VISIBLE);
			else
				list_row_close.setVisibility(View.INVISIBLE);
			// Parses the stored date and shows it as dd.MM.yyyy; text that fails to parse leaves
			// the date blank.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateStr = "";
			try {
				Date d = sdf.parse(date);
				dateStr = new SimpleDateFormat("dd.MM.yyyy").format(d);
			} catch (ParseException ex) {
			}
			textViewDate.setText(dateStr);
			textView.setText(name);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflates the row without attaching it, since the ListView adds the row itself.
			return getLayoutInflater().inflate(R.layout.list_row, parent, false);
		}

	}

}
