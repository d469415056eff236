/*
 * Shows each candidate match as a list row: a title, a line of rank, offers and low price, and a
 * cover image. Each row comes from createItem, a map whose right value is the text of a JSON
 * object. getView reuses recycled rows through a ViewHolder kept in the row's tag, clears the row,
 * then fills it from the parsed right value. One placeholder cover, built in the constructor, is
 * shared by every row and stays in place when the data or the cover can't be had.
 */
package com.pelletra.android.scout;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletra.android.drawable.FastBitmapDrawable;
import com.pelletra.android.util.ImageUtilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//
// Adapter creating the list view for the multiple ASIN results case.
//
public class BookSearchResultListAdapter extends ArrayAdapter<Map<String, ?>> {
    public static final String ITEM_LEFT = "left";
    public static final String ITEM_RIGHT = "right";

    private final LayoutInflater mLayoutInflater;  

    /**
     * Passes 0 as the layout resource because getView inflates its own row layout.
     */
    BookSearchResultListAdapter(Context context) {
        super(context, 0);
        mLayoutInflater = LayoutInflater.from(context);
        // Decoded and shadowed once here, so getView never touches the resource.
        mUnknownBookCoverImage = new FastBitmapDrawable(
                ImageUtilities.createShadow(
                    BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.image_not_available),
                        BOOK_IMAGE_WIDTH, BOOK_IMAGE_HEIGHT));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Without a recycled row, the layout is inflated and its three child views are stored in
        // the tag, so later reuse skips findViewById.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.fbap_scout_book_list_item_complex, null);

            holder = new ViewHolder();
            holder.left = (TextView) convertView.findViewById(R.id.fbap_scout_book_list_complex_title);
            holder.right = (TextView) convertView.findViewById(R.id.fbap_scout_book_list_complex_asin);
            holder.image = (ImageView) convertView.findViewById(R.id.fbap_scout_book_list_complex_cover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, ?> item = getItem(position);
        // Cleared first, so that a recycled row never keeps the previous item's title, rank text
        // or cover.
        holder.left.setText("");
        holder.right.setText("");
        holder.image.setTag(null);
        holder.image.setImageDrawable(mUnknownBookCoverImage);
        try {
            // Every key read below must be present, or getString throws and the catch leaves the
            // rest of the row blank. For example, if "rank" is missing, the title is read but
            // never shown, because its setText comes after the rank line is built.
            JSONObject obj = new JSONObject((String)item.get(ITEM_RIGHT));
            String title        = obj.getString("title");
            // For example, rank "1200", offers "7" and lowprice "3.99" give "rank: 1200 | offers:
            // 7 | lowprice: 3.99".
            String rank_offers  = "rank: " + obj.getString("rank") + " | offers: " + obj.getString("offers") + " | lowprice: " + obj.getString("lowprice");
            
            holder.left.setText(title);
            holder.right.setText(rank_offers);
            
            String smallimg = obj.getString("smallimg");
            // The cover loads off the UI thread. An empty smallimg, or a cover that can't be had,
            // leaves the placeholder.
            BookScoutRPC.loadCover(holder.image, smallimg, mUnknownBookCoverImage);

        } catch (Exception e) {}

        return convertView;
    }

    /**
     * getView reads only the right value and casts it to String, so right should be JSON object
     * text.
     */
    public static Map<String, ?> createItem(String left, String right) {
        Map<String, String> item = new HashMap<String, String>();
        item.put(ITEM_LEFT, left);
        item.put(ITEM_RIGHT, right);
        return item;
    }

    static class ViewHolder {
        TextView left;
        TextView right;
        ImageView image;
    }

    private FastBitmapDrawable mUnknownBookCoverImage;
    
    /**
     * Used only to size the placeholder cover.
     */
    private static final int BOOK_IMAGE_WIDTH = 65;
    private static final int BOOK_IMAGE_HEIGHT = 70;
}
