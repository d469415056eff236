/*
 * Shows a list of scanned books from a database cursor, with one row per book giving title,
 * quantity, prices, rank, identifier and a cover image. The constructor looks up every column
 * index once and builds a shared fallback cover. newView inflates a row and caches its child views
 * in a BookViewHolder tag, and bindView later fills that holder from the current cursor row.
 * Prices and rank are parsed from strings, and any value that fails to parse is replaced by a "not
 * applicable" text.
 */
package com.pelletra.android.scout;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletra.android.drawable.FastBitmapDrawable;
import com.pelletra.android.util.ImageUtilities;

import java.text.DecimalFormat;

/**
 * Each item view keeps a BookViewHolder in its tag.
 */
class BookListAdapter extends CursorAdapter {
    private static final String[] PROJECTION_ID_AND_TITLE = null;

    /**
     * Created once from the constructor's context and reused by newView for every row.
     */
    private final LayoutInflater mInflater;

    /**
     * One drawable shared by all rows that have no cached image, so it is decoded and shadowed
     * only once.
     */
    private final FastBitmapDrawable mDefaultCover;

    /**
     * Column indices are resolved once against the initial cursor, so any cursor passed later to
     * changeCursor must keep the same column layout.
     */
    private final int mTitleIndex;
    
    private final int mISBNIndex;
    
    private final int mUPCIndex;
    
    private final int mIDIndex;
    
    private final int mRankIndex;
  
    private final int mLowPriceIndex;

    private final int mASINIndex;
    
    private final int mQtyIndex;
    
    private final int mPriceIndex;
    
    /**
     * Target width and height passed to both the shadowed default cover and each per-row book
     * cover.
     */
    private static final int BOOK_IMAGE_WIDTH = 65;
    private static final int BOOK_IMAGE_HEIGHT = 70;

    private DecimalFormat mPriceFormatter;

    private DecimalFormat mRankFormatter;

    private Context mContext;
    
    BookListAdapter(Context context, Cursor cursor) {
        // Passing true asks CursorAdapter to requery automatically when the cursor's content
        // changes.
        super(context, cursor, true);
        mContext = context;
        
        mPriceFormatter = new DecimalFormat(mContext
                .getString(R.string.price_format));

        mRankFormatter = new DecimalFormat(mContext
                .getString(R.string.rank_format));

        Cursor c = getCursor();
        mInflater = LayoutInflater.from(context);
        
        // Each lookup throws IllegalArgumentException if the column is missing, so construction
        // fails unless the cursor has all nine columns.
        mTitleIndex = c.getColumnIndexOrThrow("title");
        mISBNIndex = c.getColumnIndexOrThrow("isbn");
        mUPCIndex = c.getColumnIndexOrThrow("upc");
        mIDIndex = c.getColumnIndexOrThrow("_id");
        mRankIndex = c.getColumnIndexOrThrow("rank");
        
        mLowPriceIndex = c.getColumnIndexOrThrow("low_price");
        mASINIndex = c.getColumnIndexOrThrow("asin");
        mQtyIndex = c.getColumnIndexOrThrow("quantity");
        mPriceIndex = c.getColumnIndexOrThrow("price");
        
        mDefaultCover = new FastBitmapDrawable(ImageUtilities.createShadow(
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.image_not_available), BOOK_IMAGE_WIDTH,
                BOOK_IMAGE_HEIGHT));
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        
        // The row is not attached to the parent here; the list view adds it itself.
        View view = mInflater.inflate(R.layout.fbap_scout_book_list_item_complex, parent, false);
        
        TextView title_view = (TextView) view.findViewById(R.id.fbap_scout_book_list_complex_title);
        TextView asin_view = (TextView) view.findViewById(R.id.fbap_scout_book_list_complex_asin);
        ImageView cover_view = (ImageView) view.findViewById(R.id.fbap_scout_book_list_complex_cover);
        
        BookViewHolder holder = new BookViewHolder();
        
        holder.title = title_view;
        holder.asin = asin_view;
        holder.cover = cover_view;
        
        // bindView casts this tag back to a BookViewHolder, so every row view must come from this
        // method.
        view.setTag(holder);
        
        return view;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        
        BookViewHolder holder = (BookViewHolder) view.getTag();
        
        // Quantity stays 0 when the column can't be parsed
        int qty = 0;
        try{
            qty = Integer.parseInt(cursor.getString(mQtyIndex));
        } catch(Exception e){
            // qty remains at default value
        }
        
        String str_rank = null;
        // A null or non-numeric rank string throws, and the catch shows the "not applicable" text
        // instead; "1234" is formatted with the rank_format pattern.
        try {
            int rank = Integer.parseInt(cursor.getString(mRankIndex));
            str_rank = mRankFormatter.format(rank);
        } catch(Exception e){
            str_rank = mContext.getString(R.string.not_applicable);
        }
        
        String str_low_price = null;
        try {
            // A null string makes parseFloat throw as well, which the broad catch turns into "not
            // applicable".
            float low_price = Float.parseFloat(cursor.getString(mLowPriceIndex));
            str_low_price = mPriceFormatter.format(low_price);
        } catch(Exception e){
            str_low_price = mContext.getString(R.string.not_applicable);
        }
        
        String str_price = null;
        try{
            float price = Float.parseFloat(cursor.getString(mPriceIndex));
            str_price = mPriceFormatter.format(price);
        } catch(Exception e){
            str_price = mContext.getString(R.string.not_applicable);
        }
        
        String isbn = cursor.getString(mISBNIndex);
        String upc = cursor.getString(mUPCIndex);
        
        holder.title.setText(cursor.getString(mTitleIndex));
        
        // The ISBN is preferred as the identifier; a null or empty ISBN falls back to the UPC,
        // which may itself be null.
        if(isbn != null && isbn.length() > 0){
            // The book_detail format takes five values in order: quantity, price, rank, low price
            // and identifier.
            holder.asin.setText(String.format(mContext.getString(R.string.book_detail),
                    qty, 
                    str_price, 
                    str_rank, 
                    str_low_price, 
                    isbn));
        } else {
            holder.asin.setText(String.format(mContext.getString(R.string.book_detail),
                    qty, 
                    str_price, 
                    str_rank, 
                    str_low_price, 
                    upc));
        }
        
        FastBitmapDrawable cover;

        // The local image cache is keyed by the row's ASIN.
        Bitmap bitmap = ScoutBookDataManager.loadImageFromLocalCache(mContext, 
                cursor.getString(mASINIndex));
        if (bitmap != null) {
            cover = new FastBitmapDrawable(ImageUtilities.createBookCover(bitmap,
                    BOOK_IMAGE_WIDTH, BOOK_IMAGE_HEIGHT));
        } else {
            // Rows without a cached image share the single default drawable instead of getting a
            // new one.
            cover = mDefaultCover;
        }
        
        holder.cover.setImageDrawable(cover);
        
        // Joins title, _id and ASIN, so title "Dune", _id "7" and ASIN "B00X" give "Dune [[7]]
        // {{B00X}}".
        String book_id = cursor.getString(mTitleIndex) + " [[" + cursor.getString(mIDIndex) + "]] {{"
                + cursor.getString(mASINIndex) + "}}";
        
        holder.bookId = book_id;
        
    }
    
    @Override
    public String convertToString(Cursor cursor) {
        // Gives the row's title as its text form.
        return cursor.getString(mTitleIndex);
    }
    
    @Override
    public void changeCursor(Cursor cursor) {
        // The current cursor is closed before the new one replaces it.
        Cursor oldC = getCursor();
        if (oldC != null) {
            oldC.close();
        }
        super.changeCursor(cursor);
    }
}
