/*
 * Sets up the SQLite database that holds lists and their items. The SQLiteOpenHelper subclass
 * creates two tables the first time the database is opened. The nested classes hold the table and
 * column names, so other code can build queries from the same strings the schema uses. Each list
 * row is one list, and each item row points back to its list through list_id.
 */
package ru.telveren.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *
 * Класс для работы с базой данных
 *
 **
 */
public class DataSQLHelper extends SQLiteOpenHelper {

    // Статусы
    public enum STATUS {
        /**
         * The item table's status column is VARCHAR, so a status has to be written as text, and
         * the schema itself accepts any string there.
         */
        ACTIVE,
        DELAYED,
        BUY,
        CANCELLED,
    }

    /**
     * With a fixed file name and version, SQLiteOpenHelper opens grocerylist.db only when it is
     * first used and calls onCreate only if the file does not exist yet. Passing null selects the
     * default cursor factory.
     */
    public DataSQLHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Square brackets quote each column name as an identifier. The _id key follows Android's
        // convention for the row id that cursor adapters expect.
        db.execSQL("CREATE TABLE ["+TableList.NAME+"] (" +
                " ["+TableList.Columns.id+"] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE," +
                " ["+TableList.Columns.name+"] VARCHAR NOT NULL," +
                " ["+TableList.Columns.date+"] DATETIME NOT NULL," +
                " ["+TableList.Columns.closed+"] BOOLEAN DEFAULT (0));");

        // list_id is a plain INTEGER with no foreign key, so deleting a list does not remove its
        // items by itself. sum and sum_str are VARCHAR, so amounts are stored as text.
        db.execSQL("CREATE TABLE ["+TableListItems.NAME+"] ("
                + "[" + TableListItems.Columns.id + "] INTEGER PRIMARY KEY"
                + "  AUTOINCREMENT"
                + "  NOT NULL"
                + "  UNIQUE,"
                + " [" + TableListItems.Columns.list_id + "] INTEGER NOT NULL,"
                + " [" + TableListItems.Columns.name + "] VARCHAR,"
                + " [" + TableListItems.Columns.count + "] NUMERIC(19),"
                + " [" + TableListItems.Columns.unit + "] VARCHAR,"
                + " [" + TableListItems.Columns.sum + "] VARCHAR,"
                + " [" + TableListItems.Columns.sum_str + "] VARCHAR,"
                + " [" + TableListItems.Columns.currency + "] VARCHAR,"
                + " [" + TableListItems.Columns.date + "] DATETIME,"
                + " [" + TableListItems.Columns.latitude + "] REAL,"
                + " [" + TableListItems.Columns.longitude + "] REAL,"
                + " [" + TableListItems.Columns.sort + "] NUMERIC,"
                + " [" + TableListItems.Columns.status + "] VARCHAR,"
                + " [" + TableListItems.Columns.barcode + "] VARCHAR,"
                + " [" + TableListItems.Columns.marker + "] BOOLEAN DEFAULT (0));"
        );
    }

    /**
     * Called when DATABASE_VERSION is higher than the version stored in the file. The empty body
     * leaves the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static class TableList {
        public static final String NAME = "list";

        public static class Columns {
            public static final String id = "_id";
            public static final String name = "name";
            public static final String date = "date";
            public static final String closed = "closed";
        }
    }

    public static class TableListItems {
        public static final String NAME = "item";

        public static class Columns {
            public static final String id = "_id";
            public static final String name = "name";
            public static final String list_id = "list_id";
            public static final String count = "count";
            public static final String unit = "unit";
            public static final String sum = "sum";
            public static final String sum_str = "sum_str";
            public static final String currency = "currency";
            public static final String date = "date";
            public static final String latitude = "latitude";
            public static final String longitude = "longitude";
            public static final String sort = "sort";
            public static final String status = "status";
            public static final String barcode = "barcode";
            public static final String marker = "marker";
        }
    }

    /**
     * The helper compares this number with the version stored in the database file to choose
     * between onCreate and onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DB_NAME = "grocerylist.db";
}
