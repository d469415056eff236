/*
 * Runs a scouting screen. A code that is typed, scanned, spoken or broadcast is looked up, and the
 * JSON answer fills a detail page with the title, prices, rank and cover. The book can then be
 * recorded as bought into a local list, which sits on a second flipper page. onSearch serves a
 * cached answer or asks BookScoutRPC on a background task; processJsonResponse sends a single item
 * to displayBookFromJsonString and several items to a pick dialog. When FBA scouting is on, a
 * SearchTask fetches a second answer for the chosen ASIN. Fields such as mASIN, mISBN and
 * mTempLowPrice hold the last book shown and are what onBuy records, while mLastScanned holds the
 * latest query: each late answer is checked against it, so only the current code updates the page
 * and older answers go to the cache.
 */
package com.pelletra.android.scout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelletra.android.drawable.FastBitmapDrawable;
import com.pelletra.android.util.ImageUtilities;
import com.pelletra.android.util.UIUtilities;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PelleTraScoutActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener
{
	/**
	 * Broadcast actions that mScanListener listens for; a SCAN broadcast carries the code in its
	 * "scan" extra.
	 */
	public static final String SM_BCAST_SCAN				= "com.restock.serialmagic.gears.action.SCAN";
	public static final String SM_BCAST_STATE_REPLY		= "com.restock.serialmagic.gears.action.STATEREPLY";
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * scanner, settings and voice results apart.
	 */
	private static final int INTENT_ACTIVITY_SCAN 			= 0;
	private static final int INTENT_ACTIVITY_SETTINGS 		= 1;
    private static final int INTENT_ACTIVITY_VOICE			= 2;
	
	/**
	 * Child indexes of mViewFlipper: the book detail page is child 0 and the bought list is child
	 * 1; onFlipView toggles between them.
	 */
	private static final int VIEW_FLIPPER_BOOK_INFO			= 0;
	private static final int VIEW_FLIPPER_BOOK_LIST			= 1;

	/**
	 * Results of processJsonResponse and displayBookFromJsonString: -1 means nothing usable was
	 * shown. With FBA scouting on, displayBookFromJsonString may instead return the FBA offer
	 * count read from "f6", which can be 0 or more than 1.
	 */
	private static final int SCOUT_INFO_STATUS_FAILURE		= -1;
	private static final int SCOUT_INFO_STATUS_SUCCESS		= 1;
	
    /**
     * Ids of the managed dialogs built in onCreateDialog and shown through showDialog.
     */
    private static final int DIALOG_INVALID_ITEM_ID				= 1;
    private static final int DIALOG_NETWORK_ISSUE				= 2;
    private static final int DIALOG_UPLOAD						= 3;
    private static final int DIALOG_CLEAR						= 4;
    private static final int DIALOG_DATA_CONSUMPTION_WARNING	= 5;
    private static final int DIALOG_BUY							= 6;
    private static final int DIALOG_CREDENTIAL_ISSUE			= 10;
    private static final int DIALOG_MAX_FREE_EXCEEDED_ISSUE		= 11;
    
    /**
     * Pixel size of the placeholder cover on screens above medium density; the LOW_DEN pair is
     * used at medium density and below.
     */
    private static final int BOOK_IMAGE_WIDTH					= 100;	// scout
    private static final int BOOK_IMAGE_HEIGHT					= 150;	// scout
    private static final int BOOK_IMAGE_WIDTH_LOW_DEN			= 60;
    private static final int BOOK_IMAGE_HEIGHT_LOW_DEN			= 75;
    
    /**
     * Upper bound on mConcurrentSearchCount: once 3 follow-up SearchTasks are pending, a new one
     * is refused with a toast instead of started.
     */
    private static final int MAXIMUM_SEARCH_THREAD_ALLOWED		= 3;
    private static final int SEARCH_WAIT_INTERVAL				= 3000;	// ms
    
	/**
	 * Built in onCreate from string resources; the price formatter is used for the summary low
	 * price and the rank formatter for both the book rank and the average rank.
	 */
	private DecimalFormat   mPriceFormatter;
	private DecimalFormat   mRankFormatter;
	
    private ViewFlipper     mViewFlipper;
 	private View			mSearchProgressPanel;	
    private EditText        mSearchQuery;
    private ImageView		mBookCover;
    /**
     * Shadowed placeholder that loadCover shows when a book has no cover URL; its size is chosen
     * by screen density in onCreate.
     */
    private FastBitmapDrawable mUnknownBookCoverImage;
    private Button			mVoiceButton;
    private Button			mScanButton;
    private Button			mScan2Button;
    private Button			mSearchButton;
    private TextView		mTextViewBookTitle;
    private TextView	    mBookAuthor;
    private TextView	    mBookPrice;
    private TextView	    mBookRank;
    private TextView	    mBookGroup;
    private TextView	    mBookWeight;
    private TextView	    mBookOffers;
    private TextView	    mBookPriceNew1;
    private TextView	    mBookPriceNew2;
    private TextView	    mBookPriceNew3;
    private TextView	    mBookPriceNew4;
    private TextView	    mBookPriceNew5;
    private TextView	    mBookPriceNew6;
    private TextView	    mBookPriceUsed1;
    private TextView	    mBookPriceUsed2;
    private TextView	    mBookPriceUsed3;
    private TextView	    mBookPriceUsed4;
    private TextView	    mBookPriceUsed5; 
    private TextView	    mBookPriceUsed6; 
    private TextView	    mBookPriceFBA1; 
    private TextView	    mBookPriceFBA2;
    private TextView	    mBookPriceFBA3;
    private TextView	    mBookPriceFBA4; 
    private TextView	    mBookPriceFBA5; 
    private TextView	    mBookPriceFBA6; 
    private TextView	    mBookPriceNP1; 
    private TextView	    mBookPriceNP2; 
    private TextView	    mBookPriceNP3; 
    private TextView	    mBookPriceNP4; 
    private TextView	    mBookPriceNP5; 
    private ScrollView	    mScrollView;
    private Button			mBuyButton;
    
    private ListView		mBookListView;
    private BookListAdapter mBookListAdapter;
    private TextView        mSummaryTotalBought;
    private TextView        mSummaryAvgLowPrice;
    private TextView        mSummaryAvgRank;

    ToneGenerator	mToneGenerator;
    Vibrator		mVibrator;
    
    /**
     * Flags read by loadPreference. mScoutFBAPrice gates the "f6" column and every follow-up
     * SearchTask, mShowNetPayout shows or hides the net payout row, mScoutShowQty is passed to
     * findBook in SearchTask, and mScoutBuyDetail enables the long-press buy dialog.
     */
    boolean		mScoutFBAPrice  		= false;
    boolean		mShowNetPayout  		= false;
    boolean		mScoutShowQty   		= false; 
    boolean		mScoutBuyDetail			= false;
    
    /**
     * Number of SearchTasks started but not yet finished or cancelled; it is raised on the UI
     * thread before execute and lowered in onPostExecute or onCancelled.
     */
    private int		mConcurrentSearchCount	= 0;
    
    /**
     * Details of the book last shown, written by displayBookFromJsonString and read by onBuy;
     * mASIN is also the key the follow-up SearchTask looks up.
     */
    private String	mISBN					= "";
    private String	mASIN					= "";
    private String	mUPC					= "";
    private String	mBookTitle				= "";
    private String	mThumbnailURL			= "";
    /**
     * The latest query text set by onSearch; background answers and the multi-item dialog compare
     * their own query with it to decide whether they may still change the page.
     */
    private String 	mLastScanned			= "";
    /**
     * mTempAvgRank falls back to 0 when "rank" is empty or not a number. mTempDURL is the page
     * opened by tapping the cover, and mTempLowPrice is the raw "lowprice" string, which may
     * include the currency symbol.
     */
    private int		mTempAvgRank			= 0;
    private String	mTempDURL				= "";
    private String	mTempLowPrice 			= "";
    private String	mContent				= "";

    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    
    private Handler mSearchTimerHandler	= new Handler();
    
    private Runnable mUpdateViewTask = new Runnable()
	{
		@Override
		public void run() 
		{
			onCancelSearchWait();
		}
	};
	
    private boolean mSearchViewEnabled = true;
	
    /**
     * The most recently started SearchTask; mSearchTasks holds every pending one, each added in
     * onPreExecute and removed when it ends or is cancelled.
     */
    private SearchTask mSearchTask;

    private ArrayList<SearchTask> mSearchTasks = new ArrayList<SearchTask>();

    private BroadcastReceiver mScanListener;
    
    /**
     * Owns the bought-books database behind the list cursor and the answer and image caches used
     * by the search and buy paths.
     */
    protected ScoutBookDataManager	mScoutBookDataManager;
    
    protected SharedPreferences mPreferences;
    
    protected BookScoutRPC mBookScoutRPC;
    
    private SimpleGestureFilter mDetector;
    
    /**
     * Builds the formatters, the tone generator and the vibrator, lays out the window and picks
     * the placeholder cover by density. It then creates the RPC client and the data manager before
     * setupViews, because setupViews queries the data manager's database adapter for the list
     * cursor.
     */
    @Override
	public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        
    	mPriceFormatter = new DecimalFormat(this.getString(R.string.price_format));
        mRankFormatter  = new DecimalFormat(this.getString(R.string.rank_format));

        mToneGenerator	= new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
        
        mVibrator		= (Vibrator) getSystemService(VIBRATOR_SERVICE);
         
        // The window feature must be requested before setContentView, because Android throws once
        // content is set; the icon itself can only be assigned after the layout exists.
        requestWindowFeature( Window.FEATURE_RIGHT_ICON );
        
        setContentView(R.layout.fbap_scout_main);
        
        this.setFeatureDrawableResource( Window.FEATURE_RIGHT_ICON, R.drawable.pelletra_logo_48x48 );
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // The density also decides later which cover URL is loaded. For example, 160 dpi (medium)
        // gives a 60x75 placeholder and the "smallimg" URL, while 240 dpi gives 100x150 and the
        // "img" URL.
        mDpiClassification	= dm.densityDpi;
        
        if ( mDpiClassification <= DisplayMetrics.DENSITY_MEDIUM)
        {
        	mUnknownBookCoverImage = new FastBitmapDrawable( ImageUtilities.createShadow( BitmapFactory.decodeResource( getResources(), R.drawable.image_not_available),
																						 BOOK_IMAGE_WIDTH_LOW_DEN, 
																						 BOOK_IMAGE_HEIGHT_LOW_DEN ) );
        }
        else
        {
        	mUnknownBookCoverImage = new FastBitmapDrawable( ImageUtilities.createShadow( BitmapFactory.decodeResource( getResources(), R.drawable.image_not_available),
																						 BOOK_IMAGE_WIDTH, 
																						 BOOK_IMAGE_HEIGHT ) );
        }

        mBookScoutRPC			= new BookScoutRPC( this );
        mScoutBookDataManager	= new ScoutBookDataManager( this );
        
        // The cache is cleared here at creation and again in onResume each time the screen returns
        // to the foreground.
        ScoutBookDataManager.clearCache( this );
		
		setupViews();

        // Runs after the views are set up because it may immediately show the first-use data
        // warning dialog.
        loadPreference();
    }

	@Override
	public void onResume() 
	{		
		super.onResume();
		
        ScoutBookDataManager.clearCache( this );
	}
    /**
     * Opens the preference file on the first call only, then rereads the four scouting flags; a
     * missing key reads as false. It runs at creation and again whenever the settings screen
     * returns, so new settings apply to the next lookup.
     */
    public void loadPreference()
    {
		if ( mPreferences == null )
			mPreferences = getSharedPreferences(SettingsActivity.PREFERENCE_NAME, MODE_PRIVATE);

		if ( mPreferences != null )
		{
			mScoutFBAPrice  = mPreferences.getBoolean(SettingsActivity.KEY_SCOUT_FBA, false);
			mShowNetPayout  = mPreferences.getBoolean(SettingsActivity.KEY_SCOUT_NET_PAYOUT, false);
			mScoutShowQty   = mPreferences.getBoolean(SettingsActivity.KEY_SCOUT_SHOW_QTY, false);
			mScoutBuyDetail	= mPreferences.getBoolean(SettingsActivity.KEY_SCOUT_BUY_DETAIL, false);
			
			// The warning is shown until the first-use marker is written by that dialog's OK
			// button.
			if( isFirstTime() )
				showDialog( DIALOG_DATA_CONSUMPTION_WARNING );
		}
    }
    /**
     * Finds every view, attaches the click, long-click, text and broadcast listeners, builds the
     * bought-list adapter and loads the slide animations; it must run after setContentView so that
     * findViewById succeeds.
     */
    private void setupViews()
    {
		mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		
		mScrollView = (ScrollView) findViewById(R.id.fbap_scrollview);
        
        mSearchQuery = (EditText) findViewById(R.id.fba_search_query);
        // Keeps the Go button enabled only while the query field holds at least one character.
        mSearchQuery.addTextChangedListener( new SearchFieldWatcher() );

		mSearchButton = (Button) findViewById(R.id.button_go);
		mSearchButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				onSearch();
			}
		});
		
		mVoiceButton = (Button) findViewById(R.id.button_voice);
		
		// Voice input is offered only if some activity resolves the speech recognition intent;
		// otherwise the button is disabled so that a tap cannot start an activity nobody handles.
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities( new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) 
		{				
			mVoiceButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
		            Intent intent = new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH );
		            startActivityForResult(intent, INTENT_ACTIVITY_VOICE);
				}
			});
		} 
		else
		{
			mVoiceButton.setEnabled(false);
		}
		mScanButton = (Button) findViewById(R.id.button_scan);        		
		mScanButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				startActivityForResult(intent, INTENT_ACTIVITY_SCAN);
			}
		});
		
        // The scan button stays enabled only when a barcode scanner activity answers the SCAN
        // action, checked with the same rule that startActivity uses.
        boolean scanAvailable = PelleTraScoutActivity.isIntentAvailable(PelleTraScoutActivity.this, "com.google.zxing.client.android.SCAN");
        mScanButton.setEnabled( scanAvailable );

		// Default page for the cover tap until the first book shown replaces it with that book's
		// "durl".
		mTempDURL = "http://www.bookapp.example/FAQ";
        mBookCover = (ImageView) findViewById(R.id.fbap_book_image);
        // Tapping the cover opens mTempDURL in whatever activity handles ACTION_VIEW for it; a
        // null or empty URL makes the tap do nothing.
        mBookCover.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View view) 
			{
				if ( mTempDURL != null && mTempDURL.length() > 0 )
				{
					Uri uri = Uri.parse(mTempDURL);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});
        
        mTextViewBookTitle	= (TextView) findViewById(R.id.fbap_book_title);
        mBookAuthor			= (TextView) findViewById(R.id.fbap_book_author);
        mBookPrice			= (TextView) findViewById(R.id.fbap_book_price);
        mBookRank			= (TextView) findViewById(R.id.fbap_book_rank);
        mBookGroup			= (TextView) findViewById(R.id.fbap_book_group);
        mBookWeight			= (TextView) findViewById(R.id.fbap_book_weight);
        mBookOffers			= (TextView) findViewById(R.id.fbap_book_offers);

        // The pricing table cells are filled in displayBookFromJsonString from the JSON keys
        // n1–n6, u1–u6, f1–f6 and np1–np5, in the order these fields are assigned here.
        mBookPriceNew1  	= (TextView) findViewById(R.id.pricing_table_cell11);
        mBookPriceNew2 	    = (TextView) findViewById(R.id.pricing_table_cell21);
        mBookPriceNew3 	    = (TextView) findViewById(R.id.pricing_table_cell31);
        mBookPriceNew4  	= (TextView) findViewById(R.id.pricing_table_cell41);
        mBookPriceNew5      = (TextView) findViewById(R.id.pricing_table_cell51);
        mBookPriceNew6      = (TextView) findViewById(R.id.pricing_table_cell61);
        
        mBookPriceUsed1  	= (TextView) findViewById(R.id.pricing_table_cell12);
        mBookPriceUsed2 	= (TextView) findViewById(R.id.pricing_table_cell22);
        mBookPriceUsed3 	= (TextView) findViewById(R.id.pricing_table_cell32);
        mBookPriceUsed4  	= (TextView) findViewById(R.id.pricing_table_cell42);
        mBookPriceUsed5 	= (TextView) findViewById(R.id.pricing_table_cell52);
        mBookPriceUsed6 	= (TextView) findViewById(R.id.pricing_table_cell62);
        
        mBookPriceFBA1  	= (TextView) findViewById(R.id.pricing_table_cell13);
        mBookPriceFBA2 	    = (TextView) findViewById(R.id.pricing_table_cell23);
        mBookPriceFBA3 	    = (TextView) findViewById(R.id.pricing_table_cell33);
        mBookPriceFBA4  	= (TextView) findViewById(R.id.pricing_table_cell43);
        mBookPriceFBA5      = (TextView) findViewById(R.id.pricing_table_cell53);
        mBookPriceFBA6      = (TextView) findViewById(R.id.pricing_table_cell63);

        mBookPriceNP1  	= (TextView) findViewById(R.id.pricing_table_cell132);
        mBookPriceNP2 	    = (TextView) findViewById(R.id.pricing_table_cell232);
        mBookPriceNP3 	    = (TextView) findViewById(R.id.pricing_table_cell332);
        mBookPriceNP4  	= (TextView) findViewById(R.id.pricing_table_cell432);
        mBookPriceNP5      = (TextView) findViewById(R.id.pricing_table_cell532);
        
        mSummaryTotalBought = (TextView) findViewById(R.id.fbap_summary_total_bought);
        mSummaryAvgLowPrice = (TextView) findViewById(R.id.fbap_summary_low_price);
        mSummaryAvgRank		= (TextView) findViewById(R.id.fbap_summary_avg_rank);
        
        // The buy button starts disabled and is enabled only once displayBookFromJsonString has
        // shown a book whose details onBuy can record.
        mBuyButton 		  = (Button) findViewById(R.id.dialog_buy);
        mBuyButton.setOnClickListener(new View.OnClickListener() 
		{				
			public void onClick(View v) 
			{
				// A plain tap records quantity 1 at price 0.00, and the toast shows those same
				// values.
				if( onBuy( 1, 0.00f ) )
				{
					UIUtilities.showFormattedShortToast( PelleTraScoutActivity.this, R.string.books_bought, 1, "0.00" );
				}
			}
		});
        
        // A long press opens the detailed buy dialog only when mScoutBuyDetail is set; otherwise
        // it returns false and leaves the press unconsumed.
        mBuyButton.setOnLongClickListener(new View.OnLongClickListener() 
        {
			@Override
			public boolean onLongClick(View v) 
			{
				boolean  consumed = false;
				
		    	if ( mScoutBuyDetail )
		    	{
			    	// Created on the UI thread, so the dialog's reply is handled there: obj
			    	// carries the price typed as a string and arg1 the quantity. An empty price
			    	// records nothing.
			    	Handler  handler = new Handler()
			    	{
						@Override
						public void handleMessage(Message response)
						{
							String price = (String) response.obj;
							int qty	= response.arg1;
							
							if( price != null && price.length() > 0 )
							{
						    	if( onBuy( qty, Float.parseFloat( price ) ) )
						    	{				    		
						    		UIUtilities.showFormattedShortToast( PelleTraScoutActivity.this, R.string.books_bought, qty, price );
						    	}
							}
						}
					};
					
			    	Message  message = Message.obtain( handler );
			    	
			    	ProductBuyDialog dlog	= new ProductBuyDialog( PelleTraScoutActivity.this, message );
				
					dlog.show();
					
					consumed = true;
		    	}
		    	
				return( consumed );
			}
		});
        
        mBuyButton.setEnabled( false );
        
		IntentFilter scanFilter = new IntentFilter( SM_BCAST_SCAN );
		
		scanFilter.addAction( SM_BCAST_STATE_REPLY );        
		
		// A SCAN broadcast fills the query field and searches exactly as a typed code would; the
		// receiver is unregistered in onDestroy.
		mScanListener = new BroadcastReceiver() 
		{
			 @Override
			 public void onReceive( Context context, Intent intent)
			 {			
				String	action = intent.getAction(); 
				
				if( action.equals( SM_BCAST_SCAN ) )
				{
	    			 String  scan = intent.getStringExtra( "scan" );
	    			 
	    			 mSearchQuery.setText( scan );
	    			 
	    			 onSearch();
				    			 
				}
				else if( action.equals( SM_BCAST_STATE_REPLY ) )
				{
					String  state	= intent.getStringExtra( "state" );
					String  device	= intent.getStringExtra( "device" );	    			 
				}
			}
		};
        
		// Registered once per activity instance; the matching unregisterReceiver call in onDestroy
		// keeps the receiver from outliving the screen.
		registerReceiver( mScanListener, scanFilter );

		// The adapter wraps a cursor over all bought rows. Each buy, delete, clear or upload
		// requeries it, and onDestroy detaches it with changeCursor(null).
		mBookListAdapter 	= new BookListAdapter( this, mScoutBookDataManager.mDBAdapter.query( null, null, null, null ) );
		mBookListView		= (ListView) findViewById( R.id.bought_book_list_view );
		
		mBookListView.setAdapter( mBookListAdapter );
		
		// Long-pressing a bought row opens the book_list_item context menu, which
		// onContextItemSelected handles.
		registerForContextMenu( mBookListView );
		
		// gesture 
		mDetector = new SimpleGestureFilter( this, this );
		
		slideLeftIn		= AnimationUtils.loadAnimation(this, R.anim.slide_left_in);        
		slideLeftOut	= AnimationUtils.loadAnimation(this, R.anim.slide_left_out);        
		slideRightIn	= AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut	= AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

		// Shows the totals for the rows already stored when the screen first appears.
		onDisplayTotals();
	 }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu)
    {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.scout, menu);
        
        return super.onCreateOptionsMenu( menu );
    }
    
    /**
     * Upload and clear go through confirmation dialogs rather than acting at once; view flips the
     * page and settings opens the settings screen.
     */
    @Override
    public boolean onMenuItemSelected( int featureId, MenuItem item)
    {
    	boolean consumed = false;

        switch (item.getItemId()) 
        {
            case R.id.menu_item_upload:
            	showDialog( DIALOG_UPLOAD );
                consumed = true;
                break;

            case R.id.menu_item_clear:
            	showDialog( DIALOG_CLEAR );
                consumed = true;
                break;

            case R.id.menu_item_view:
            	onFlipView();
                consumed = true;
                break;
                
            case R.id.menu_item_settings:
            	onSettings();
                consumed = true;
                break;

            default:
                consumed = super.onMenuItemSelected( featureId, item );
                break;
        }
        
        return( consumed );
    }
    
    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
    {    	
        super.onCreateContextMenu( menu, v, menuInfo );
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        menu.setHeaderTitle( R.string.context_menu_title );

        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.book_list_item, menu );
    }
    
    /**
     * The tapped row's view tag is a BookViewHolder whose bookId string carries the row id between
     * "[[" and "]]" and the ASIN between "{{" and "}}". Delete uses the id and rescout uses the
     * ASIN; either item reports the event as consumed even when parsing fails.
     */
    @Override
    public boolean onContextItemSelected( MenuItem item )
    {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        BookViewHolder	holder	= (BookViewHolder) info.targetView.getTag();
        
        String	bookId	= holder.bookId;         

        boolean consumed = false;

        switch (item.getItemId()) 
        {
            case R.id.context_menu_item_delete:

            	try
            	{
            		// Example: a bookId of "Title [[42]] {{ABC}}" gives the text between the last
            		// "[[" plus 2 and the last "]]", which is "42", parsed as 42. Missing markers
            		// or a non-number throw and are swallowed, so nothing is deleted.
            		long	delId	= Long.parseLong( bookId.substring( bookId.lastIndexOf("[[") + 2, bookId.lastIndexOf("]]") ) );
            		
            		if( onDelete( delId ) > 0 )
            			UIUtilities.showFormattedToast( PelleTraScoutActivity.this, R.string.book_deleted, bookId );
            	}
            	catch( Exception e )
            	{            		
            	}
                consumed = true;
                break;

            case R.id.context_menu_item_rescout:

                try
                {                
                	// Rescout switches to the detail page and searches again with the stored ASIN,
                	// taking the same path as a typed code.
                	String	asin	= bookId.substring( bookId.lastIndexOf("{{") + 2, bookId.lastIndexOf("}}") ); 
                	
                	onFlipView();
                	
	    			mSearchQuery.setText( asin );
	    			
	    			onSearch();
                }
                catch( Exception e )
                {            		
                }
                consumed = true;
                break;

            default:
                consumed = super.onContextItemSelected( item );
                break;
        }

        return( consumed );
    	
    }
    
    /**
     * Cancels the pending searches, unregisters the scan receiver registered in setupViews,
     * detaches the list cursor and frees the tone generator's audio resources.
     */
    @Override
	 protected void onDestroy()
	 {
		super.onDestroy();
		onCancelSearch();

		unregisterReceiver( mScanListener );
		mBookListAdapter.changeCursor( null );
		mToneGenerator.release();
	 }
    
    /**
     * Every touch goes to the gesture filter first so that swipes and double taps are seen
     * anywhere on screen; the super call still delivers the touch to the views.
     */
    @Override
    public boolean dispatchTouchEvent( MotionEvent me )
    {
    	mDetector.onTouchEvent( me );
    	
    	return super.dispatchTouchEvent( me );
    }

	@Override
	public void onSwipe( int direction )
	{
		switch ( direction ) 
		{
	        case SimpleGestureFilter.SWIPE_RIGHT:
	            break;
	            
	        case SimpleGestureFilter.SWIPE_LEFT:	
	        	break;
		}
		
	}

	/**
	 * A double tap clears the query only while the field has focus, so a double tap elsewhere
	 * leaves the text alone.
	 */
	@Override
	public void onDoubleTap()
	{
		if( mSearchQuery.hasFocus() )
			mSearchQuery.setText("");
	}

    public Context getContext()
    {
    	return( this );
    }
    /**
     * The result code is not checked: any return from settings reloads the preferences in
     * onActivityResult.
     */
    private void onSettings()
    {
    	try
    	{
	        Intent intent = new Intent( this, SettingsActivity.class );
	

	        startActivityForResult( intent, INTENT_ACTIVITY_SETTINGS );
    	}
    	catch( ActivityNotFoundException e )
    	{
    	}
    }
    
    /**
     * Deletes the row, refreshes the cursor, adapter and totals, and returns the deleted row count
     * so the caller shows a toast only when the count is above 0.
     */
    private int onDelete( long id )
    {
    	int cnt = mScoutBookDataManager.deleteBookById( id );
    	
    	mBookListAdapter.getCursor().requery();
    	
    	mBookListAdapter.notifyDataSetChanged();
    	onDisplayTotals();
    	
    	return( cnt );
    }
    
    /**
     * The upload runs on a background task; the result and the list refresh are handled in
     * UploadTask.onPostExecute.
     */
    private void onUpload()
    {
    	new UploadTask().execute();
    }
    
    /**
     * Records the book last shown with the given quantity and price, storing the parsed low price
     * and rank alongside it; it returns true only when buyBook reports success.
     */
    private boolean onBuy( int qty, float price )
    {
    	boolean			result		= false;
    	float			lowPrice	= 0.00f;

    	// The label changes to "buy more" before any checks, so it changes even when nothing gets
    	// recorded.
    	mBuyButton.setText( R.string.button_label_buy_more );

    	if( mTempLowPrice != null && mTempLowPrice.length() > 0 )
    	{
    		try
    		{
    			// Example: if the currency symbol resource is "$", the string "$12.50" becomes
    			// "12.50" and then 12.5. Text that is still not a number returns false before
    			// anything is stored.
    			lowPrice = Float.parseFloat( mTempLowPrice.replace( getString( R.string.currency_symbol ), "" ) );
    		}
    		catch( Exception e )
    		{
    			return( result );
    		}
    	}

    	if( mScoutBookDataManager.buyBook( mASIN, mISBN, mUPC, mASIN, new Date(), mBookTitle, mTempAvgRank, lowPrice, mContent, qty, price ) )
    	{			
    		// These final locals hold the ASIN and thumbnail URL as they are now, so a later
    		// search that replaces mASIN cannot change which book the fetched cover is cached
    		// under.
    		final String	asin	= mASIN;
    		final String	url		= mThumbnailURL;

    		// the cover is fetched and kept off the UI thread; the list shows it once it is kept
    		new AsyncTask<Void, Void, Void>()
    		{
    			@Override
    			protected Void doInBackground( Void... ignore )
    			{
    				Bitmap	thumbnail = BookScoutRPC.loadCover( url );

    				if( thumbnail != null )
    					ScoutBookDataManager.addImageToLocalCache( PelleTraScoutActivity.this, asin, thumbnail );

    				return( null );
    			}

    			@Override
    			public void onPostExecute( Void ignore )
    			{
    				mBookListAdapter.notifyDataSetChanged();
    			}
    		}.execute();

    		// The list refreshes at once and shows the new row before its cover exists; the task's
    		// onPostExecute refreshes it again once the image has been cached.
    		mBookListAdapter.getCursor().requery();
    		
    		mBookListAdapter.notifyDataSetChanged();
    		
    		onDisplayTotals();
    		
    		result = true;
    	}
    	
    	return( result );
    }
    
    /**
     * Scanner and voice results are used only on RESULT_OK and feed the same onSearch path as
     * typed text; a return from settings reloads both this screen's flags and the RPC client's
     * settings.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent intent )
    {
        if( requestCode == INTENT_ACTIVITY_SCAN ) 
        {
            if( resultCode == RESULT_OK )
            {
	        	String contents = intent.getStringExtra( "SCAN_RESULT" );
	        	String format 	= intent.getStringExtra( "SCAN_RESULT_FORMAT" );
	
	        	// Putting the scanned code into the field matters because onSearch reads its query
	        	// from the field, not from the intent.
	        	mSearchQuery.setText( contents );
	        	
	        	onSearch();
            }
        }
    	else if( requestCode == INTENT_ACTIVITY_SETTINGS ) 
    	{
    		loadPreference();
    		mBookScoutRPC.loadPreference();
    	}
    	else if( requestCode == INTENT_ACTIVITY_VOICE ) 
    	{
            if( resultCode == RESULT_OK )
            {
                ArrayList<String>  matches = intent.getStringArrayListExtra( RecognizerIntent.EXTRA_RESULTS );
                
                // The first entry is the recognizer's top match, and it is searched as typed text.
                mSearchQuery.setText( matches.get( 0 ) );
                
                onSearch();
            }
    	}
    }
    
    /**
     * Does nothing when the field is empty. Otherwise it records the query as mLastScanned, hides
     * any progress panel and shows the detail page, then serves a cached answer at once or fetches
     * one in the background.
     */
    private void onSearch()
    {
    	String   q = mSearchQuery.getText().toString();
    	
    	mLastScanned = q;
    	
    	if( q != null && q.length() > 0 )
    	{
	    	// Hides the panel a previous follow-up search may have left showing before the new
	    	// query is looked up.
	    	onCancelSearchWait();
	    	
	        mViewFlipper.setDisplayedChild( VIEW_FLIPPER_BOOK_INFO );

	        // A cached answer is processed synchronously, with no network call and no follow-up
	        // SearchTask.
	        String  scache = ScoutBookDataManager.readCache( this, q );
   
	        if( scache != null && scache.length() != 0 )
	        {
	        	processJsonResponse( scache );
	        }
	        else
	        {
	        	// the lookup runs off the UI thread; its answer shows only while q is still the last code asked for
	        	new AsyncTask<Void, Void, String>()
	        	{
	        		@Override
	        		protected String doInBackground( Void... ignore )
	        		{
	        			return( mBookScoutRPC.findBook( q, true ) );
	        		}

	        		@Override
	        		public void onPostExecute( String json )
	        		{
				        	if( !q.equals( mLastScanned ) )
				        		return;

				        	if( json != null && json.length() > 0 )
				        	{	        		
				    			// A result of 0 or more means one book was shown. For several
				    			// items processJsonResponse returns -1, and the follow-up search
				    			// is started by the pick dialog's handler instead.
				    			if( processJsonResponse( json ) >= 0 )
				    			{		    					
					    			// At 3 pending follow-up searches the new one is refused; the
					    			// book already shown stays on screen.
					    			if( mConcurrentSearchCount >= MAXIMUM_SEARCH_THREAD_ALLOWED )
					    			{
					    				Toast.makeText( PelleTraScoutActivity.this, R.string.too_many_pending_searches, Toast.LENGTH_LONG ).show();	    				
					    			}
					    			else if( mScoutFBAPrice )
					    			{
						    			mConcurrentSearchCount++;
			    			
					    				// Takes the query and the mASIN that
					    				// displayBookFromJsonString has just set; the task reports
					    				// under this query when it finishes.
					    				mSearchTask	= (SearchTask) new SearchTask().execute( q, mASIN );
					    			}
				    			}	        		
				        	}
							else
							{
					            Toast.makeText( PelleTraScoutActivity.this, R.string.isbn_not_found_title, Toast.LENGTH_SHORT ).show();
							}
	        		}
	        	}.execute();
	        }
    	}
    }
    
    /**
     * Toggles between the detail page and the bought list.
     */
    private void onFlipView()
    {
        if( mViewFlipper.getDisplayedChild() == VIEW_FLIPPER_BOOK_INFO )	    
	        mViewFlipper.setDisplayedChild( VIEW_FLIPPER_BOOK_LIST );
	    else
	    	mViewFlipper.setDisplayedChild( VIEW_FLIPPER_BOOK_INFO );
    }
    
	/**
	 * Average rank is total rank divided by row count, truncated to int: for example, totals of
	 * 300000 and 4 rows give 75000. With no rows the float division 0/0 is NaN, and the int cast
	 * turns that into 0.
	 */
	void onDisplayTotals() 
	{
		float	totals[] = mScoutBookDataManager.queryTotals();
		
		int				avg_rank	= (int) ( totals[ScoutBookDBAdapter.TOTAL_RANK_INDEX] / totals[ScoutBookDBAdapter.TOTAL_COUNT_INDEX] );
		float			low_price	= totals[ScoutBookDBAdapter.TOTAL_LOW_PRICE_INDEX];

		mSummaryTotalBought.setText( "" + (int)(totals[ScoutBookDBAdapter.TOTAL_COUNT_INDEX]) );
		mSummaryAvgRank.setText(mRankFormatter.format( avg_rank ) );
		mSummaryAvgLowPrice.setText( mPriceFormatter.format( low_price ) );
	}
	
	int mDpiClassification 	= DisplayMetrics.DENSITY_MEDIUM;	// screen density in DPI
	
	int displayFromJsonString1( String json )
	{
		int	fba_count	= 1;
		
        try
        {
	        JSONObject obj = new JSONObject( json );
	        	        
	        if( obj.getString( "status" ).equals( "Success" ) ) 
	        {	   
	        	String	rank	= obj.getString( "rank" );
	        	
	        	if( rank != null && rank.length() > 0 )
	        	{
	        		try
	        		{
	        			mTempAvgRank	= Integer.parseInt( rank );
	        		}
	        		catch( Exception e )
	        		{
	        			mTempAvgRank = 0;
	        		}	        			
	        	}
	        	else
	        	{
	        		mTempAvgRank = 0;
	        	}
	            
	    		mScrollView.fullScroll( ScrollView.FOCUS_UP );
	           
	        	mBookTitle = obj.getString( "title" );
	     
	        	mTextViewBookTitle.setText( obj.getString( "title" ) );
	        	mBookAuthor.setText( obj.getString("author" ) );
	        	mBookPrice.setText( obj.getString( "a1" ) );  	        	
	        	if ( mTempAvgRank > 0 )
	        		mBookRank.setText( mRankFormatter.format( mTempAvgRank ) );
	        	else
	        		mBookRank.setText( "" );
	            mBookOffers.setText( obj.getString("offers" ) );
	            mBookGroup.setText( obj.getString("group" ) );
	            mBookWeight.setText( obj.getString("weight" ) );
	
	            mBookPriceNew1.setText( obj.getString("n1" ) );
	            mBookPriceNew2.setText( obj.getString("n2" ) );
	            mBookPriceNew3.setText( obj.getString("n3" ) );
	            mBookPriceNew4.setText( obj.getString("n4" ) );
	            mBookPriceNew5.setText( obj.getString("n5" ) );
	            mBookPriceNew6.setText( obj.getString("n6" ) );
	
	            mBookPriceUsed1.setText( obj.getString("u1" ) );
	            mBookPriceUsed2.setText( obj.getString("u2" ) );
	            mBookPriceUsed3.setText( obj.getString("u3" ) );
	            mBookPriceUsed4.setText( obj.getString("u4" ) );
	            mBookPriceUsed5.setText( obj.getString("u5" ) );
	            mBookPriceUsed6.setText( obj.getString("u6" ) );
	            
	            mBookPriceFBA1.setText( obj.getString("f1" ) );
	            mBookPriceFBA2.setText( obj.getString("f2" ) );
	            mBookPriceFBA3.setText( obj.getString("f3" ) );
	            mBookPriceFBA4.setText( obj.getString("f4" ) );
	            mBookPriceFBA5.setText( obj.getString("f5" ) );
	
	            if ( mScoutFBAPrice )
	            {
	            	String	fba_offers	= obj.getString("f6" );
	            	
	            	mBookPriceFBA6.setText( fba_offers );
	            	
	            	try
	            	{
	            		fba_count	= Integer.parseInt( fba_offers.substring( 0, fba_offers.indexOf( " " ) ) );
	            	}
	            	catch( Exception e )
	            	{
	            	}
	            }
	            else
	            {
	                mBookPriceFBA6.setText( this.getString( R.string.not_available_label ) );
	            }
	            
	            if ( mShowNetPayout )
	            {
	                setTextOrHide( mBookPriceNP1, obj.getString( "np1" ) );
	                setTextOrHide( mBookPriceNP2, obj.getString( "np2" ) );
	                setTextOrHide( mBookPriceNP3, obj.getString( "np3" ) );
	                setTextOrHide( mBookPriceNP4, obj.getString( "np4" ) );
	                setTextOrHide( mBookPriceNP5, obj.getString( "np5" ) );
	            }
	            else
	            {
	                setTextOrHide( mBookPriceNP1, null );
	                setTextOrHide( mBookPriceNP2, null );
	                setTextOrHide( mBookPriceNP3, null );
	                setTextOrHide( mBookPriceNP4, null );
	                setTextOrHide( mBookPriceNP5, null );
	            }

	            mTempLowPrice = obj.getString( "lowprice" );
	    		mASIN = obj.getString( "asin" );
	    		mISBN = obj.getString( "isbn" );
	    		mUPC  = obj.getString( "upc" );
	    		mTempDURL = obj.getString( "durl" );
	    		
	    		mThumbnailURL = obj.getString( "smallimg" );
	    		String img_url = null;
	    		
	    		if ( mDpiClassification > DisplayMetrics.DENSITY_MEDIUM )
	    			img_url = obj.getString( "img" );
	    		else
	    			img_url = mThumbnailURL;
	    		
	    		// an empty url leaves the placeholder
	    		BookScoutRPC.loadCover( mBookCover, img_url, mUnknownBookCoverImage );
	    		
	        	// alert with tone and vibration when the "toosp" flag is set
	    		try
	    		{
	    			String s = obj.getString( "toosp" );
	    			
	    			if( s != null && s.length() > 0 )
	    			{
	    				int	too_sp = Integer.parseInt( s );
	    				
	    				if( too_sp > 0 )
	    				{
	    					mToneGenerator.startTone( ToneGenerator.TONE_PROP_ACK );
	    							
	    					mVibrator.vibrate( 500 );
	    				}
	    			}
	    		}
	    		catch( Exception e )
	    		{	    			
	    		}
	
	    		mBuyButton.setEnabled( true );
	    		
	    		mBuyButton.setText( R.string.button_label_buy );
	        } 	
	        else 
	        {
		    	int error_code = obj.getInt( "code" );	    	
		    	String error_str = obj.getString( "msg" );
		    	
		    	if( error_code == 2 )
		    	{
		    		Toast.makeText( this, error_str, Toast.LENGTH_LONG ).show();
		    	}
		    	else if( error_code == 10 )
		    	{
		    		showDialog( DIALOG_CREDENTIAL_ISSUE );		    		
		    	}
		    	else if( error_code == 11 )
		    	{
		    		showDialog( DIALOG_MAX_FREE_EXCEEDED_ISSUE );
		    	}
		    	else
		    	{
	            	showDialog( DIALOG_INVALID_ITEM_ID );	            	
		    	}
	        }
        } 
        catch( Exception je ) 
        {
        	String	s = je.toString();
            Toast.makeText( this, s, Toast.LENGTH_LONG ).show();
        }
        
        return( fba_count );
	}
	
	/**
	 * Parses the whole answer and reports whether "status" is "Success"; bad JSON or a missing
	 * status throws to the caller.
	 */
	boolean isSuccessJson( final String json ) throws JSONException		
	{		
		boolean	result = false;
		
		JSONObject obj = new JSONObject( json );
        
        if( obj.getString("status").equals( "Success" ) )
        	result = true;
        
        return( result );
	}
	
	/**
	 * Returns the cover bitmap of the first element in "items" when the status is "Success", and
	 * null otherwise. It loads over the network, so SearchTask calls it only from doInBackground.
	 */
	Bitmap checkAndLoadImage( final String json ) throws JSONException	
	{		
		Bitmap	result	= null;
		
		JSONObject obj = new JSONObject( json );
        
        if( obj.getString("status").equals( "Success" ) )
        {
        	String items	= obj.getString( "items" );

	        JSONArray  items_array = new JSONArray( items );
	        JSONObject item_obj	= new JSONObject( items_array.getString( 0 ) );
	        
	        String asin = item_obj.getString( "asin" );
	        String img	= item_obj.getString( "img" );
	        
	        result = BookScoutRPC.loadCover( img );	        
        }
        
        return( result );
	}
	
    /**
     * The activity creates each managed dialog once per id and reuses it on later showDialog
     * calls; dismissDialog hides it but keeps it for reuse.
     */
    @Override
    protected Dialog onCreateDialog( int id ) 
    {
    	AlertDialog.Builder builder = null;

        switch( id ) 
        {
            case DIALOG_INVALID_ITEM_ID:
            	
            	builder = new AlertDialog.Builder( this );
            	
        		builder.setTitle( R.string.isbn_not_found_title );
        		builder.setIcon( android.R.drawable.ic_dialog_alert );
        		builder.setMessage( R.string.isbn_not_found );        		
        		builder.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener() 
        		{
        			public void onClick( DialogInterface dialog, int whichButton ) 
        			{        				
        				dismissDialog( DIALOG_INVALID_ITEM_ID );
        			}
        		});     
        		
        		builder.setOnCancelListener( new DialogInterface.OnCancelListener() 
				{		
					public void onCancel( DialogInterface dialog ) 
					{		
        				dismissDialog( DIALOG_INVALID_ITEM_ID );
					}
				});
        		
        		builder.setCancelable( true );
        		
                return( builder.create() );        		

            case DIALOG_UPLOAD:
            	
            	builder = new AlertDialog.Builder( this );
            	
        		builder.setTitle( R.string.upload_bought_list_title );
        		builder.setIcon( android.R.drawable.ic_dialog_alert );
        		builder.setMessage( R.string.upload_bought_list_message );        		
        		builder.setPositiveButton( R.string.dialog_upload_ok, new DialogInterface.OnClickListener() 
        		{
        			public void onClick( DialogInterface dialog, int whichButton ) 
        			{        				
        				onUpload();
        			}
        		});       
        		builder.setNegativeButton( R.string.dialog_cancel, new DialogInterface.OnClickListener() 
        		{
        			public void onClick( DialogInterface dialog, int whichButton ) 
        			{
        				dismissDialog( DIALOG_UPLOAD );
        			}
        		});    
        		
        		builder.setOnCancelListener( new DialogInterface.OnCancelListener() 
				{		
					public void onCancel( DialogInterface dialog ) 
					{		
        				dismissDialog( DIALOG_UPLOAD );
					}
				});
        		
        		builder.setCancelable( true );
        		
                return( builder.create() );        		

            case DIALOG_CLEAR:
            	
            	builder = new AlertDialog.Builder( this );
            	
        		builder.setTitle( R.string.clear_bought_list_title );
        		builder.setIcon( android.R.drawable.ic_dialog_alert );
        		builder.setMessage( R.string.clear_bought_list_message );        		
        		builder.setPositiveButton( R.string.dialog_clear_ok, new DialogInterface.OnClickListener() 
        		{
        			public void onClick( DialogInterface dialog, int whichButton ) 
        			{	
    					// Nothing is refreshed when no row was deleted; otherwise the image cache,
    					// list and totals are all brought in line with the emptied table.
    					int count = mScoutBookDataManager.deleteBooks( null );	
    					
    					if( count > 0 )
    					{				
    						Toast.makeText( PelleTraScoutActivity.this, R.string.book_list_cleared, Toast.LENGTH_LONG ).show();

    			    		ScoutBookDataManager.clearImageCache( PelleTraScoutActivity.this );
    			    		
    			    		mBookListAdapter.getCursor().requery();    	    		

    			    		mBookListAdapter.notifyDataSetChanged();
    			    		
    			    		onDisplayTotals();
    					}        				
        			}
        		});       
        		builder.setNegativeButton( R.string.dialog_cancel, new DialogInterface.OnClickListener() 
        		{
        			public void onClick( DialogInterface dialog, int whichButton ) 
        			{
        				dismissDialog( DIALOG_CLEAR );
        			}
        		});
        		
        		builder.setOnCancelListener( new DialogInterface.OnCancelListener() 
				{		
					public void onCancel( DialogInterface dialog ) 
					{		
        				dismissDialog( DIALOG_CLEAR );
					}
				});
        		
        		builder.setCancelable( true );
        		
                return( builder.create() );        		

                
            case DIALOG_DATA_CONSUMPTION_WARNING:
                return new AlertDialog.Builder( PelleTraScoutActivity.this )
                .setIcon( R.drawable.alert_dialog_icon )
                .setTitle( R.string.data_consumption_warning_title )
                
                .setMessage( R.string.data_consumption_warning )
                .setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener() 
                {
                    public void onClick( DialogInterface dialog, int whichButton ) 
                    {
                    	// Writes the key name itself as the value; isFirstTime treats any
                    	// non-empty value as seen, so the warning appears only until OK is pressed
                    	// once.
                    	editSharedPreferences( SettingsActivity.KEY_FIRST_USE, SettingsActivity.KEY_FIRST_USE );
                    	
                    	dismissDialog( DIALOG_DATA_CONSUMPTION_WARNING );
                    }
                })
                .create();
                
            case DIALOG_CREDENTIAL_ISSUE:
            	
            	builder = new AlertDialog.Builder( this );
            	
        		builder.setTitle( R.string.invalid_credential_title );
        		builder.setIcon( android.R.drawable.ic_dialog_alert );
        		builder.setMessage( R.string.invalid_email_password );        		
        		builder.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener() 
        		{
        			public void onClick( DialogInterface dialog, int whichButton ) 
        			{        				
        				dismissDialog( DIALOG_CREDENTIAL_ISSUE );
        			}
        		});     
        		
        		builder.setOnCancelListener( new DialogInterface.OnCancelListener() 
				{		
					public void onCancel( DialogInterface dialog ) 
					{		
        				dismissDialog( DIALOG_CREDENTIAL_ISSUE );
					}
				});
        		
        		builder.setCancelable( true );
        		
                return( builder.create() );        

            case DIALOG_MAX_FREE_EXCEEDED_ISSUE:
            	
            	builder = new AlertDialog.Builder( this );
            	
        		builder.setTitle( R.string.max_free_exceeded_title );
        		builder.setIcon( android.R.drawable.ic_dialog_alert );
        		builder.setMessage( R.string.max_free_exceeded_password );        		
        		builder.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener() 
        		{
        			public void onClick( DialogInterface dialog, int whichButton ) 
        			{        				
        				dismissDialog( DIALOG_MAX_FREE_EXCEEDED_ISSUE );
        			}
        		});     
        		
        		builder.setOnCancelListener( new DialogInterface.OnCancelListener() 
				{		
					public void onCancel( DialogInterface dialog ) 
					{		
        				dismissDialog( DIALOG_MAX_FREE_EXCEEDED_ISSUE );
					}
				});
        		
        		builder.setCancelable( true );
        		
                return( builder.create() );        		

            default:
                return super.onCreateDialog( id );
        }
    }

    /**
     * Runs before every showing of a managed dialog, so the reused invalid-item dialog is titled
     * with the code that failed this time.
     */
    @Override
    protected void onPrepareDialog( int id, Dialog dialog ) 
    {
        switch( id ) 
        {
            case DIALOG_INVALID_ITEM_ID:
                dialog.setTitle( mLastScanned  );
                break;
            default:
                break;
        }
    }
    
    /**
     * Cancels the latest task and then every task in mSearchTasks with interruption allowed; each
     * cancelled task then lowers the counter and removes itself in onCancelled.
     */
    private void onCancelSearch()
    {
    	if ( mSearchTask != null && mSearchTask.getStatus() == AsyncTask.Status.RUNNING ) 
		{ 
			mSearchTask.cancel( true );
			mSearchTask	= null;
		}

    	// the searches started before the last one are cancelled as well
    	for( SearchTask task : mSearchTasks )
    		task.cancel( true );
    }
    /**
     * Hides the search progress panel; the panel may not exist yet if no SearchTask has run.
     */
    private void onCancelSearchWait()
	{
		hidePanel( mSearchProgressPanel, true );
	}

  	/**
  	 * The animation is started and the panel is then made visible; slideUp picks between the
  	 * slide-in and slide-out-top animations.
  	 */
  	private void showPanel( final View panel, final boolean slideUp ) 
  	{
  		Animation slide_in = AnimationUtils.loadAnimation(this, slideUp ? R.anim.slide_in : R.anim.slide_out_top);
  		panel.startAnimation( slide_in );
  		panel.setVisibility( View.VISIBLE );
  	}

  	/**
  	 * Does nothing when the panel is null, which is the case until the first SearchTask inflates
  	 * its stub.
  	 */
  	private void hidePanel( final View panel, final boolean slideDown ) 
  	{
  		if( panel != null )
  		{
  	  		Animation slide_out = AnimationUtils.loadAnimation(this, slideDown ? R.anim.slide_out : R.anim.slide_in_top);

  	  		panel.startAnimation( slide_out );
  	  		panel.setVisibility( View.GONE );
  		}
  	}
  	  	
    private void disableSearchView()
    {
        mSearchViewEnabled = false;
        mSearchButton.setEnabled( false );
        mSearchQuery.setEnabled( false );
        mScanButton.setEnabled( false );      
        mBuyButton.setEnabled( false );
    }

  	private void enableSearchView()
  	{
        mSearchViewEnabled = true;
        mSearchButton.setEnabled( true );
        mSearchQuery.setEnabled( true );
        mScanButton.setEnabled( true );
        mBuyButton.setEnabled( true );
  	}

  	/**
  	 * Null or empty text hides the view with GONE, so it takes no space in the table; any other
  	 * text shows it.
  	 */
  	private void setTextOrHide( TextView view, String text ) 
  	{
  		if ( !TextUtils.isEmpty( text ) ) 
  		{
  			view.setVisibility( View.VISIBLE );
  			view.setText( text );
  		} 
  		else 
  		{
  			view.setVisibility( View.GONE );
  		}
  	}

    /**
     * Reports whether any activity handles the action, counting only those that accept the DEFAULT
     * category, as an implicit startActivity requires.
     */
    public static boolean isIntentAvailable(Context context, String action) 
    {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
          packageManager.queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }    
    
    /**
     * Fetches a second answer for an ASIN after the main lookup. If its query is still the latest,
     * the answer is shown; otherwise it is written to the cache under that query and announced
     * with a toast. It maintains mConcurrentSearchCount and mSearchTasks so that onCancelSearch
     * and the limit of 3 work.
     */
    private class SearchTask extends AsyncTask<String, Void, Void>
	{
    	String q		= null;
    	String asin		= null;
    	String json		= null;
    	Bitmap img		= null;
    	
		/**
		 * Built when the task object is created, from the username, password hash, IMEI, host and
		 * port that mBookScoutRPC holds at that moment.
		 */
		BookScoutRPC.BookScoutRPCSearch book_search	= new BookScoutRPC.BookScoutRPCSearch( mBookScoutRPC.mUsername, mBookScoutRPC.mHashedPassword, mBookScoutRPC.mIMEI, mBookScoutRPC.getHost(), mBookScoutRPC.getPort() );
		
		@Override 
	    public void onPreExecute() 
	    { 
			// Registering here, on the UI thread, lets onCancelSearch reach the task; the progress
			// stub is inflated by the first task only and reused after that.
			mSearchTasks.add( this );

			if ( mSearchProgressPanel == null )
			{
				mSearchProgressPanel = ( (ViewStub) findViewById( R.id.stub_search ) ).inflate();

				ProgressBar progress = (ProgressBar) mSearchProgressPanel.findViewById( R.id.progress );
				progress.setIndeterminate( true );
			}
			
			showPanel( mSearchProgressPanel, true );
	    } 
		@Override
		protected Void doInBackground( String... params ) 
		{
			// Parameter order is query first, then ASIN, matching both execute calls.
			q		= params[0];
			asin	= params[1];

			// The network lookup runs on the background thread and is keyed by ASIN, not by the
			// typed query.
			json	= book_search.findBook( asin, mScoutShowQty );

			// the cover for the toast of an answer kept for later loads here, off the UI thread
			if( !q.equals( mLastScanned ) )
			{
				try
				{
					img = checkAndLoadImage( json );
				}
				catch( Exception e )
				{
				}
			}
						
			return( null );
		}
		
	    @Override
		public void onPostExecute( Void ignore ) 
	    {	        
	    	// Same query as the latest search: show the answer. Otherwise the user has moved on,
	    	// and the answer is only cached.
	    	if ( q.equals( mLastScanned ) )
	    	{
				if( json != null && json.length() > 0 )
				{				
			    	int	has_fba = processJsonResponse( json );
			    	
			    	// A result of 0 means "f6" began with "0 ", for example "0 offers", so there
			    	// are no FBA offers and the phone vibrates. With FBA scouting off,
			    	// displayBookFromJsonString returns 1 and there is no vibration.
			    	if( has_fba == 0 )
			    	{  		    		
			    		mVibrator.vibrate( 500 );
			    	}
				}
				else
				{
		            Toast.makeText( PelleTraScoutActivity.this, R.string.isbn_not_found_title, Toast.LENGTH_SHORT ).show();
				}
				
		        // Only the current search hides the panel; a stale answer leaves it as it is until
		        // the next search or cancel.
		        onCancelSearchWait();
	    	}
	    	else
	    	{	    		
	    		try 
	    		{
	    			if( json != null && json.length() > 0 && isSuccessJson( json ) )
	    			{
	        			// A successful stale answer is stored under its query, so scanning that
	        			// code again is served by readCache in onSearch without a network call.
	        			ScoutBookDataManager.writeCache( PelleTraScoutActivity.this, q, json );
	        			
			    		if( img != null )
			    		{
			    			FastBitmapDrawable	drawable = new FastBitmapDrawable( img );
        					UIUtilities.showFormattedImageToast( PelleTraScoutActivity.this, R.string.success_cached, drawable, q );
			    		}
			    		else
			    		{
        					UIUtilities.showFormattedToast( PelleTraScoutActivity.this, R.string.success_cached, q );
			    		}
	    			}
				} 
	    		catch( JSONException je )
				{
					Toast.makeText( PelleTraScoutActivity.this, je.toString(), Toast.LENGTH_LONG ).show();
				}
	    		catch( Exception e )
	    		{	    				
	    			String	err_msg = e.toString();
	    		}
	    	}
	    	
	    	// The counter and the list are updated in both branches so the limit of 3 frees a slot
	    	// once the task ends.
	    	mConcurrentSearchCount--;
	    	mSearchTasks.remove( this );
	    }
	    /**
	     * Cancellation does the same bookkeeping as a normal finish and also hides the progress
	     * panel.
	     */
	    @Override
	    public void onCancelled()
	    {
	    	onCancelSearchWait();	    	
	    	mConcurrentSearchCount--;
	    	mSearchTasks.remove( this );
	    }
	}
    
    /**
     * Reads every bought row, sends them in one upload and parses the reply's "status" and "msg"
     * on a background thread, then deletes the uploaded rows and refreshes the list on the UI
     * thread.
     */
    private class UploadTask extends AsyncTask<String, Void, Void>
	{
		String msstatus;
		String msjson = null;
		boolean	mbstatus = true;
		String	msmsg	= null;
		int		count	= 0;
		ArrayList<Map<String, ?>> records;
		
		@Override
		protected Void doInBackground(String... params) 
		{			
	    	// The rows are kept in records so that onPostExecute deletes exactly the rows that
	    	// were sent.
	    	records	= mScoutBookDataManager.selectBooks( null );
	    	
	    	count = records.size();
	    	
	    	if( count > 0 )
	    	{
	    		String content = mBookScoutRPC.buildContent( records );
	    		
				msjson = mBookScoutRPC.uploadBooks( content );
				
		    	try
		    	{
					JSONObject obj	= new JSONObject( msjson );
					
					msstatus = obj.getString( "status" );
					
					if( msstatus.equals( "Success" ) )
						mbstatus = true;
					else
						mbstatus = false;		
					
				 	msmsg	= obj.getString( "msg" );
		    	}
		    	catch( Exception je )
		    	{
		    		// A reply that is not valid JSON, or lacks "status" or "msg", becomes a
		    		// failure whose message is the exception text.
		    		msmsg	= je.toString(); 
		    		mbstatus = false;		
		    	}
	    	}
	    	else
	    	{
	    		// With no rows, the status is failure and msmsg stays null, which onPostExecute
	    		// turns into the "no bought books" toast.
	    		mbstatus = false;
	    	}

			return( null );
		}
		
	    @Override
		public void onPostExecute( Void ignore ) 
	    {
	    	if( mbstatus )
	    	{
				count = 0;

				// only the rows sent go: a book bought while the upload ran stays for the next one
				for( Map<String, ?> record : records )
					count += mScoutBookDataManager.deleteBookById( Long.parseLong( (String) record.get( ScoutBookDataManager.ITEM_ID ) ) );

	    		if( count > 0 )
	    		{	    			
	    			UIUtilities.showFormattedToast( PelleTraScoutActivity.this, R.string.upload_success, "" + count );	    			
	    			
		    		ScoutBookDataManager.clearImageCache( PelleTraScoutActivity.this );
	    		}
	    		
	    		// The list and totals are refreshed after any successful upload, even if no row
	    		// was deleted.
	    		mBookListAdapter.getCursor().requery();    	    		

	    		mBookListAdapter.notifyDataSetChanged();
	    		
	    		onDisplayTotals();
	    	}
	    	else
	    	{
	    	  	// A server or parse message is shown when one exists; otherwise the only cause
	    	  	// left is an empty list.
	    	  	if( msmsg != null )
		    		Toast.makeText( PelleTraScoutActivity.this, msmsg, Toast.LENGTH_LONG ).show();
	    	  	else
	    	  		Toast.makeText( PelleTraScoutActivity.this, R.string.no_bought_books, Toast.LENGTH_LONG ).show();
	    	}
	    }
	}
    
    /**
     * Keeps the Go button in step with the field: it is enabled exactly when the text has at least
     * one character.
     */
    private class SearchFieldWatcher implements TextWatcher 
	{
		@Override
		public void afterTextChanged( Editable s ) 
		{
		}

		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after ) 
		{
		}

		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count ) 
		{
			mSearchButton.setEnabled( s.length() > 0 );			
		}
	}
	
	/**
	 * Handles a full lookup answer. A successful answer with one item is shown directly, several
	 * items open a pick dialog, and none brings up the invalid-item dialog. A failure status is
	 * mapped from its error code. Only the single-item path can return something other than -1.
	 */
	int processJsonResponse( final String json )
	{
		int  result	= SCOUT_INFO_STATUS_FAILURE;
		
        try
        {
	        JSONObject obj = new JSONObject( json );
	        	        
	        if( obj.getString("status").equals( "Success" ) ) 
	        {
	        	// "count" arrives as a string; if it is empty or not a number, count stays 0 and
	        	// the answer is treated as having no item.
	        	String  count_s	= obj.getString( "count" );
	        	int		count	= 0;
	        	
	        	if( count_s != null && count_s.length() > 0 )
	        	{
	        		try
		        	{
		        		count	= Integer.parseInt( count_s );
		        	}
		        	catch( Exception e )
		        	{
		        	}
	        	}

	        	String	str_items	= obj.getString( "items" );
	        	
	        	// For example, a count of "1" takes the first element of the items array and
	        	// returns what displayBookFromJsonString returns.
	        	if( count == 1 )
	        	{
	        		 JSONArray  items = new JSONArray( str_items );
	        		 String item = items.getString( 0 );
	        		 
	        		 result = displayBookFromJsonString( item );
				}
	        	else if( count > 1 )
	        	{
	        		// Created on the UI thread, so the dialog's choice is handled there. obj is a
	        		// String array holding the query the dialog was opened for, followed by the
	        		// chosen item's JSON.
	        		Handler  handler = new Handler()
					{
						@Override
						public void handleMessage( Message response )
						{
							String[] obj = (String[]) response.obj;
							
							// If another search started while the dialog was open, the choice is
							// ignored and does not replace the newer book.
							if( obj[0] != null && obj[0].equals( mLastScanned ) )
							{
								if( displayBookFromJsonString( obj[1] ) >= 0 )
								{		    					
					    			if( mConcurrentSearchCount >= MAXIMUM_SEARCH_THREAD_ALLOWED )
					    			{
					    				Toast.makeText( PelleTraScoutActivity.this, R.string.too_many_pending_searches, Toast.LENGTH_LONG ).show();	    				
					    			}
					    			else if( mScoutFBAPrice )
					    			{
						    			mConcurrentSearchCount++;
						    			
					    				mSearchTask	= (SearchTask) new SearchTask().execute( obj[0], mASIN );
					    			}
								}
							}
						}
					};
					
					Message  message = Message.obtain( handler );
					
					// The dialog receives the raw items array string and the current query, and
					// replies through the message once an item is picked.
					BookSearchResultListDialog dlog = new BookSearchResultListDialog( this, str_items, mLastScanned, message );
					
					dlog.show();
	        	}
	        	else
	        	{
	        		// no item, or a count that can't be read: there is no book to show
	            	showDialog( DIALOG_INVALID_ITEM_ID );
	        	}
	        } 	
	        else 
	        {
		    	// Error code 2 shows the server's own message, 10 means bad credentials, 11 means
		    	// the free limit is exceeded, and any other code shows the invalid-item dialog. A
		    	// missing "code" throws and ends up in the toast below.
		    	int error_code = obj.getInt( "code" );	    	
		    	String error_str = obj.getString( "msg" );
		    	
		    	if( error_code == 2 )
		    	{
		    		Toast.makeText( this, error_str, Toast.LENGTH_LONG ).show();
		    	}
		    	else if( error_code == 10 )
		    	{
		    		showDialog( DIALOG_CREDENTIAL_ISSUE );
		    	}
		    	else if( error_code == 11 )
		    	{
		    		showDialog( DIALOG_MAX_FREE_EXCEEDED_ISSUE );
		    	}
		    	else
		    	{
	            	showDialog( DIALOG_INVALID_ITEM_ID );	            	
		    	}
	        }
        } 
        catch( Exception je ) 
        {
        	// Any parse failure is shown as the exception text, and the method returns -1.
        	String	s = je.toString();
            Toast.makeText( this, s, Toast.LENGTH_LONG ).show();
        }
        
        return( result );
	}
	
	/**
	 * Shows one item on the detail page and stores its identifiers and low price for onBuy and the
	 * follow-up search. It returns 1, the FBA offer count when FBA scouting is on and that count
	 * is readable, or -1 if any required key is missing.
	 */
	int displayBookFromJsonString( String json )
	{
		int	result	= SCOUT_INFO_STATUS_SUCCESS;
		
        try
        {
            JSONObject obj = new JSONObject( json );
            
        	// Every getString outside the "toosp" block throws if its key is absent. The fields
        	// already filled keep their new text, while the rest keep the previous book's values.
        	String	rank	= obj.getString( "rank" );
        	
        	if( rank != null && rank.length() > 0 )
        	{
        		try
        		{
        			mTempAvgRank	= Integer.parseInt( rank );
        		}
        		catch( Exception e )
        		{
        			mTempAvgRank = 0;
        		}	        			
        	}
        	else
        	{
        		mTempAvgRank = 0;
        	}
            
    		// Scrolls the detail page back to the top so the new title is in view.
    		mScrollView.fullScroll( ScrollView.FOCUS_UP );
           
        	mBookTitle = obj.getString( "title" );
     
        	mTextViewBookTitle.setText( obj.getString( "title" ) );
        	mBookAuthor.setText( obj.getString("author" ) );
        	mBookPrice.setText( obj.getString( "a1" ) );  	        	
        	if ( mTempAvgRank > 0 )
        		mBookRank.setText( mRankFormatter.format( mTempAvgRank ) );
        	else
        		mBookRank.setText( "" );
            mBookOffers.setText( obj.getString("offers" ) );
            mBookGroup.setText( obj.getString("group" ) );
            mBookWeight.setText( obj.getString("weight" ) );

            mBookPriceNew1.setText( obj.getString("n1" ) );
            mBookPriceNew2.setText( obj.getString("n2" ) );
            mBookPriceNew3.setText( obj.getString("n3" ) );
            mBookPriceNew4.setText( obj.getString("n4" ) );
            mBookPriceNew5.setText( obj.getString("n5" ) );
            mBookPriceNew6.setText( obj.getString("n6" ) );

            mBookPriceUsed1.setText( obj.getString("u1" ) );
            mBookPriceUsed2.setText( obj.getString("u2" ) );
            mBookPriceUsed3.setText( obj.getString("u3" ) );
            mBookPriceUsed4.setText( obj.getString("u4" ) );
            mBookPriceUsed5.setText( obj.getString("u5" ) );
            mBookPriceUsed6.setText( obj.getString("u6" ) );
            
            mBookPriceFBA1.setText( obj.getString("f1" ) );
            mBookPriceFBA2.setText( obj.getString("f2" ) );
            mBookPriceFBA3.setText( obj.getString("f3" ) );
            mBookPriceFBA4.setText( obj.getString("f4" ) );
            mBookPriceFBA5.setText( obj.getString("f5" ) );

            
            if ( mShowNetPayout )
            {
                setTextOrHide( mBookPriceNP1, obj.getString( "np1" ) );
                setTextOrHide( mBookPriceNP2, obj.getString( "np2" ) );
                setTextOrHide( mBookPriceNP3, obj.getString( "np3" ) );
                setTextOrHide( mBookPriceNP4, obj.getString( "np4" ) );
                setTextOrHide( mBookPriceNP5, obj.getString( "np5" ) );
            }
            else
            {
                setTextOrHide( mBookPriceNP1, null );
                setTextOrHide( mBookPriceNP2, null );
                setTextOrHide( mBookPriceNP3, null );
                setTextOrHide( mBookPriceNP4, null );
                setTextOrHide( mBookPriceNP5, null );
            }
            
            if ( mScoutFBAPrice )
            {
            	String	fba_offers	= obj.getString("f6" );
            	
            	mBookPriceFBA6.setText( fba_offers );
            	
            	try
            	{
            		// Example: an "f6" of "3 offers" gives the text before the first space, "3",
            		// which becomes 3. Text with no space or no leading number throws here and
            		// leaves the result at 1.
            		result	= Integer.parseInt( fba_offers.substring( 0, fba_offers.indexOf( " " ) ) );
            	}
            	catch( Exception e )
            	{
            	}
            }
            else
            {
                mBookPriceFBA6.setText(this.getString(R.string.not_available_label));
            }
            
            // These must be set before onSearch reads mASIN to start the follow-up task, and
            // before onBuy records the book.
            mTempLowPrice = obj.getString( "lowprice" );
    		mASIN = obj.getString( "asin" );
    		mISBN = obj.getString( "isbn" );
    		mUPC  = obj.getString( "upc" );
    		mTempDURL = obj.getString( "durl" );
    		
    		mThumbnailURL = obj.getString( "smallimg" );
    		String img_url = null;
    		
    		// Screens above medium density load the larger "img" cover; others load "smallimg".
    		if ( mDpiClassification > DisplayMetrics.DENSITY_MEDIUM )
    			img_url = obj.getString( "img" );
    		else
    			img_url = mThumbnailURL;
    		
    		// an empty url leaves the placeholder
    		BookScoutRPC.loadCover( mBookCover, img_url, mUnknownBookCoverImage );
    		
        	// alert with tone and vibration when the "toosp" flag is set
    		try
    		{
    			String s = obj.getString( "toosp" );
    			
    			if( s != null && s.length() > 0 )
    			{
    				// Any value above 0 plays a tone and vibrates for 500 ms; a missing or
    				// non-numeric "toosp" is ignored without an alert.
    				int	too_sp = Integer.parseInt( s );
    				
    				if( too_sp > 0 )
    				{
    					mToneGenerator.startTone( ToneGenerator.TONE_PROP_ACK );
    							
    					mVibrator.vibrate( 500 );
    				}
    			}
    		}
    		catch( Exception e )
    		{	    			
    		}

    		// Buying is allowed only now that every field onBuy needs has been set, and the label
    		// goes back from "buy more" to "buy".
    		mBuyButton.setEnabled( true );
    		
    		mBuyButton.setText( R.string.button_label_buy );
        } 
        catch( Exception je ) 
        {
        	String	s = je.toString();
            Toast.makeText( this, s, Toast.LENGTH_LONG ).show();
            
            result = SCOUT_INFO_STATUS_FAILURE;
        }
        
        return( result );
	}
	
    /**
     * True when the first-use key is missing or empty; a missing key reads as null through the
     * default value.
     */
    private boolean isFirstTime()
    {
        String current = mPreferences.getString( SettingsActivity.KEY_FIRST_USE, null );
        
        if (current == null || current.length() == 0)
            return true;

        return false;
    }

    /**
     * commit writes synchronously on the calling thread, so the value is on disk before the dialog
     * is dismissed.
     */
    private void editSharedPreferences( String type, String value )
	{

        SharedPreferences.Editor peditor = mPreferences.edit();
        peditor.putString( type, value );
        peditor.commit();
	}

}
