/*
 * Asks for a quantity and a price and reports them through the Message given at construction. Save
 * sends the price text in obj and the quantity in arg1, and Cancel sends null and 0. Each click
 * sends the Message and closes the dialog.
 */
package com.pelletra.android.scout;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ProductBuyDialog
    extends Dialog
    implements View.OnClickListener {

    private Message mResponse;
    private EditText mQuantityText;
    private EditText mPriceText;
    private Button mSaveButton;
    private Button mCancelButton;
    
	/**
	 * These two defaults are the fields' starting text and also the values used when a field is
	 * left empty.
	 */
	public static int DEFAULT_QUANTITY = 1;
	public static String DEFAULT_PRICE = "0.00";

    public ProductBuyDialog (Context context, Message msg) {
        super(context);
        setContentView(R.layout.fbap_scout_buy_dialog);
        setTitle(R.string.fbap_buy_dialog_title);
        
        mQuantityText = (EditText)findViewById(R.id.fbap_buy_qty);
        mQuantityText.setText("" + DEFAULT_QUANTITY);

		mPriceText = (EditText)findViewById(R.id.fbap_buy_price);
		mPriceText.setText(DEFAULT_PRICE);
		
		mSaveButton = (Button)findViewById(R.id.fbap_buy_save);
		mSaveButton.setOnClickListener(this);

		mCancelButton = (Button)findViewById(R.id.fbap_buy_cancel);
		mCancelButton.setOnClickListener(this);

        mResponse = msg;
    }

    public void onClick(View v) {
        String qtystr = mQuantityText.getText().toString();
        String pricestr = mPriceText.getText().toString();
        int qty = DEFAULT_QUANTITY;
        
        // Empty quantity becomes 1. Text that isn't an integer makes parseInt throw before
        // anything is sent.
        if (qtystr != null && qtystr.length() != 0)
            qty = Integer.parseInt(qtystr);
            
        // The price stays text and is never parsed here.
        if (pricestr == null || pricestr.length() == 0)
            pricestr = DEFAULT_PRICE;

        if (v.equals(mCancelButton)) {
            mResponse.obj = null;
            mResponse.arg1 = 0;
        } else if (v.equals(mSaveButton)) {
            mResponse.obj = pricestr;
            mResponse.arg1 = qty;
        }

        mResponse.sendToTarget();        
        this.dismiss();
    }
}
