package com.pelletra.android.scout;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Map;

import org.json.JSONArray;

//
// Dialog that shows a list of ASIN descriptions if more than one match
// is found and needs to be selected by the user.
//
public class BookSearchResultListDialog
    extends Dialog
    implements AdapterView.OnItemClickListener {
    
    private BookSearchResultListAdapter mListAdapter;
    private Message mResponse;

    /**
     * jsonArray is the text of a JSON array, query becomes the left value of every row, and msg
     * carries the user's choice back.
     */
    public BookSearchResultListDialog (Context context, String jsonArray, String query, Message msg) {
        super(context);

        setContentView(R.layout.fbap_scout_search_result_list_activity);
        setTitle(R.string.multiple_asin_list_title);

        ListView search_result_list = (ListView) findViewById(R.id.search_result_list);
        mListAdapter = new BookSearchResultListAdapter(context);

        // The adapter is filled before it is attached to the list.
        buildObjectFromString (jsonArray, query);

        search_result_list.setAdapter(mListAdapter);
        search_result_list.setOnItemClickListener(this);
        
        mResponse = msg;
    }

    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Map<String, String> item = (Map<String, String>) mListAdapter.getItem(position);
        String[] res = { item.get(BookSearchResultListAdapter.ITEM_LEFT), item.get(BookSearchResultListAdapter.ITEM_RIGHT) };
        // The reply is {query, JSON text of the chosen entry}, with arg1 = 1 marking a selection.
        mResponse.obj = res;
        mResponse.arg1 = 1;
        mResponse.sendToTarget();
        this.dismiss();
    }

    /**
     * An entry that is not a JSON object throws and ends the loop. Earlier entries stay listed.
     * Text that is not an array adds nothing.
     */
    void buildObjectFromString (String jsonArray, String query) {
        try {
            String item;
            JSONArray arr = new JSONArray(jsonArray);
            for (int i = 0; i < arr.length(); i++) {
                // This is the entry's JSON text, which the adapter parses again for each row.
                item = arr.getString(i);
                // Fails if the entry is not a JSON object
                arr.getJSONObject(i);
                mListAdapter.add(BookSearchResultListAdapter.createItem(query, item));
            }
        } catch (Exception e) {}
    }
}
