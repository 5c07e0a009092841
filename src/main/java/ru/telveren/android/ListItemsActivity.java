/*
 * Shows and edits the items of one grocery list stored in SQLite, chosen by the listId extra of
 * the starting intent. Each change follows the same cycle. A method writes to the item table,
 * showList re-reads the rows into arrayItems, recomputes the price total and the bought-progress
 * bar, and rebinds IconicAdapter, and sendUpdateWidget broadcasts the list id. Items can be added
 * by typing with suggestions, by voice, or by barcode scan; scan and voice results return through
 * onActivityResult, and the fields idItemTemp, addItemTemp, posItemEdit and matches carry state
 * across those asynchronous steps. Row order lives in the sort column, which updateSort rewrites
 * after drags, buy toggles and name sorting.
 */
package ru.telveren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleCursorAdapter.CursorToStringConverter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.tlv.TouchListView;
import com.commonsware.cwac.tlv.TouchListView.DragListener;
import com.commonsware.cwac.tlv.TouchListView.DropListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.telveren.android.QuickAction.OnActionItemClickListener;
import ru.telveren.android.barcode.UPCDatabase;
import ru.telveren.android.scan.IntentIntegrator;
import ru.telveren.android.scan.IntentResult;
import ru.telveren.android.sqlite.DataSQLHelper;
import ru.telveren.android.sqlite.DataSQLHelper.STATUS;
import ru.telveren.android.sqlite.ListItems;

/**
 * The activity is its own click, item-click and long-click listener, so onClick dispatches on view
 * id and onItemClick and onItemLongClick dispatch on a preference instead of using separate
 * listener objects.
 */
public class ListItemsActivity extends Activity implements OnItemClickListener,
        OnClickListener, OnItemLongClickListener {

    /**
     * Writable database opened in onCreate and closed in onDestroy; every query and write in the
     * class goes through it.
     */
    private SQLiteDatabase db;
    /**
     * Id of the shown list; every item query, insert and sort rewrite is scoped by it.
     */
    private long listId;
    private AutoCompleteTextView add_name_item;
    private TouchListView grocery_list_items;
    /**
     * Paint flags of a row label before any strike-through, captured by the first getView call; -1
     * means not yet captured.
     */
    private int standartPaintFlags = -1;
    /**
     * Replaced on every showList; moveItems edits the backing list through it.
     */
    private IconicAdapter adapter = null;
    /**
     * Backing list of the adapter, cleared and refilled in place by showList and never reassigned,
     * so the adapter and this field share one list.
     */
    private ArrayList<ListItems> arrayItems = new ArrayList<ListItems>();
    /**
     * Last scanned code, kept so the LOAD_BARCODE dialog can start a lookup for it when
     * onCreateDialog builds that dialog.
     */
    private String scanResultBarcode;
    /**
     * Display width in pixels, set in onResume and onConfigurationChanged; showList uses it for
     * the progress bar weights and skips that term while it is 0.
     */
    private int width;
    /**
     * Item id waiting for a barcode from the item menu; a positive value sends the next scan
     * result to that item, after which it goes back to -1.
     */
    private long idItemTemp = -1;
    /**
     * Set when the add-by-barcode button starts a scan, so onActivityResult creates a new item
     * from the result; cleared once used.
     */
    private boolean addItemTemp = false;
    /**
     * Row position passed from the item menu to onCreateDialog(EDIT_ITEM), which reads it and
     * resets it to -1.
     */
    private int posItemEdit = -1;
    /**
     * Managed dialog ids for showDialog and onCreateDialog; they must differ from each other and
     * from VOICE_RESULT_LIST.
     */
    private final int EDIT_ITEM = 100;
    private final int LOAD_BARCODE = 500;
    private MenuItem menu_visible_buying_item, menu_invisible_buying_item;
    /**
     * Request code that separates speech results from scan results in onActivityResult.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    /**
     * Recognized phrases from the last speech result, read when the VOICE_RESULT_LIST dialog is
     * built.
     */
    private ArrayList<String> matches;
    private final int VOICE_RESULT_LIST = 4321;
    /**
     * Scroll state saved by savePositionList before each reload and restored after it: the index
     * of the first visible row and its top offset in pixels.
     */
    private int positionIndex = 0;
    private int positionTop = 0;
    /**
     * Asset path of the chosen typeface, or null to keep the default; fontSize is in dip and also
     * drives row height.
     */
    private String font = null;
    private float fontSize = 30;
    /**
     * Last EDIT_ITEM dialog, kept so a barcode scanned from inside it can be written into its
     * barcode field.
     */
    private Dialog dialog;
    /**
     * Direction passed to the next name sort; sortByName flips it after each use.
     */
    private Sort sortDirection = Sort.UP;
    /**
     * Called when a drag ends in the TouchListView; moves the dragged row to the drop position and
     * saves the new order.
     */
    private DropListener onDrop = new DropListener() {
        @Override
        public void drop(int from, int to) {
            moveItems(from, to);
        }
    };

    /**
     * Listener with no action; intermediate drag positions change nothing.
     */
    private DragListener onDrag = new DragListener() {

        @Override
        public void drag(int from, int to) {
        }
    };
    /**
     * Receives the product lookup result started by the LOAD_BARCODE dialog. It is created on the
     * main thread, so it runs there and may touch dialogs and views. It first removes the progress
     * dialog, which also makes the next showDialog(LOAD_BARCODE) build a new dialog and start a
     * new lookup.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String res_barcode_name = msg.getData().getString("res_barcode_name");
            String res_barcode_description = msg.getData()
                    .getString("res_barcode_description");
            String res_barcode_composition = msg.getData().getString("res_barcode_composition");
            String res_barcode_country = msg.getData().getString("res_barcode_country");
            String res_barcode_url_site = msg.getData().getString("res_barcode_url_site");
            String res_barcode = msg.getData().getString("barcode");
            // Any exception from removing the dialog is ignored, so the result is still handled.
            try {
                removeDialog(LOAD_BARCODE);
            } catch (Exception e) {
            }
            // Offers to add the item only when a non-blank name came back; a missing name or one
            // like "  " shows the not-found toast instead.
            if (res_barcode_name != null
                    && !(res_barcode_name != null && res_barcode_name.trim().equals(""))) {
                showConfirmAddItemBarcodeDialog(res_barcode_name, res_barcode,
                        res_barcode_description, res_barcode_composition,
                        res_barcode_country, res_barcode_url_site);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_search_barcode),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_items);

        db = new DataSQLHelper(this).getWritableDatabase();

        // getExtras() must be non-null, because the activity reads its list from the listId extra.
        listId = getIntent().getExtras().getLong("listId");

        // selectOne serves only as an existence check here, so its cursor is closed at once.
        Cursor cursor = selectOne(listId);
        if (cursor != null) {
            cursor.close();

            String title = getNameList(listId);

            setTitle(title);

            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            String fontName = sharedPreferences.getString("pr_font", "Hortensia");
            font = ((Application) getApplicationContext()).getFont(fontName);
            // The font size preference is stored as a string; "30" is used when it is unset.
            fontSize = Float.parseFloat(sharedPreferences.getString("pr_font_size", "30"));

            ImageButton button_add_item = (ImageButton) findViewById(R.id.button_add_item);
            ImageButton button_menu = (ImageButton) findViewById(R.id.button_menu);
            ImageButton button_add_item_barcode = (ImageButton) findViewById(R.id.button_add_item_barcode);
            ImageButton button_add_item_speak = (ImageButton) findViewById(R.id.button_add_item_speak);
            TextView list_sum_items_text = (TextView) findViewById(R.id.list_sum_items_text);
            TextView list_sum_items = (TextView) findViewById(R.id.list_sum_items);
            TextView list_items_title = (TextView) findViewById(R.id.list_items_title);

            // A null font keeps the platform typeface for the header texts.
            if (font != null) {
                Typeface tf = Typeface.createFromAsset(getAssets(), font);
                list_sum_items_text.setTypeface(tf);
                list_sum_items.setTypeface(tf);
                list_items_title.setTypeface(tf);
            }

            list_items_title.setText(title);

            add_name_item = (AutoCompleteTextView) findViewById(R.id.add_name_item);
            grocery_list_items = (TouchListView) findViewById(R.id.grocery_list_items);

            button_add_item.setOnClickListener(this);
            button_add_item_barcode.setOnClickListener(this);
            button_add_item_speak.setOnClickListener(this);
            button_menu.setOnClickListener(this);
            grocery_list_items.setOnItemClickListener(this);
            grocery_list_items.setOnItemLongClickListener(this);

            // The listener does not check the key action, so it runs for every Enter key event.
            // addItem clears the field after inserting, so a following event finds it empty and
            // adds nothing.
            add_name_item.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        addItem();
                        return true;
                    } else {
                        return false;
                    }
                }

            });

            // Suggestion adapter; it starts without a cursor and gets one from the filter provider
            // below as the user types.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                    android.R.layout.simple_dropdown_item_1line, null, new String[] {
                        "name"
                    }, new int[] {
                        android.R.id.text1
                    });

            // Choosing a suggestion puts its name column into the text field.
            adapter.setCursorToStringConverter(new CursorToStringConverter() {
                public String convertToString(android.database.Cursor cur) {
                    final int index = cur.getColumnIndexOrThrow("name");
                    return cur.getString(index);
                }
            });

            // Suggests item names from all lists that contain the typed text anywhere. Names are
            // grouped so each appears once, the most frequent come first, and at most five are
            // shown. For the input "mil" the bound pattern is '%mil%'.
            adapter.setFilterQueryProvider(new FilterQueryProvider() {
                @Override
                public Cursor runQuery(CharSequence str) {
                    Cursor cursor = db.query("item", null, "name LIKE '%'||?||'%'", new String[] {
                        str.toString()
                    }, "name", null, "count(name) DESC", "5");
                    return cursor;
                }
            });

            add_name_item.setAdapter(adapter);

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String pr_language = "";
        Locale locale = null;
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        pr_language = sharedPreferences.getString("pr_language", "");

        // Only these three stored names map to a locale.
        if (pr_language.equals("\u0420\u0443\u0441\u0441\u043a\u0438\u0439")) {
            locale = new Locale("Ru", "ru");
        } else if (pr_language.equals("English")) {
            locale = new Locale("En", "us");
        } else if (pr_language.equals("Espa\u00f1ol")) {
            locale = new Locale("es", "ES");
        }

        if (locale != null) {
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getApplication().getResources().updateConfiguration(config,
                    getApplication().getResources().getDisplayMetrics());

        }
        // The width is reread because rotation changes it, and showList derives the progress bar
        // weights from it.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        width = display.getWidth();
        showList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cursor cursor = selectOne(listId);
        if (cursor != null) {
            cursor.close();

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            width = display.getWidth();
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            String fontName = sharedPreferences.getString("pr_font", "Hortensia");
            // The barcode button is hidden by default; the setting is reread on each resume.
            boolean isShowBarcode = sharedPreferences.getBoolean("pr_show_barcode", false);
            ImageButton button_add_item_barcode = (ImageButton) findViewById(R.id.button_add_item_barcode);

            if (!isShowBarcode) {
                button_add_item_barcode.setVisibility(View.GONE);
            } else {
                button_add_item_barcode.setVisibility(View.VISIBLE);
            }
            font = ((Application) getApplicationContext()).getFont(fontName);
            fontSize = Float.parseFloat(sharedPreferences.getString("pr_font_size", "30"));
            // These heights match what getView gives each row, fontSize + 20 dip, with the
            // expanded height twice that; at size 30 that is 50 and 100 dip.
            grocery_list_items.setmItemHeightExpanded((int) getDip(ListItemsActivity.this,
                    fontSize + 20) * 2);
            grocery_list_items.setmItemHeightNormal((int) getDip(ListItemsActivity.this,
                    fontSize + 20));
            showList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_items, menu);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            SpannableString menuTitle = new SpannableString(menu.getItem(i).getTitle().toString());
            menuTitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, menuTitle.length(), 0);
            menuItem.setTitle(menuTitle);
        }

        // The visibility of bought items is kept in a separate preferences file, not in the
        // default preferences used for other settings; true, the default, means bought items are
        // listed.
        SharedPreferences prefs = getSharedPreferences(PreferencesActivity.PREFS_NAME, MODE_PRIVATE);
        Boolean visible_buying_item = prefs.getBoolean("visible_buying_item", true);

        if (!isPackageInstalled(this, "ru.telveren.android.widget")) {
            menu.findItem(R.id.buy_widget).setVisible(true);
        }

        menu_visible_buying_item = menu.findItem(R.id.visible_buying_item);
        menu_invisible_buying_item = menu.findItem(R.id.invisible_buying_item);

        // Shows the toggle for the opposite state: when bought items are visible, the menu offers
        // to hide them.
        if (visible_buying_item) {
            menu_visible_buying_item.setVisible(false);
            menu_invisible_buying_item.setVisible(true);
        } else {
            menu_visible_buying_item.setVisible(true);
            menu_invisible_buying_item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.visible_buying_item:
                SharedPreferences setting = getSharedPreferences(PreferencesActivity.PREFS_NAME,
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = setting.edit();
                editor.putBoolean("visible_buying_item", true);
                editor.commit();

                menu_visible_buying_item.setVisible(false);
                menu_invisible_buying_item.setVisible(true);

                showList();

                break;
            case R.id.invisible_buying_item:
                SharedPreferences setting1 = getSharedPreferences(PreferencesActivity.PREFS_NAME,
                        MODE_PRIVATE);
                SharedPreferences.Editor editor1 = setting1.edit();
                editor1.putBoolean("visible_buying_item", false);
                editor1.commit();

                menu_visible_buying_item.setVisible(true);
                menu_invisible_buying_item.setVisible(false);

                showList();

                break;
            case R.id.sort_by_name:

                sortByName();

                break;
            case R.id.buy_widget:
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=ru.telveren.android.widget"));
                startActivity(intent);
                break;
            case R.id.send_list_sms:
                // Sending needs at least one loaded item and a network connection. arrayItems
                // follows the current filter, so with bought items hidden and every item bought,
                // the list counts as empty.
                if (arrayItems != null && arrayItems.size() > 0) {
                    if (isOnline()) {
                        Intent intent1 = new Intent();
                        intent1.putExtra("listId", listId);
                        intent1.setClass(this, SendListActivity.class);
                        startActivity(intent1);
                    } else {
                        Toast.makeText(this, R.string.send_list_confirm_internet, Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(this, R.string.send_list_sms_empty_list_items, Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.settings:
                Intent intent2 = new Intent();
                intent2.setClass(this, PreferencesActivity.class);
                startActivity(intent2);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Central reload. It saves the scroll position and loads the list's items, ordered by sort
     * descending, into arrayItems, leaving out bought items when they are hidden. It then totals
     * prices, updates the progress bar and counter, sets a new adapter, and restores the scroll
     * position. Every change in the class ends here, so the screen shows the database state after
     * each change.
     */
    private void showList() {
        // Saved before the adapter is replaced and restored after it, so the visible rows stay in
        // place.
        savePositionList();
        Cursor cursor = null;
        boolean buying_item = true;
        SharedPreferences prefs = getSharedPreferences(PreferencesActivity.PREFS_NAME, MODE_PRIVATE);
        buying_item = prefs.getBoolean("visible_buying_item", true);
        // Sort DESC puts the highest sort value first; updateSort numbers rows so that list
        // position 0 holds the largest value.
        if (buying_item) {
            cursor = db.query("item", null, "list_id=?", new String[] {
                    String.valueOf(listId)
            }, null, null, "sort DESC");
        } else {
            // Bought rows are filtered out by their stored enum name.
            cursor = db.query("item", null, "list_id=? and status<>?", new String[] {
                    String.valueOf(listId), STATUS.BUY.name()
            }, null, null, "sort DESC");
        }

        // The total price is the sum of price times count over loaded items with a non-blank
        // price; for example, price 2.50 with count 3 adds 7.50.
        BigDecimal sum_item = new BigDecimal("0.0");
        BigDecimal sum_item_count;
        arrayItems.clear();
        while (cursor.moveToNext()) {
            ListItems listItems = new ListItems();
            listItems.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            listItems.setList_id(cursor.getLong(cursor.getColumnIndex("list_id")));
            listItems.setName(cursor.getString(cursor.getColumnIndex("name")));
            listItems.setCount(cursor.getInt(cursor.getColumnIndex("count")));
            listItems.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
            if (cursor.getString(cursor.getColumnIndex("sum")) != null
                    && !cursor.getString(cursor.getColumnIndex("sum")).trim().equals("")) {
                BigDecimal list_sum_items = new BigDecimal("0.0");
                // A stored price that BigDecimal cannot parse counts as 0 for both the item and
                // the total.
                try {
                    list_sum_items = new BigDecimal(
                            cursor.getString(cursor.getColumnIndex("sum")));
                } catch (Exception e) {
                }

                listItems.setSum(list_sum_items);

                sum_item_count = new BigDecimal(listItems.getCount());
                sum_item = sum_item.add(list_sum_items.multiply(sum_item_count));
            }
            listItems.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
            // The status column holds the enum constant name, as written by STATUS.X.name()
            // elsewhere in the class.
            listItems.setStatus(STATUS.valueOf(cursor.getString(cursor.getColumnIndex("status"))));
            // The marker is stored as an integer; only 1 means marked.
            listItems.setMarker((cursor.getInt(cursor.getColumnIndex("marker")) == 1 ? true : false));
            listItems.setBarcode(cursor.getString(cursor.getColumnIndex("barcode")));
            arrayItems.add(listItems);

        }
        cursor.close();

        LinearLayout list_sum_items_bar = (LinearLayout) findViewById(R.id.list_sum_items_bar);
        // The total bar appears only when the total is above zero. The pattern groups thousands
        // and keeps two decimals, so 1234.5 shows as 1,234.50, with the separators of the default
        // locale.
        if (sum_item.compareTo(new BigDecimal("0.0")) == 1) {
            list_sum_items_bar.setVisibility(View.VISIBLE);
            TextView list_sum_items = (TextView) findViewById(R.id.list_sum_items);
            DecimalFormat decimalFormat = new DecimalFormat("#,###,##0.00");
            list_sum_items.setText(decimalFormat.format(sum_item));
        } else {
            list_sum_items_bar.setVisibility(View.GONE);
        }

        // Counts all items and the bought items of this list with subqueries, regardless of the
        // visibility filter above, so progress also covers hidden bought items.
        Cursor cursor_count = db.query("list", new String[] {
                "(select count(*) from item where list_id=list._id) as countitem",
                "(select count(*) from item  where list_id=list._id and status='" + STATUS.BUY.name()
                        + "') as countbuyitem"
        }, "_id=?", new String[] {
                String.valueOf(listId)
        }, null, null, null);

        LinearLayout list_row_procent_left = (LinearLayout) findViewById(R.id.list_row_procent_left);
        LinearLayout list_row_procent_right = (LinearLayout) findViewById(R.id.list_row_procent_right);
        TextView list_row_procent = (TextView) findViewById(R.id.list_row_procent);

        int percent = 0;
        float percentLayout = 0.1f;
        while (cursor_count.moveToNext()) {
            // Whole-number percent, rounded down, and 0 for an empty list: 3 bought of 8 gives 300
            // / 8 = 37.
            percent = (cursor_count.getInt(cursor_count.getColumnIndex("countitem")) > 0 ? cursor_count
                    .getInt(cursor_count.getColumnIndex("countbuyitem"))
                    * 100
                    / cursor_count.getInt(cursor_count.getColumnIndex("countitem")) : 0);
            // Width-dependent offset: 6000 / width in integer division, then divided by 100. At
            // 480 pixels that is 12 / 100 = 0.12; it stays 0.1 while the width is unknown.
            if (width > 0) {
                percentLayout = (6 * 1000) / width / 100f;
            }

            // The two halves split the row by weight. With 37% and an offset of 0.12, the left
            // gets 1 - 0.12 - 0.37 = 0.51 and the right 0.49; the two weights always add up to 1.
            list_row_procent_left.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1 - percentLayout
                            - (percent / 100f)));
            list_row_procent_right.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0 + percentLayout
                            + (percent / 100f)));
            // Shows the counts as "(bought/total)", for example "(3/8)".
            list_row_procent
                    .setText("("
                            + cursor_count.getInt(cursor_count.getColumnIndex("countbuyitem"))
                            + "/"
                            + cursor_count.getInt(cursor_count.getColumnIndex("countitem"))
                            + ")");

        }
        cursor_count.close();

        // A new adapter is built on every reload over the same arrayItems, and the drop and drag
        // listeners are set again with it.
        adapter = new IconicAdapter();
        grocery_list_items.setAdapter(adapter);
        grocery_list_items.setDropListener(onDrop);
        grocery_list_items.setDragListener(onDrag);
        // Reapplies the saved first row and offset after setAdapter.
        restoryPositionList();

    }

    /**
     * Binds each ListItems in arrayItems to a row2 layout, reusing convertView when one is given.
     * Row height, typeface and text size follow the current font preferences each time a row is
     * bound.
     */
    class IconicAdapter extends ArrayAdapter<ListItems> {
        IconicAdapter() {
            super(ListItemsActivity.this, R.layout.row2, arrayItems);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.row2, parent, false);
            }
            ViewGroup.LayoutParams params = row.getLayoutParams();
            // Row height in pixels from fontSize + 20 dip, the same value onResume gives the
            // TouchListView.
            params.height = (int) getDip(ListItemsActivity.this, (fontSize + 20));
            row.setLayoutParams(params);
            TextView list_row_name = (TextView) row
                    .findViewById(R.id.label);
            ImageView list_row_marker = (ImageView) row.findViewById(R.id.marker);
            ImageView list_row_barcode = (ImageView) row.findViewById(R.id.barcode_ic);
            if (font != null) {
                Typeface tf = Typeface.createFromAsset(getAssets(), font);
                list_row_name.setTypeface(tf);
            }
            list_row_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            // Captured once. Rows that are ACTIVE later get these flags back, which clears a
            // strike-through left on a recycled view.
            if (standartPaintFlags < 0) {
                standartPaintFlags = list_row_name.getPaintFlags();
            }
            ListItems listItems = arrayItems.get(position);

            String name = listItems.getName();
            // Count and unit are added only when count is above 1: name Milk, count 2 and unit l
            // give "Milk(2l)", while count 1 shows just "Milk".
            list_row_name.setText(listItems.getCount() > 1 ? name + "(" + listItems.getCount()
                    + listItems.getUnit() + ")" : name);

            // Bought rows are struck through; a status other than BUY or ACTIVE keeps whatever
            // flags the view already has.
            if (listItems.getStatus().equals(STATUS.BUY)) {
                list_row_name.setPaintFlags(list_row_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else if (listItems.getStatus().equals(STATUS.ACTIVE)) {
                list_row_name.setPaintFlags(standartPaintFlags);
            }

            // INVISIBLE rather than GONE keeps the icon's space, so the labels line up whether or
            // not an item has a barcode.
            if (listItems.getBarcode() != null && !listItems.getBarcode().trim().equals("")) {
                list_row_barcode.setVisibility(View.VISIBLE);
            } else {
                list_row_barcode.setVisibility(View.INVISIBLE);
            }

            // Sets or clears the static marker image; the animated version is used only when
            // toggling from the item menu.
            if (listItems.isMarker()) {
                list_row_marker.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.marker_1));
            } else {
                list_row_marker.setBackgroundDrawable(null);
            }

            return (row);
        }
    }

    /**
     * Inserts the trimmed text of the input field as a new active item with count 1. Its sort is
     * one above the current maximum and rows load by sort descending, so it appears at the top.
     * Blank input does nothing. It then clears the field, reloads, and broadcasts the list change.
     */
    private void addItem() {
        String nameItem = add_name_item.getText().toString().trim();
        if (!nameItem.equals("")) {

            ContentValues contentValues = new ContentValues();
            contentValues.put("list_id", listId);
            contentValues.put("name", nameItem);
            // The creation time is stored as local-time text in yyyy-MM-dd HH:mm:ss form.
            contentValues.put("date",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System
                            .currentTimeMillis())));
            contentValues.put("status", STATUS.ACTIVE.name());
            contentValues.put("count", 1);
            contentValues.put("sort", maxSort() + 1);
            db.insert("item", null, contentValues);
            add_name_item.setText("");
            showList();
            sendUpdateWidget(this, listId);
        }
    }

    /**
     * Same insert as addItem() but with a given name, used for a chosen speech phrase; the name is
     * not trimmed, and the input field is still cleared.
     */
    private void addItem(String nameItem) {
        if (!nameItem.equals("")) {

            ContentValues contentValues = new ContentValues();
            contentValues.put("list_id", listId);
            contentValues.put("name", nameItem);
            contentValues.put("date",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System
                            .currentTimeMillis())));
            contentValues.put("status", STATUS.ACTIVE.name());
            contentValues.put("count", 1);
            contentValues.put("sort", maxSort() + 1);
            db.insert("item", null, contentValues);
            add_name_item.setText("");
            showList();
            sendUpdateWidget(this, listId);
        }
    }

    /**
     * Same insert with a barcode stored on the new item, used after a product lookup succeeds.
     */
    private void addItem(String nameItem, String barcode) {
        if (!nameItem.equals("")) {

            ContentValues contentValues = new ContentValues();
            contentValues.put("list_id", listId);
            contentValues.put("name", nameItem);
            contentValues.put("date",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System
                            .currentTimeMillis())));
            contentValues.put("status", STATUS.ACTIVE.name());
            contentValues.put("count", 1);
            contentValues.put("barcode", barcode);
            contentValues.put("sort", maxSort() + 1);
            db.insert("item", null, contentValues);
            add_name_item.setText("");
            showList();
            sendUpdateWidget(this, listId);
        }
    }

    /**
     * Returns the highest sort value among this list's items. The aggregate query without grouping
     * returns one row, so the loop reads once; 0 is kept only if no row is read.
     */
    private int maxSort() {
        Cursor cursor = db.query("item", new String[] {
                "max(sort)"
        }, "list_id=?", new String[] {
                String.valueOf(listId)
        }, null, null, null);
        int max = 0;
        while (cursor.moveToNext()) {
            max = cursor.getInt(0);
        }
        cursor.close();
        return max;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_add_item:
                addItem();
                break;
            case R.id.button_add_item_barcode:
                // The flags can be set after starting the scan because the result comes later, in
                // onActivityResult, which reads it.
                IntentIntegrator.initiateScan(this);
                addItemTemp = true;
                idItemTemp = -1;
                break;
            case R.id.button_add_item_speak:
                startVoiceRecognitionActivity();
                break;
            case R.id.button_menu:
                openOptionsMenu();
                break;
        }
    }

    /**
     * Starts speech recognition only when some activity handles the recognize-speech intent;
     * otherwise it offers to install a recognizer.
     */
    private void startVoiceRecognitionActivity() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.app_name));
            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        } else {

            showDownloadDialog(this, "Install Voice Search?",
                    "This application requires Voice Search. Would you like to install it?", "Yes",
                    "No");

        }
    }

    /**
     * Static, so it needs only the activity passed in. Yes opens a market search, using a
     * different package name on FROYO and later, and logs a warning instead of failing when no
     * market app can open it. No only closes the dialog.
     */
    private static AlertDialog showDownloadDialog(final Activity activity, CharSequence stateDescription,
            CharSequence message, CharSequence buttonYes, CharSequence buttonNo) {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
        downloadDialog.setTitle(stateDescription);
        downloadDialog.setMessage(message);
        downloadDialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri = Uri.parse("market://search?q=pname:com.google.android.voicesearch.x");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    uri = Uri.parse("market://search?q=pname:com.google.android.voicesearch");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w("voicesearch", "Android Market is not installed; cannot install Voice Search");
                }
            }
        });
        downloadDialog.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        return downloadDialog.show();
    }

    /**
     * Asks before deleting. Yes deletes the row, which also broadcasts the change, and then
     * reloads.
     */
    private AlertDialog showRemoveDialog(final long _id) {
        AlertDialog.Builder removeDialog = new AlertDialog.Builder(this);
        removeDialog.setTitle(R.string.dialog_delete_title);
        removeDialog.setMessage(R.string.dialog_delete_description);
        removeDialog.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int sumthin) {
                        removeItem(_id);
                        showList();
                    }
                });
        removeDialog.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int sumthin) {
                    }
                });
        return removeDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        boolean buy_one_touch = false;
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        buy_one_touch = sharedPreferences.getBoolean("pr_buy_one_touch", false);
        if (buy_one_touch) {
            buyingItem(position);
        } else {
            showItemMenu(v, position);
        }
    }

    /**
     * Builds a quick-action popup for one row. The listener gets the index of the chosen action in
     * the order the actions are added below: 0 buy, 1 marker, 2 edit, 3 barcode, 4 delete.
     * Changing the add order means changing the index checks too.
     */
    private void showItemMenu(final View v, final int position) {
        QuickAction quickAction = new QuickAction(this);

        ActionItem deleteAction = new ActionItem(getResources().getDrawable(R.drawable.delete));
        deleteAction.setTitle(getString(R.string.remove));
        ActionItem editAction = new ActionItem(getResources().getDrawable(R.drawable.ic_menu_edit));
        editAction.setTitle(getString(R.string.edit));
        ActionItem buyAction = new ActionItem();
        // The buy action's icon and title depend on the current status: it offers to buy an active
        // item and to revert a bought one.
        if (arrayItems.get(position).getStatus().equals(STATUS.ACTIVE)) {
            buyAction.setIcon(getResources().getDrawable(R.drawable.buy));
            buyAction.setTitle(getString(R.string.buying));
        } else if (arrayItems.get(position).getStatus().equals(STATUS.BUY)) {
            buyAction.setIcon(getResources().getDrawable(R.drawable.buy_revert));
            buyAction.setTitle(getString(R.string.buying_out));
        }
        ActionItem markerAction = new ActionItem(getResources().getDrawable(R.drawable.ico_marker));
        if (arrayItems.get(position).isMarker()) {
            markerAction.setTitle(getString(R.string.marker_out_item));
        } else {
            markerAction.setTitle(getString(R.string.marker_item));
        }

        ActionItem barcodeAction = new ActionItem(getResources().getDrawable(R.drawable.barcode));
        barcodeAction.setTitle(getString(R.string.barcode));

        quickAction.addActionItem(buyAction);
        quickAction.addActionItem(markerAction);
        quickAction.addActionItem(editAction);
        quickAction.addActionItem(barcodeAction);
        quickAction.addActionItem(deleteAction);
        quickAction
                .setOnActionItemClickListener(new OnActionItemClickListener() {
                    public void onItemClick(int pos) {
                        if (pos == 4) {
                            showRemoveDialog(arrayItems.get(position).getId());
                        } else if (pos == 0) {
                            // Same toggle as buyingItem. After the status changes, with
                            // pr_down_buying on, a bought row moves to the end and a reverted row
                            // to the top, and then the list reloads.
                            boolean down_buying;
                            SharedPreferences sharedPreferences = PreferenceManager
                                    .getDefaultSharedPreferences(ListItemsActivity.this);
                            down_buying = sharedPreferences.getBoolean("pr_down_buying", true);
                            if (arrayItems.get(position).getStatus().equals(STATUS.ACTIVE)) {
                                buyItem(arrayItems.get(position).getId());
                                if (down_buying) {
                                    moveItems(position, arrayItems.size() - 1);
                                }
                            } else if (arrayItems.get(position).getStatus().equals(STATUS.BUY)) {
                                takeOut(arrayItems.get(position).getId());
                                if (down_buying) {
                                    moveItems(position, 0);
                                }
                            }
                            showList();
                        } else if (pos == 1) {
                            // Marker toggles update the row in place without a reload. The view
                            // gets the matching animation as its background, and both the database
                            // and the in-memory item are updated so later taps see the new state.
                            ImageView list_row_marker = (ImageView) v
                                    .findViewById(R.id.marker);
                            if (arrayItems.get(position).isMarker()) {
                                list_row_marker.setBackgroundResource(R.anim.marker_out);
                                markerOutItem(arrayItems.get(position).getId());
                                arrayItems.get(position).setMarker(false);
                            } else {
                                list_row_marker.setBackgroundResource(R.anim.marker);
                                markerItem(arrayItems.get(position).getId());
                                arrayItems.get(position).setMarker(true);
                            }
                            // The background is an AnimationDrawable here because it was just set
                            // from an animation resource.
                            AnimationDrawable marker_anim = (AnimationDrawable) list_row_marker
                                    .getBackground();
                            marker_anim.start();
                        } else if (pos == 3) {
                            // Records which item should get the scanned code; onActivityResult
                            // checks idItemTemp before the other scan cases.
                            IntentIntegrator.initiateScan(ListItemsActivity.this);
                            idItemTemp = arrayItems.get(position).getId();
                            addItemTemp = false;
                        } else if (pos == 2) {
                            // The old EDIT_ITEM dialog is removed so onCreateDialog runs again and
                            // fills the form from this item; showDialog alone would reuse the
                            // cached dialog.
                            posItemEdit = position;
                            try {
                                removeDialog(EDIT_ITEM);
                            } catch (Exception e) {
                            }
                            showDialog(EDIT_ITEM);
                        }
                    }
                });

        quickAction.show(v);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

        boolean buy_one_touch = false;
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        buy_one_touch = sharedPreferences.getBoolean("pr_buy_one_touch", false);
        if (buy_one_touch) {
            showItemMenu(v, position);
        } else {
            buyingItem(position);
        }
        return true;
    }

    /**
     * Toggles the bought state of the row at position. The status is written first, then moveItems
     * reorders arrayItems and rewrites sort, and showList reloads from the database. With
     * pr_down_buying on (default true), buying the 2nd of 5 items moves it to position 4, and
     * reverting moves it to position 0.
     */
    private void buyingItem(int position) {
        boolean down_buying;
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        down_buying = sharedPreferences.getBoolean("pr_down_buying", true);
        if (arrayItems.get(position).getStatus().equals(STATUS.ACTIVE)) {
            buyItem(arrayItems.get(position).getId());
            if (down_buying) {
                moveItems(position, arrayItems.size() - 1);
            }
        } else if (arrayItems.get(position).getStatus().equals(STATUS.BUY)) {
            takeOut(arrayItems.get(position).getId());
            if (down_buying) {
                moveItems(position, 0);
            }
        }
        showList();
    }

    /**
     * Deletes one row by id and broadcasts the change; callers reload the list.
     */
    private void removeItem(long id) {
        db.delete("item", "_id=?", new String[] {
                String.valueOf(id)
        });
        sendUpdateWidget(this, listId);
    }

    /**
     * buyItem and takeOut set status to BUY or ACTIVE; neither reloads, which is left to callers.
     */
    private void buyItem(long id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", STATUS.BUY.name());
        db.update("item", contentValues, "_id=?", new String[] {
                String.valueOf(id)
        });
        sendUpdateWidget(this, listId);
    }

    /**
     * Stores a barcode on an existing item and broadcasts the change; the scan path reloads after
     * it.
     */
    private void addBarcodeItem(long id, String barcode) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("barcode", barcode);
        db.update("item", contentValues, "_id=?", new String[] {
                String.valueOf(id)
        });
        sendUpdateWidget(this, listId);
    }

    private void takeOut(long id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", STATUS.ACTIVE.name());
        db.update("item", contentValues, "_id=?", new String[] {
                String.valueOf(id)
        });
        sendUpdateWidget(this, listId);
    }

    /**
     * Marker writes store a boolean, which showList reads back with 1 meaning marked.
     */
    private void markerItem(long id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("marker", true);
        db.update("item", contentValues, "_id=?", new String[] {
                String.valueOf(id)
        });
        sendUpdateWidget(this, listId);
    }

    private void markerOutItem(long id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("marker", false);
        db.update("item", contentValues, "_id=?", new String[] {
                String.valueOf(id)
        });
        sendUpdateWidget(this, listId);
    }

    /**
     * Returns the list's name, or null when no list has this id.
     */
    private String getNameList(long id) {
        Cursor cursor = db.query("list", null, "_id=?", new String[] {
                String.valueOf(id)
        }, null, null, null);
        if (cursor.moveToNext()) {
            String name = cursor
                    .getString(cursor.getColumnIndex("name"));
            cursor.close();
            return name;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Moves one entry within the adapter, which changes arrayItems because the adapter wraps that
     * list. It then saves the new order with updateSort and broadcasts the change. from and to are
     * positions in the current arrayItems; an empty list changes nothing.
     */
    private void moveItems(int from, int to) {
        if (arrayItems.size() > 0) {
            ListItems objectToMove = adapter.getItem(from);
            adapter.remove(objectToMove);
            adapter.insert(objectToMove, to);
            updateSort();
            sendUpdateWidget(this, listId);
        }
    }

    /**
     * Writes the in-memory order back as sort values: position i gets size - i, so three items get
     * 3, 2, 1 and reload, by sort descending, in the same order. Lists of 0 or 1 items are left
     * unchanged.
     */
    private void updateSort() {
        if (arrayItems != null && arrayItems.size() > 1) {
            String updateSortList = "";
            for (int i = 0; i < arrayItems.size(); i++) {
                updateSortList = updateSortList + " WHEN _id="
                        + String.valueOf(arrayItems.get(i).getId()) + " THEN "
                        + String.valueOf(arrayItems.size() + 1 - (i + 1));
            }

            // One CASE statement updates all rows of the list at once instead of one update per
            // item. Rows not in arrayItems (bought items while hidden) keep their order below
            // them.
            db.execSQL("update item set sort = (case " + updateSortList
                    + " else sort - ? end) where list_id=" + listId, new Object[] {
                        maxSort()
                    });
        }
    }

    /**
     * Sorts arrayItems by name in sortDirection. With pr_down_buying on, a second stable sort by
     * status groups items by status while keeping the name order within each group. The result is
     * saved with updateSort and reloaded, and sortDirection flips so the next call uses the other
     * direction.
     */
    private void sortByName() {
        boolean down_buying;
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        down_buying = sharedPreferences.getBoolean("pr_down_buying", true);
        if (down_buying) {
            Collections.sort(arrayItems, new SortNameComparator(sortDirection));
            Collections.sort(arrayItems, new SortStatusComparator());
        } else {
            Collections.sort(arrayItems, new SortNameComparator(sortDirection));
        }
        updateSort();
        sendUpdateWidget(this, listId);
        showList();
        if (sortDirection.equals(Sort.UP)) {
            sortDirection = Sort.DOWN;
        } else {
            sortDirection = Sort.UP;
        }
    }

    /**
     * Handles both scan and speech results. A scan result with content goes to the first matching
     * case: an item waiting for a barcode (idItemTemp), an add-by-scan request (addItemTemp), or
     * an open edit dialog whose barcode field receives it. A scan with no content changes nothing.
     */
    public void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // A null scanResult skips the scan handling and leaves only the speech check below.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() != null) {
                // Stored for the LOAD_BARCODE dialog, which looks this code up when it is built.
                scanResultBarcode = scanResult.getContents();
                if (idItemTemp > 0) {
                    addBarcodeItem(idItemTemp, scanResult.getContents());
                    idItemTemp = -1;
                    showList();
                } else if (addItemTemp) {
                    addItemTemp = false;
                    boolean found = false;
                    // Looks for the barcode on items in any list; the first match's name is reused
                    // for a new active item here, without a network lookup.
                    Cursor cursor = db.query("item", null, "barcode=?",
                            new String[] {
                                scanResult.getContents()
                            }, null, null, null);
                    if (cursor.moveToNext()) {
                        found = true;
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("list_id", listId);
                        contentValues
                                .put("name", cursor.getString(cursor.getColumnIndex("name")));
                        contentValues
                                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                        .format(new Date(System.currentTimeMillis())));
                        contentValues.put("status", STATUS.ACTIVE.name());
                        contentValues.put("count", 1);
                        contentValues.put("barcode", scanResult.getContents());
                        contentValues.put("sort", maxSort() + 1);
                        db.insert("item", null, contentValues);
                        add_name_item.setText("");
                        showList();
                        sendUpdateWidget(this, listId);
                    }
                    cursor.close();
                    // For an unknown barcode, creating the progress dialog starts the online
                    // lookup, whose answer goes to handler.
                    if (!found) {
                        showDialog(LOAD_BARCODE);
                    }
                } else if (dialog != null) {
                    TextView dialog_edit_item_barcode =
                            (TextView) dialog.findViewById(R.id.dialog_edit_item_barcode);
                    if (dialog_edit_item_barcode != null) {
                        dialog_edit_item_barcode.setText(scanResult.getContents());
                    }
                }
            }
        }

        // Speech results are checked by request code and success, separately from the scan
        // handling.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE &&
                resultCode == RESULT_OK) {
            matches = intent
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && matches.size() > 0) {
                // Removed first so the list dialog is rebuilt from the new matches.
                try {
                    removeDialog(VOICE_RESULT_LIST);
                } catch (Exception e) {
                }
                showDialog(VOICE_RESULT_LIST);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_voice),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case EDIT_ITEM:
                dialog = new Dialog(this);
                dialog.setContentView(R.layout.dialog_edit_item);
                dialog.setTitle(R.string.dialog_edit_item);
                // Without a valid position it shows an error toast and returns null instead of a
                // dialog.
                if (arrayItems == null || posItemEdit < 0 || arrayItems.size() <= posItemEdit) {
                    Toast.makeText(getApplicationContext(), R.string.error_item_list,
                            Toast.LENGTH_SHORT).show();
                    return null;
                }
                final ListItems listItem = arrayItems.get(posItemEdit);
                // Reset so that a later rebuild without a new selection hits the guard above.
                posItemEdit = -1;
                final TextView dialog_edit_item_name =
                        (TextView) dialog.findViewById(R.id.dialog_edit_item_name);
                final TextView dialog_edit_item_count =
                        (TextView) dialog.findViewById(R.id.dialog_edit_item_count);
                final TextView dialog_edit_item_barcode =
                        (TextView) dialog.findViewById(R.id.dialog_edit_item_barcode);
                final TextView dialog_edit_item_sum =
                        (TextView) dialog.findViewById(R.id.dialog_edit_item_sum);
                final Spinner dialog_edit_item_count_ed =
                        (Spinner) dialog.findViewById(R.id.dialog_edit_item_count_ed);
                dialog_edit_item_name.setText(listItem.getName());
                dialog_edit_item_count.setText(String.valueOf(listItem.getCount()));
                dialog_edit_item_barcode.setText(listItem.getBarcode());
                if (listItem.getSum() != null) {
                    dialog_edit_item_sum.setText(listItem.getSum().toPlainString());
                }

                final ImageButton dialog_button_item_barcode =
                        (ImageButton) dialog.findViewById(R.id.dialog_button_item_barcode);
                final Button dialog_button_save =
                        (Button) dialog.findViewById(R.id.dialog_button_save);
                final Button dialog_button_cancel =
                        (Button) dialog.findViewById(R.id.dialog_button_cancel);

                ArrayAdapter<CharSequence> adaptercount = ArrayAdapter.createFromResource(this,
                        R.array.unit,
                        android.R.layout.simple_spinner_item);

                adaptercount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                dialog_edit_item_count_ed.setAdapter(adaptercount);

                // Selects the spinner entry equal to the stored unit; a null or unmatched unit
                // leaves the first entry selected.
                if (listItem.getUnit() != null) {
                    for (int i = 0; i < getResources().getStringArray(R.array.unit).length; i++) {
                        if (listItem.getUnit().equals(getResources().getStringArray(R.array.unit)[i])) {
                            dialog_edit_item_count_ed.setSelection(i);
                            break;
                        }
                    }
                }

                dialog_button_item_barcode.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Scans from inside the dialog; onActivityResult writes the result into
                        // this dialog's barcode field through the dialog field.
                        IntentIntegrator.initiateScan(ListItemsActivity.this);
                        idItemTemp = -1;
                        addItemTemp = false;
                    }
                });

                dialog_button_save.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String str = dialog_edit_item_name.getText().toString().trim();
                        // Saving needs a non-blank name; otherwise the button does nothing and the
                        // dialog stays open.
                        if (!str.equals("")) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("name", dialog_edit_item_name.getText().toString()
                                    .trim());
                            // A blank count leaves the stored count unchanged; non-numeric text
                            // such as "2x" saves 1.
                            if (!dialog_edit_item_count.getText().toString().trim().equals("")) {
                                Integer count = 1;
                                try {
                                    count = Integer.parseInt(dialog_edit_item_count.getText()
                                            .toString().trim());
                                } catch (Exception e) {
                                }
                                contentValues.put("count", count);
                            }

                            // The unit is the unit array entry at the spinner's position, so the
                            // spinner's adapter and this lookup must use the same array.
                            contentValues.put("unit", getResources().getStringArray(R.array.unit)[dialog_edit_item_count_ed
                                    .getSelectedItemPosition()]);

                            // The price text is stored trimmed, with a decimal comma made a point so
                            // that showList can parse it; a blank price becomes "0".
                            if (!dialog_edit_item_sum.getText().toString().trim().equals("")) {
                                contentValues.put("sum", dialog_edit_item_sum.getText().toString()
                                        .trim().replace(',', '.'));
                            } else {
                                contentValues.put("sum", "0");
                            }
                            // The barcode field may hold a code scanned from inside the dialog.
                            contentValues.put("barcode", dialog_edit_item_barcode.getText()
                                    .toString().trim());
                            db.update("item", contentValues, "_id=?", new String[] {
                                String.valueOf(listItem.getId())
                            });
                            showList();
                            sendUpdateWidget(ListItemsActivity.this, listId);
                            dialog.dismiss();
                        }
                    }
                });

                dialog_button_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                return dialog;
            case LOAD_BARCODE:
                // Creating this dialog starts the lookup thread for scanResultBarcode; handler
                // removes the dialog when the answer arrives.
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.loading_barcode_maessage));
                UPCDatabase upcDatabase = new UPCDatabase(scanResultBarcode, this, handler);
                upcDatabase.start();
                return progress;
            case VOICE_RESULT_LIST:
                // matches is null only before any speech result arrives; then the case falls
                // through and null is returned.
                if (matches != null) {
                    final CharSequence[] csMatches = new CharSequence[matches.size()];
                    for (int i = 0; i < matches.size(); i++) {
                        csMatches[i] = matches.get(i);
                    }
                    final AlertDialog.Builder builderVoiceList = new AlertDialog.Builder(this);
                    // Tapping a phrase adds it as a new item.
                    builderVoiceList.setItems(csMatches, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            addItem(csMatches[item].toString());
                        }
                    });
                    return builderVoiceList.create();
                }
        }
        return null;
    }

    /**
     * Shows the looked-up product in a WebView: its name, plus a link only when a non-blank site
     * URL came back, both HTML-escaped. Save adds the item with the scanned barcode.
     */
    private AlertDialog showConfirmAddItemBarcodeDialog(final String res_barcode_name,
            final String barcode, String res_barcode_description,
            String res_barcode_composition, String res_barcode_country,
            final String res_barcode_url_site) {

        WebView wv = new WebView(this);
        String html = "<b>" + getString(R.string.dialog_item_name) + "</b><br />"
                + TextUtils.htmlEncode(res_barcode_name);
        if (res_barcode_url_site != null && res_barcode_url_site.trim().length() > 0) {
            String urlSite = TextUtils.htmlEncode(res_barcode_url_site);
            html += "<br /><br /><b>"+getString(R.string.description_on_site)+"</b><br />";
            html += "<a href=\"" + urlSite + "\" target='_blank'>"
                    + urlSite + "</a>";
        }
        
        // Content is passed with a UTF-8 charset so non-ASCII product names display as text.
        wv.loadData(html, "text/html; charset=UTF-8", "utf-8");
        wv.getSettings().setDefaultTextEncodingName("utf-8");

        AlertDialog.Builder addDialog = new AlertDialog.Builder(this);
        addDialog.setTitle(R.string.dialog_save_barcode_title);
        addDialog.setView(wv);
        
        addDialog.setPositiveButton(R.string.save,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int sumthin) {
                        addItem(res_barcode_name, barcode);
                        showList();
                    }
                });
        addDialog.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int sumthin) {
                    }
                });

        return addDialog.show();
    }

    /**
     * Returns true when the package manager knows the package; NameNotFoundException leaves info
     * null, which gives false.
     */
    boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packagename, 0);
        } catch (NameNotFoundException e) {
        }
        if (info == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Records the first visible row index and the pixel offset of its top, 0 when no row is drawn
     * yet, for restoryPositionList to reapply after a reload.
     */
    public void savePositionList() {
        positionIndex = grocery_list_items.getFirstVisiblePosition();
        View positionView = grocery_list_items.getChildAt(0);
        positionTop = (positionView == null ? 0 : positionView.getTop());
    }

    public void restoryPositionList() {
        grocery_list_items.setSelectionFromTop(positionIndex, positionTop);
    }

    /**
     * Рассылка изменения данных
     */
    public static void sendUpdateWidget(Context context, long listId) {
        // Broadcasts the changed list id under a fixed action, with no target component set.
        Intent widgetUpdate = new Intent(
                "ru.telveren.android.pro.widget.ACTION_WIDGET_RECEIVER");
        widgetUpdate.putExtra("intent_list_id", listId);
        context.sendBroadcast(widgetUpdate);
    }

    @Override
    protected void onDestroy() {
        try {
            db.close();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Returns an open cursor already positioned on the list row with this id, or closes the cursor
     * and returns null when there is no such row; callers must close a returned cursor.
     */
    public Cursor selectOne(long id) {
        Cursor cursor = db.query("list", null, "_id=?", new String[] {
                String.valueOf(id)
        }, null, null, null);
        while (cursor.moveToNext()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    /**
     * Converts a dip value to pixels for the current density: 50 dip on a 1.5-density screen is 75
     * pixels.
     */
    private float getDip(Context context, float sizeToConvert) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float valueInDip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeToConvert,
                metrics);
        return valueInDip;
    }

    /**
     * Returns true when an active network is connected or connecting; checked before opening the
     * send screen.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

}
