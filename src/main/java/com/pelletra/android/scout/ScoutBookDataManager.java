/*
 * Stores bought-book records in a SQLite table through ScoutBookDBAdapter and keeps two file
 * caches, JSON text and cover bitmaps, under the app's cache directory. Instance methods insert
 * rows, read them back as string maps, delete by date or row id, test for an ASIN and sum
 * quantity-weighted totals. Every static file method resolves its directory through
 * getLocalCacheDir, so each cache has its own subdirectory. Date-based select and delete match
 * date_sort exactly, so callers must pass dates in the string form that buyBook writes.
 */
package com.pelletra.android.scout;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelletra.android.util.DateUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ScoutBookDataManager {
	public static final String ITEM_ASIN = "asin";
	public static final String ITEM_DATE = "date";
	public static final String ITEM_QUANTITY = "qty";
	public static final String ITEM_PRICE = "price";
	public static final String ITEM_ID = "_id";
	
	public static final String IMAGE_SUBDIR = "images";
	public static final String JSON_SUBDIR = "json";
		
	/**
	 * One day in milliseconds, 1000 * 60 * 60 * 24 = 86,400,000, used by clearCache as the maximum
	 * age of the JSON cache.
	 */
	public static long DAILY = 1000 * 60 * 60 * 24;
	
	/**
	 * One-element argument array reused by every parameterised query and delete; each method
	 * writes slot 0 just before its own call.
	 */
	private static String[] sSelectionArgs = new String[1]; 
	
	private static final String[] PROJECTION_ID = { ScoutBookDBAdapter.PRODUCT_ID };
	
	private static String sBookSelectionByDate = ScoutBookDBAdapter.DATE_SORT + "=?";
	private static String sBookSelectionById = ScoutBookDBAdapter._ID + "=?";
	private static String sBookSelectionByAsin = ScoutBookDBAdapter.ASIN + "=?";
	private static String sBookSelectionPriorToDate = "julianday(" + ScoutBookDBAdapter.DATE_SORT
            + ")<julianday(?)";
	/**
	 * Sums over the whole table the quantity, and rank and low price each weighted by quantity;
	 * e.g. rows (qty 2, rank 1000, low 3.5) and (qty 1, rank 500, low 2) give 3, 2500 and 9.
	 */
	private static String sTotals = "SELECT sum(" + ScoutBookDBAdapter.QUANTITY_BOUGHT + ") as " + ScoutBookDBAdapter.TOTAL_COUNT
		  + ", sum(" + ScoutBookDBAdapter.RANK + " * " + ScoutBookDBAdapter.QUANTITY_BOUGHT + ") as " + ScoutBookDBAdapter.TOTAL_RANK
		  + ", sum(" + ScoutBookDBAdapter.LOW_PRICE + " * " + ScoutBookDBAdapter.QUANTITY_BOUGHT + ") as " + ScoutBookDBAdapter.TOTAL_LOW_PRICE
		  + " FROM " + ScoutBookDBAdapter.DB_TBL_BOOKS_BOUGHT;
	
	protected ScoutBookDBAdapter mDBAdapter;
	private final Context context;
	
	
	public ScoutBookDataManager(Context ctx){		
		context = ctx;
		mDBAdapter = new ScoutBookDBAdapter(context);
	}
	
	/**
	 * A null or empty date returns every row, any other date only rows whose date_sort equals it
	 * exactly; no match gives an empty list rather than null.
	 */
	public ArrayList<Map<String, ?>> selectBooks(String date) {
		ArrayList<Map<String, ?>> records = new ArrayList<Map<String, ?>>(100);

        Cursor cursor = null;
        try {
            if (date != null && date.length() > 0) {
	            sSelectionArgs[0] = date;	
	            cursor = mDBAdapter.query(null, ScoutBookDataManager.sBookSelectionByDate, sSelectionArgs, null);
            } else {
            	cursor = mDBAdapter.query(null, null, null, null);
            }
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                	String asin = cursor.getString(cursor.getColumnIndexOrThrow("asin"));                	
                	String sdate = cursor.getString(cursor.getColumnIndexOrThrow("date_sort"));
                	int qty = cursor.getInt(cursor.getColumnIndexOrThrow("quantity"));
                	float price = cursor.getFloat(cursor.getColumnIndexOrThrow("price"));
                	// The cast holds because createItem builds a HashMap of strings, which also
                	// lets the row id be added below.
                	Map<String, String> item = (Map<String, String>) createItem(asin, sdate, qty, price);
                	// The row id lets a caller delete just the rows that it was given.
                	item.put(ITEM_ID, cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                	records.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            // Release the Cursor.
            if (cursor != null) {
                cursor.close();
            }
        }	
		return records;
	}
	

	/**
	 * As in selectBooks, a null or empty date deletes every row, and any other date only the rows
	 * of that date.
	 */
	public int deleteBooks(String date) {
        sSelectionArgs[0] = date;	
        return (date != null && date.length() > 0)
        		? mDBAdapter.delete(ScoutBookDataManager.sBookSelectionByDate, sSelectionArgs)
        		: mDBAdapter.delete(null, null);
	}
	
	public int deleteBookById(long id) {
        // The id is bound as text, e.g. 42 becomes "42", and matched against the _id column.
        sSelectionArgs[0] = "" + id;
        return mDBAdapter.delete(ScoutBookDataManager.sBookSelectionById, sSelectionArgs);
	}
	
	
	/**
	 * A null or empty id inserts nothing and returns false; otherwise success means the adapter
	 * returned a positive row id. The date goes through DateUtilities into date_sort, the column
	 * selectBooks and deleteBooks compare against.
	 */
	public boolean buyBook(String id, String isbn, String upc, String asin, Date date, String title, int rank, float low_price, String content, int qty, float price)
	{
		if (id != null && id.length() > 0) {
			ContentValues values = new ContentValues();
		
			values.put("title", title);
			values.put("product_id", id);
			values.put("asin", asin);
			values.put("isbn", isbn);
			values.put("upc", upc);
			values.put("date_sort", DateUtilities.convertDateToFormatSQLString(date));
			
			values.put("rank", rank);
			values.put("low_price", low_price);
			values.put("cache_content", content);
			
			values.put("quantity", qty);
			values.put("price", price);
			
		    long _id = mDBAdapter.insert(values);
		    if (_id > 0) {
		    	return true;
		    }
		}
	    return false;		
	}
	
	/**
	 * Only the product id is projected, since the answer depends on the row count alone.
	 */
	public boolean bookExists(String asin) {
		
        Cursor cursor = null;
        try {
            sSelectionArgs[0] = asin;		
            cursor = mDBAdapter.query(PROJECTION_ID, ScoutBookDataManager.sBookSelectionByAsin, sSelectionArgs, null);
            return (cursor.getCount() > 0);
        } finally {
            // Release the Cursor.
            if (cursor != null) {
                cursor.close();
            }
        }	
	}
	
	/**
	 * Fills three slots at ScoutBookDBAdapter's index constants; if the query yields no row, all
	 * three stay zero.
	 */
	public float[] queryTotals() {
        float[] records = new float[3];

        Cursor cursor = null;
        try {
            cursor = mDBAdapter.rawQuery(ScoutBookDataManager.sTotals, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            	records[ScoutBookDBAdapter.TOTAL_COUNT_INDEX] = cursor.getFloat(cursor.getColumnIndexOrThrow(ScoutBookDBAdapter.TOTAL_COUNT));
            	records[ScoutBookDBAdapter.TOTAL_RANK_INDEX] = cursor.getFloat(cursor.getColumnIndexOrThrow(ScoutBookDBAdapter.TOTAL_RANK));
            	records[ScoutBookDBAdapter.TOTAL_LOW_PRICE_INDEX] = cursor.getFloat(cursor.getColumnIndexOrThrow(ScoutBookDBAdapter.TOTAL_LOW_PRICE));
            }
        } finally {
            // Release the Cursor.
            if (cursor != null) {
                cursor.close();
            }
        }

        return records;		
	}
	
	/**
	 * Quantity and price become strings with Java's default formatting, e.g. 2 and 3.5f give "2"
	 * and "3.5".
	 */
	public Map<String, ?> createItem(String asin, String sdate, int qty, float price) {
		Map<String, String> item = new HashMap<String, String>();
		
		item.put(ITEM_ASIN, asin);
		item.put(ITEM_DATE, sdate);
		item.put(ITEM_QUANTITY, ""+qty);
		item.put(ITEM_PRICE, ""+price);
		
		return item;
	}	

	/**
	 * Gets the named subdirectory of the app's cache directory, creating it if needed.
	 * 
	 * @return the directory, or null if it could not be created
	 */
	public static File getLocalCacheDir(Context ctx, String subdir_name) {		
		File localScoutDir = new File(ctx.getCacheDir(), subdir_name);
		if (!localScoutDir.exists()) {
			try {
				// A false return from mkdir or a SecurityException both make the method return
				// null.
				if (!localScoutDir.mkdir()) {
					// SHOULD LOG!
					localScoutDir = null;
				}
			} catch (SecurityException e) {
				// SHOULD LOG!
				localScoutDir = null;
			}
		}
		return localScoutDir;
	}
	
	/**
	 * Joins lines without their line breaks, so "{" and "}" on two lines come back as "{}";
	 * returns null when the file is absent or reading fails, and an empty string for an empty
	 * file.
	 */
	public static String readCache(Context ctx, String file_name) {
		String content = "";
		
		File cacheFile = new File(ScoutBookDataManager.getLocalCacheDir(ctx, JSON_SUBDIR), file_name);
		
		if (cacheFile.exists()){
			try {
				BufferedReader in = 
				new BufferedReader(new FileReader(cacheFile));
				String str;
				while ((str = in.readLine()) != null) {
					content += str;
				}
				in.close();
			} catch (IOException e) {
				content = null;
			} 
		} else {
			content = null;
		}
		return content;
	}
	
	/**
	 * Null or empty content writes nothing and returns false; otherwise the file is replaced with
	 * the content's bytes in the platform default charset, which FileReader in readCache also
	 * uses.
	 */
	public static boolean writeCache(Context ctx, String file_name, String content) {
		if ((content != null) && (content.length() != 0)) {			
			File cacheFile = new File(ScoutBookDataManager.getLocalCacheDir(ctx, JSON_SUBDIR), file_name);			
			try {
				FileOutputStream f = new FileOutputStream(cacheFile);
				byte[] buf = content.getBytes();
				f.write(buf);
				f.close();
			} catch (Exception e) {
				// SHOULD LOG!
				return false;
			}
			return true;
		}
		return false;
	}	

	/**
	 * Deletes the JSON files only when the directory was modified more than DAILY ago, e.g. 25
	 * hours ago is cleared and 23 hours ago is kept.
	 */
	public static boolean clearCache(Context ctx){
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTime().getTime();
		
		File localScoutDir = ScoutBookDataManager.getLocalCacheDir(ctx, JSON_SUBDIR);
		long lastModMillis = localScoutDir.lastModified();	
		
		if (now - lastModMillis > DAILY) {
			return deleteFiles(localScoutDir);
		}
		
		return true;
	}

	/**
	 * Removes only direct entries and ignores each delete result; returns false only when the path
	 * is not a directory.
	 */
	public static boolean deleteFiles(File localScoutDir) {
		if (localScoutDir.isDirectory()) {
			File[] files = localScoutDir.listFiles();
			for (File file : files) {
				file.delete();				
			}	
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike clearCache, empties the image cache without checking its age.
	 */
	public static boolean clearImageCache(Context ctx){
		File localScoutDir = ScoutBookDataManager.getLocalCacheDir(ctx, IMAGE_SUBDIR);
		
		return deleteFiles(localScoutDir);
	}
	
	/**
	 * Writes the bitmap to a file named by id, replacing any earlier one; PNG ignores the quality
	 * argument of 100. Returns false only when the file cannot be opened.
	 */
	public static boolean addImageToLocalCache(Context ctx, String id, Bitmap bitmap) {
		File coverFile = new File(ScoutBookDataManager.getLocalCacheDir(ctx, IMAGE_SUBDIR), id);
		FileOutputStream fout;
		try {
			fout = new FileOutputStream(coverFile);
			
			// Store the cover as a lossless PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.close();
		} catch (FileNotFoundException e) {				
			// SHOULD LOG!
			return false;
		} catch (IOException e) {
			// COULD DELETE, SHOULD LOG!
		}
		return true;
	}

	/**
	 * Returns null when no file exists for the id, when it cannot be opened, or when BitmapFactory
	 * cannot decode it; the finally block closes the stream after the bitmap is taken.
	 */
	public static Bitmap loadImageFromLocalCache(Context ctx, String id) {
		
		File coverFile = new File(ScoutBookDataManager.getLocalCacheDir(ctx, IMAGE_SUBDIR), id);
		
		if (coverFile.exists()){
			InputStream coverStream = null;
			Bitmap coverBitmap = null;
			try {
				coverStream = new FileInputStream(coverFile);					
				coverBitmap = BitmapFactory.decodeStream(coverStream, null, null);
				return coverBitmap;
			} catch (FileNotFoundException e) {
				// The stream was never opened, nothing to close.
				return null;
			} finally {
				try {
					if (coverStream != null) {
						coverStream.close();
					}
				} catch (IOException e1) {
				}	
			}		
		}

		return null;
	}
	
}
