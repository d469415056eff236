package com.pelletra.android.scout;

import android.widget.ImageView;
import android.widget.TextView;

//
// ViewHolder for the list view representing a "bought" book.
//
class BookViewHolder {
    /**
     * Plain holder for one bought-book row's views and its bookId. It has no behaviour.
     */
    String bookId;
    ImageView cover;
    TextView title;
    TextView asin;
}
