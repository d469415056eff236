/*
 * Keeps bought books in one SQLite table, books_bought, opened through a SQLiteOpenHelper. On
 * first open the helper creates the table and an index on product_id. When DATABASE_VERSION
 * changes, it drops and recreates the table. insert, delete, query and rawQuery each get the
 * writable database from the helper before they act, and query sorts by date_sort ascending when
 * no order is given.
 */
package com.pelletra.android.scout;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScoutBookDBAdapter {

    private static final String TAG = "ScoutBookDBAdapter";
    
    /**
     * Raising this number runs onUpgrade on the next open, which discards every stored row.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "fbapowerscout.db";

    public static final String DB_TBL_BOOKS_BOUGHT = "books_bought";

    public static final String _ID = "_id";
    
    public static final String PRODUCT_ID = "product_id";
    public static final String TITLE = "title";
    public static final String ID_TYPE = "id_type";
    public static final String ASIN = "asin";
    public static final String ISBN = "isbn";
    public static final String UPC = "upc";
    public static final String IMAGE_URL = "image_url";
    public static final String DATE_SORT = "date_sort";
    public static final String LOW_PRICE = "low_price";
    public static final String RANK = "rank";
    public static final String QUANTITY_BOUGHT = "quantity";
    public static final String PRICE_PAID = "price";
    public static final String CACHE_CONTENT = "cache_content";
    
    public static final int TOTAL_COUNT_INDEX = 0;
    public static final int TOTAL_RANK_INDEX = 1;
    public static final int TOTAL_LOW_PRICE_INDEX = 2;
    
    public static final String TOTAL_COUNT = "total_count";
    public static final String TOTAL_RANK = "total_rank";
    public static final String TOTAL_LOW_PRICE = "total_low_price";
    
    /**
     * Oldest date_sort first.
     */
    public static final String DEFAULT_SORT_ORDER = DATE_SORT + " ASC";
    
    
    public ScoutBookDBAdapter(Context ctx) {
        context = ctx;
        mDBHelper = new DatabaseHelper(context);
    }

    /**
     * Returns 0 both for null input and for a failed insert, so a positive id means a row was
     * written.
     */
    public long insert(ContentValues values) {

        long id = 0;
        
        if (null != values) {
            values = new ContentValues(values);
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // product_id is the null-column hack, so empty values still insert a row, with
            // product_id NULL.
            id = db.insert(DB_TBL_BOOKS_BOUGHT, PRODUCT_ID, values);

            if (id <= 0) {
                id = 0;
            }
        }
        return id;
    }

    /**
     * A null where clause deletes every row, and the count of deleted rows is returned.
     */
    public int delete(String where, String[] whereArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.delete(DB_TBL_BOOKS_BOUGHT, where, whereArgs);
    }

    public int update(ContentValues values, String where, String[] whereArg) {
        int count = 0;
        return count;
    }

    public Cursor query(String[] projection, String selection,
            String[] selectionArgs, String orderBy) {

        Cursor c = null;

        if (null == orderBy) {
            orderBy = DEFAULT_SORT_ORDER;
        }

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // A SQLException yields a null cursor, so callers must check for null before use.
        try {
            c = db.query(DB_TBL_BOOKS_BOUGHT, projection, selection, selectionArgs, null, null, orderBy);
        } catch (SQLException ee) {
        }
        
        return c;
    }

    /**
     * The SQL is run as given against the whole database, not only books_bought.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {

        Cursor c = null;

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        try {
            c = db.rawQuery(sql, selectionArgs);
        } catch (SQLException ee) {
        }

        return c;
    }

    /**
     * The database is opened or created lazily, on the first getWritableDatabase call.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context ctx) {
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // _id is INTEGER PRIMARY KEY, so it aliases the rowid that insert returns.
            db.execSQL("CREATE TABLE " + DB_TBL_BOOKS_BOUGHT
                    + " (" +
                    _ID + " INTEGER PRIMARY KEY, " + 
                    PRODUCT_ID + " TEXT, " +
                    TITLE + " TEXT, " +
                    ID_TYPE + " TEXT, " +
                    ASIN + " TEXT, " +
                    ISBN + " TEXT, " +
                    UPC + " TEXT, " +
                    IMAGE_URL + " TEXT, " +
                    DATE_SORT + " NUMERIC, " +
                    LOW_PRICE + " NUMERIC, " +
                    RANK + " NUMERIC, " +
                    QUANTITY_BOUGHT + " NUMERIC, " +
                    PRICE_PAID + " NUMERIC, " + 
                    CACHE_CONTENT + " TEXT" +
                    ");");

            // Indexes product_id for lookups and deletes by product.
            db.execSQL("CREATE INDEX drIndexBookID ON " +
                       DB_TBL_BOOKS_BOUGHT + "(" +
                       PRODUCT_ID + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Drops and recreates the table; existing rows are lost
            db.execSQL("DROP TABLE IF EXISTS " + DB_TBL_BOOKS_BOUGHT);
            // Reuses onCreate so the schema is defined in one place.
            onCreate(db);
        }
    }

    private final Context context;
    private DatabaseHelper mDBHelper;
}
