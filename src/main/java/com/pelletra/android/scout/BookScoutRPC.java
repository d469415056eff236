/*
 * Talks to a book-lookup web service over plain HTTP. It builds query strings carrying the user
 * name, a password hash and the device's Settings.Secure.ANDROID_ID, sends them through
 * HttpManager, and returns the reply body as a string, or a fixed failure JSON when an IOException
 * occurs. Construction reads settings from SharedPreferences, picks the host and starts a
 * background task that fetches a salt and re-derives the hash used by later queries. The
 * synchronized request methods share mResult, which their response handlers fill chunk by chunk.
 * Static helpers build an upload JSON array, load cover bitmaps and compute SHA-1 and HMAC-SHA1
 * hex strings, and a nested class issues searches with credentials fixed at construction.
 */
package com.pelletra.android.scout;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.ImageView;

import com.pelletra.android.util.HttpManager;
import com.pelletra.android.util.ImageUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookScoutRPC
{
  /**
   * Callback given the body stream of a reply only when the status is 200; any other status leaves
   * it uncalled, so the caller's result stays empty.
   */
  interface ResponseHandler 
  {
      void handleResponse(InputStream in) throws IOException;
  }
  
  /**
   * Paths on the service host; each request builder sets one of these as the URI path.
   */
  private static final String API_REST_URL_LOGIN = "/mlogin.php";
  private static final String API_REST_URL_SEARCH = "/RainMan2.php";
  private static final String API_REST_URL_UPLOAD = "/mupload.php";
  private static final String API_REST_HOST_US = "api-us.example";
  private static final String API_REST_HOST_GB = "api-gb.example";
  private static final String API_REST_HOST_JA = "api-jp.example";
  /**
   * Paired with the "http" scheme in each HttpHost; host and port are never part of the
   * Uri.Builder itself.
   */
  private static final int    API_REST_PORT = 80;
  
  /**
   * Query parameter names as the service expects them; buildGetMethod always sends the user and
   * device ones, and the hash only when asked.
   */
  private static final String API_UID       = "email";
  private static final String API_PASSWORD  = "pwhash";
  private static final String API_IMEI      = "imei";
  private static final String API_ITEM_GET  = "upc";
  private static final String API_MAX_PAGES = "maxpages";
  private static final String API_SHOW_QTY  = "showqty";
  
  protected static final String DEFAULT_USERNAME = "demo";
  protected static final String DEFAULT_PASSWORD = "DEFAULT_PASSWORD_PLACEHOLDER";
  protected static final String DEFAULT_IMEI = "66668888";
  
  protected static final String RESPONSE_SUCCESS      = "Success";
  protected static final String RESPONSE_FAILURE      = "Failure";  
  /**
   * Returned in place of a reply when a request throws IOException, shaped like a server answer so
   * callers can parse it the same way; its status is the failure value, which RequestSaltTask
   * treats as no new salt.
   */
  protected static final String STATIC_NETWORK_ERROR      = "{\"status\":\"Failure\",\"code\":2,\"msg\":\"Possible internet connection issue encountered!\"}";

  protected static final String STATUS_TAG               = "status";
  
  protected static final String STATUS_CODE_TAG          = "code";
  protected static final String STATUS_MESSAGE_TAG       = "msg";
  protected static final String SCOUT_COUNT_TAG          = "count";
  protected static final String SCOUT_OFFERS_TAG         = "offers";

  protected static final String COMMON_OUTOFSTOCK_TAG    = "toosp";
  
  protected static final String SCOUT_ITEMS_TAG          = "items";
  protected static final String SCOUT_TITLE_TAG          = "title";
  protected static final String SCOUT_ASIN_TAG           = "asin";
  protected static final String SCOUT_AUTHOR_TAG         = "author";
  protected static final String SCOUT_UPC_TAG            = "upc";
  protected static final String SCOUT_ISBN_TAG           = "isbn";
  protected static final String SCOUT_IMG_TAG            = "img";
  protected static final String SCOUT_SMALL_IMG_TAG      = "smallimg";
  protected static final String SCOUT_GROUP_TAG          = "group";
  protected static final String SCOUT_RANK_TAG           = "rank";
  protected static final String SCOUT_WEIGHT_TAG         = "weight";
  protected static final String SCOUT_DURL_TAG           = "durl";
  protected static final String SCOUT_LOWPRICE_TAG       = "lowprice";
  
  protected static final String SCOUT_A1_TAG             = "a1";
  
  protected static final String SCOUT_N1_TAG             = "n1";
  protected static final String SCOUT_N2_TAG             = "n2";
  protected static final String SCOUT_N3_TAG             = "n3";
  protected static final String SCOUT_N4_TAG             = "n4";
  protected static final String SCOUT_N5_TAG             = "n5";
  protected static final String SCOUT_N6_TAG             = "n6";

  protected static final String SCOUT_NP1_TAG            = "np1";
  protected static final String SCOUT_NP2_TAG            = "np2";
  protected static final String SCOUT_NP3_TAG            = "np3";
  protected static final String SCOUT_NP4_TAG            = "np4";
  protected static final String SCOUT_NP5_TAG            = "np5";
  
  protected static final String SCOUT_F1_TAG             = "f1";
  protected static final String SCOUT_F2_TAG             = "f2";
  protected static final String SCOUT_F3_TAG             = "f3";
  protected static final String SCOUT_F4_TAG             = "f4";
  protected static final String SCOUT_F5_TAG             = "f5";
  protected static final String SCOUT_F6_TAG             = "f6";

  protected static final String SCOUT_U1_TAG             = "u1";
  protected static final String SCOUT_U2_TAG             = "u2";
  protected static final String SCOUT_U3_TAG             = "u3";
  protected static final String SCOUT_U4_TAG             = "u4";
  protected static final String SCOUT_U5_TAG             = "u5";
  protected static final String SCOUT_U6_TAG             = "u6";
  
  protected static final String SALT_TAG                 = "salt";

  /**
   * Assigned only in loadPreference when a context exists; RequestSaltTask, which writes to it, is
   * started only after that assignment.
   */
  protected SharedPreferences mPreferences;
  protected String mUsername = DEFAULT_USERNAME;
  protected String mPassword = DEFAULT_PASSWORD;
  /**
   * HMAC-SHA1 hex of mSalt keyed by mPassword, recomputed whenever either is loaded or a new salt
   * arrives, and sent as the pwhash parameter.
   */
  protected String mHashedPassword;
  protected String mSalt = "";
  protected String mIMEI = "";
  protected String mLocale = "";
  protected String mURL = "";
  /**
   * Chooses showqty=y or showqty=n on the outer class's search queries.
   */
  boolean	   mScoutShowQty = false;

  /**
   * Reply being built by the synchronized request methods; their handlers append to it, so only
   * one of them may run on an instance at a time.
   */
  String mResult = "";
  Context context;
  
  static final String LOG_TAG = "FBAP";
  
  private String mHost;
  private final int mPort;

  /**
   * When ctx is null the host and port given here stand and mIMEI stays empty; otherwise
   * loadPreference calls setHost, which replaces host in every case with the saved URL or a
   * locale-based host.
   */
  BookScoutRPC(String host, int port, Context ctx)
  {
    mHost = host;
    mPort = port;
    
    if (ctx != null)
    {
      context = ctx;
      // This ANDROID_ID value is what goes out as the imei parameter.
      mIMEI = Settings.Secure.getString(ctx.getContentResolver(),Settings.Secure.ANDROID_ID);
    }

    loadPreference();
  }
  
  BookScoutRPC(Context ctx)
  {
    this(API_REST_HOST_US,API_REST_PORT,ctx);
  }

  /**
   * Reads user name, locale, URL, password, salt and the show-qty flag, then derives the hash
   * before any query uses it. mLocale must be read before setHost, because an empty saved URL
   * makes setHost choose the host from the locale.
   */
  public void loadPreference()
  {
	  if (context != null)
	    {
	      mPreferences = context.getSharedPreferences(SettingsActivity.PREFERENCE_NAME,Context.MODE_PRIVATE);
	      mUsername = mPreferences.getString(SettingsActivity.KEY_USERNAME,DEFAULT_USERNAME);
	      mLocale = mPreferences.getString(SettingsActivity.KEY_SCOUT_LOCALE, "");
	      
	      mURL = mPreferences.getString(SettingsActivity.KEY_SCOUT_URL, "");
	      
	      setHost(mURL);
	      
	      mPassword = mPreferences.getString(SettingsActivity.KEY_PASSWORD,DEFAULT_PASSWORD);
	      mSalt = mPreferences.getString(SettingsActivity.KEY_SALT,"");
	      // The salt is the HMAC message and the password the key, following the (data, key)
	      // argument order of computeHmacSha1Hex.
	      mHashedPassword = computeHmacSha1Hex(mSalt,mPassword); 
	      mScoutShowQty = mPreferences.getBoolean(SettingsActivity.KEY_SCOUT_SHOW_QTY, false);
	      
          // check if we need to update the salt
          RequestSaltTask requestSaltTask = new RequestSaltTask();
          // Runs off the UI thread; queries built before it finishes still carry the hash from the
          // stored salt.
          requestSaltTask.execute(new Void[] {});
	    }  	  
  }
  
  /**
   * A non-empty url is used as the host name as given. Otherwise the locale picks it: "Default" is
   * first replaced by the device's country, so on a device set to GB the host becomes the GB one;
   * JP gets the JA host; any other value, empty included, gets the US host.
   */
  public void setHost ( String url )
  {
	  if ( url != null && url.length() > 0 )
	  {
		mHost = url;  		  
	  }
	  else
	  {
		  if (mLocale.equals("Default"))
		  {
			// Overwrites mLocale itself, so later calls see the country code rather than
			// "Default".
			mLocale = Locale.getDefault().getCountry();
		  }
		  
		  if (mLocale.equals("GB"))
		    {
		  	  mHost = API_REST_HOST_GB;
		    }
		  	else if (mLocale.equals("JP"))
		  	{
		      mHost = API_REST_HOST_JA;
		  	}
		  	else
		  	{
		      mHost = API_REST_HOST_US;
		  	}
	  }
  }

  public String getHost ()
  {
	  return mHost;
  }
  
  public int getPort()
  {
	return mPort;
  }
  
  /**
   * Full search: path, credentials with hash, upc set to isbn, then showqty. For isbn
   * 9780140449136 with the flag off, the parameters are email, pwhash, imei, upc=9780140449136 and
   * showqty=n, in that order.
   */
  Uri.Builder buildScoutBookQuery(String isbn)
  {
    final Uri.Builder uri = buildGetMethod(API_REST_URL_SEARCH,true);
    
    uri.appendQueryParameter(API_ITEM_GET, isbn);
    
    if ( mScoutShowQty)
    {
      uri.appendQueryParameter(API_SHOW_QTY, "y");
    }
    else
    {
        uri.appendQueryParameter(API_SHOW_QTY, "n");    	
    }

    return uri;
  }
  
  /**
   * Same as the full search plus maxpages=1, placed before showqty.
   */
  Uri.Builder buildScoutBookQuickQuery(String isbn)
  {
    final Uri.Builder uri = buildGetMethod(API_REST_URL_SEARCH,true);
    
    uri.appendQueryParameter(API_ITEM_GET, isbn);
    uri.appendQueryParameter(API_MAX_PAGES, "1");
    
    if ( mScoutShowQty)
    {
      uri.appendQueryParameter(API_SHOW_QTY, "y");
    }
    else
    {
        uri.appendQueryParameter(API_SHOW_QTY, "n");    	
    }

    return uri;  
  }
  
  /**
   * Sets only path and query, with no scheme or authority, so uri.build().toString() is a relative
   * string and the host reaches the request through the HttpHost passed to executeRequest.
   * Parameter order is email, optional pwhash, imei.
   */
  protected Uri.Builder buildGetMethod(String url_path, boolean inc_password)
  {
    final Uri.Builder gm = new Uri.Builder();
    
    gm.path(url_path);
    gm.appendQueryParameter(API_UID, mUsername);
    
    if ( inc_password)
    {
        // requestSalt passes false, so the salt request carries no hash.
        gm.appendQueryParameter(API_PASSWORD, mHashedPassword);
    }
    
    gm.appendQueryParameter(API_IMEI, mIMEI);

    return gm;
  }
  
  /**
   * Fetches the salt from the login path and, when it is non-empty and differs from mSalt,
   * re-derives mHashedPassword and stores both salt and hash in preferences. A parse failure, a
   * missing status or salt, or a reply whose status is not Success leaves every field as it was;
   * the network-error JSON, for instance, has status Failure and changes nothing.
   */
  private class RequestSaltTask extends AsyncTask<Void, Void, Void> {    
	
	  String msjson;
	  String mssalt;
	  String msstatus;
	  SharedPreferences.Editor peditor;
	  
	  private RequestSaltTask()
	  {
		  msjson = null;
		  mssalt = null;
	  }

      @Override
    protected Void doInBackground(Void... ignore)
    {
    	// Blocks this worker thread; the call takes the instance lock, so it waits for any search
    	// or upload running on the same object.
    	msjson = requestSalt();

		try 
		{
			JSONObject obj = new JSONObject(msjson);
			msstatus = obj.getString(STATUS_TAG);
			if ( msstatus.equals(RESPONSE_SUCCESS) )
			{
				mssalt = obj.getString(SALT_TAG);
				
				// A repeat of the current salt skips the rehash and the preference write.
				if ( mssalt != null && mssalt.length() > 0 && !mssalt.equals(mSalt))
				{
			      mSalt = mssalt;
			      mHashedPassword = computeHmacSha1Hex(mSalt,mPassword);
					
			      // store in local pref
			      peditor = mPreferences.edit();
			      // The hash is stored under KEY_PASSWORD_SHA1 next to the salt; loadPreference
			      // does not read it back and recomputes the hash from salt and password instead.
			      peditor.putString(SettingsActivity.KEY_SALT, mssalt);		    	  
			      peditor.putString(SettingsActivity.KEY_PASSWORD_SHA1, mHashedPassword);		    	  
			      // commit writes to storage before returning; this runs on the worker thread, not
			      // the UI thread.
			      peditor.commit();
				}
			}
		} 
		catch (Exception e)
		{
		}
		
		return null;
    }

    // can use UI thread here
    @Override
    public void onPostExecute(final Void unused)
    {
    }
  }
  
  /**
   * Sends the login request without the hash and returns the raw reply: the body for status 200,
   * an empty string for any other status, or the network-error JSON on IOException.
   */
  public synchronized String requestSalt()
  {
    final Uri.Builder uri = buildGetMethod(API_REST_URL_LOGIN,false);       
    final HttpGet get = new HttpGet(uri.build().toString());
    // Reset before the request, since the handler only appends.
    mResult = "";
    
    try
    {
      executeRequest(new HttpHost(mHost,mPort,"http"), get, new ResponseHandler() 
      {
        public void handleResponse(final InputStream in) throws IOException 
        {
          // Reads in 200-character chunks; read returns -1 at end of stream, which ends the loop.
          // The reader decodes with the platform's default charset.
          final int BUFFER_SIZE = 200;
          InputStreamReader isr = new InputStreamReader(in);
          char	input_buffer[] = new char[BUFFER_SIZE];

          int    charsRead;
          String readstr; 
          
          while ( (charsRead=  isr.read(input_buffer)) > 0)
          {
            readstr = String.copyValueOf(input_buffer, 0, charsRead);
            mResult += readstr;
            input_buffer = new char[BUFFER_SIZE];
          }
        }
      });
    }
    catch (IOException e)
    {
      // network error, or an HTTP or read error that leaves no whole answer
      mResult = BookScoutRPC.STATIC_NETWORK_ERROR;
    }
    
  	return mResult;
  }

  /**
   * quick picks the one-page query. Returns the same three outcomes as requestSalt: the body, an
   * empty string for a non-200 status, or the network-error JSON.
   */
  public synchronized String findBook(String id, boolean quick)
  {
    final Uri.Builder uri = quick ? buildScoutBookQuickQuery(id) : buildScoutBookQuery(id);

    final HttpGet get = new HttpGet(uri.build().toString());
    mResult = "";
    
    try
    {
      executeRequest(new HttpHost(mHost,mPort,"http"), get, new ResponseHandler() 
      {
        public void handleResponse(final InputStream in) throws IOException 
        {
          final int BUFFER_SIZE = 2000;
          InputStreamReader isr = new InputStreamReader(in);
          char	input_buffer[] = new char[BUFFER_SIZE];

          int    charsRead;
          String readstr; 
          
          while ( (charsRead=  isr.read(input_buffer)) > 0)
          {
            readstr = String.copyValueOf(input_buffer, 0, charsRead);
            mResult += readstr;
            input_buffer = new char[BUFFER_SIZE];
          }
        }
      });
    }
    catch (IOException e)
    {
      // network error, or an HTTP or read error that leaves no whole answer
      mResult = BookScoutRPC.STATIC_NETWORK_ERROR;
    }
    
  	return mResult;
  }
 
  /**
   * Posts content, such as the JSON from buildContent, as the request body to the upload path,
   * with credentials and hash in the query string. Results follow the same rules as findBook.
   */
  public synchronized String uploadBooks(String content)
  {
    final Uri.Builder uri = buildGetMethod(API_REST_URL_UPLOAD,true);     
    final HttpPost post = new HttpPost(uri.build().toString());

    mResult = "";
    
    try
    {
      executeRequest(new HttpHost(mHost,mPort,"http"), post, content, new ResponseHandler() 
      {
        public void handleResponse(final InputStream in) throws IOException 
        {
          final int BUFFER_SIZE = 1000;
          InputStreamReader isr = new InputStreamReader(in);
          char	input_buffer[] = new char[BUFFER_SIZE];

          int    charsRead;
          String readstr; 
          
          while ( (charsRead=  isr.read(input_buffer)) > 0)
          {
            readstr = String.copyValueOf(input_buffer, 0, charsRead);
            mResult += readstr;
            input_buffer = new char[BUFFER_SIZE];
          }
        }
      });
    }
    catch (IOException e)
    {
      // network error, or an HTTP or read error that leaves no whole answer
      mResult = BookScoutRPC.STATIC_NETWORK_ERROR;
    }
    
  	return mResult;  	
  }
  
  /**
   * Runs the request and hands the body stream to handler only for status 200. consumeContent in
   * finally also runs when the handler throws, so the body is finished with before the exception
   * reaches the caller's catch.
   */
  private void executeRequest(HttpHost host, HttpGet get, ResponseHandler handler) throws IOException
  {
    HttpEntity entity = null;

    try
    {
      final HttpResponse response = HttpManager.execute(host,get);
      // taken whatever the status, so that finally releases the connection
      entity = response.getEntity();

      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
      {
        final InputStream in = entity.getContent();
        handler.handleResponse(in);
      }
    }
    finally
    {
      if (entity != null)
      {
        entity.consumeContent();
      }
    }
  }
  
  /**
   * POST form: wraps post_content in a StringEntity as the request body, then behaves like the GET
   * form. Only the response entity is consumed in finally.
   */
  private void executeRequest(HttpHost host, HttpPost post, String post_content, ResponseHandler handler) throws IOException
  {
      HttpEntity request_entity = null;
      HttpEntity response_entity = null;
      
      try
      {
        request_entity = new StringEntity(post_content); 
        
        post.setEntity(request_entity);
        
        final HttpResponse response = HttpManager.execute(host,post);
        // taken whatever the status, so that finally releases the connection
        response_entity = response.getEntity();

        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
        {
          final InputStream in = response_entity.getContent();
          handler.handleResponse(in);
        }
      }
      finally
      {
          if (response_entity != null)
          {
        	  response_entity.consumeContent();
          }
      }
  }
  
  /**
   * Turns each map into a JSON object with the keys asin, date, qty and price, in list order. Each
   * value is cast to String, so any other type raises ClassCastException, which comes out wrapped
   * in RuntimeException. An empty list gives "[]"; a map with asin X, date d, qty 1, price 2.50
   * gives one object holding those four strings.
   */
  public String buildContent(ArrayList<Map<String, ?>> data)
  {
	try
	{
		final JSONArray books = new JSONArray();

		for ( Map<String, ?> book: data)
		{
			final JSONObject jobj = new JSONObject();

			String asin = (String)book.get("asin");
			String sdate = (String)book.get("date");
			String qty = (String)book.get("qty");
			String price = (String)book.get("price");

			// org.json's put with a null value removes the key, so a missing map entry leaves that
			// field out rather than writing null.
			jobj.put("asin", asin);
			jobj.put("date", sdate);
			jobj.put("qty", qty);
			jobj.put("price", price);

			books.put(jobj);
		}
		
        return books.toString();
	}
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }  
  
  /**
   * Blocking load; a null or empty url returns null without calling ImageUtilities. The ImageView
   * overload calls it from doInBackground.
   */
  public static Bitmap loadCover(String url)
  {
      Bitmap image = null;
      
      if (url != null && url.length() != 0)
      {
        final ImageUtilities.ExpiringBitmap cachedImage = ImageUtilities.load(url);
        
        image = cachedImage.bitmap;
      }
      
      return image;
    }

  /**
   * Shows the placeholder at once, and the cover at url when it has loaded off the UI thread. The
   * view's tag holds the url, so a cover that comes late never lands on a view that shows another
   * book by then.
   */
  public static void loadCover(final ImageView view, final String url, Drawable placeholder)
  {
      // The tag is set before the empty-url return, so a task still running for the view's
      // previous url sees a mismatch and drops its bitmap.
      view.setTag(url);
      view.setImageDrawable(placeholder);

      if (url == null || url.length() == 0)
      {
        return;
      }

      new AsyncTask<Void, Void, Bitmap>()
      {
        @Override
        protected Bitmap doInBackground(Void... ignore)
        {
          return loadCover(url);
        }

        @Override
        public void onPostExecute(Bitmap image)
        {
          // Runs on the UI thread; a null image leaves the placeholder showing.
          if (image != null && url.equals(view.getTag()))
          {
            view.setImageBitmap(image);
          }
        }
      }.execute();
  }

  /**
   * Searcher with credentials fixed at construction; it reads no preferences and shares no fields
   * with an outer instance. pword goes out unchanged as the pwhash parameter.
   */
  public static class BookScoutRPCSearch
  {
	  String m_Result = "";
	  private final String m_Host;
	  private final int m_Port;
	  private String m_Username;   
	  private String m_HashedPassword;
	  private String m_IMEI;
	  
	  BookScoutRPCSearch(String uname, String pword, String imei, String host, int port)
	  {
		    m_Username = uname;
		    m_HashedPassword = pword;
		    m_IMEI = imei;
		                
		    m_Host = host;
		    m_Port = port;
	  }

	  /**
	   * Same parameters as the outer full search, with show_qty taken per call and no maxpages.
	   */
	  Uri.Builder buildScoutBookQuery(String isbn, boolean show_qty)
	  {
	    final Uri.Builder uri = new Uri.Builder();

	    uri.path(API_REST_URL_SEARCH);  
	    uri.appendQueryParameter(API_UID, m_Username);
	    uri.appendQueryParameter(API_PASSWORD, m_HashedPassword);
	    uri.appendQueryParameter(API_IMEI, m_IMEI);
	    uri.appendQueryParameter(API_ITEM_GET, isbn);
	    
	    if ( show_qty )
	    {
	      uri.appendQueryParameter(API_SHOW_QTY, "y");
	    }
	    else
	    {
	        uri.appendQueryParameter(API_SHOW_QTY, "n");    	
	    }

	    return uri;
	  }
	
	  /**
	   * Returns the body for status 200, an empty string for another status, or the network-error
	   * JSON on IOException.
	   */
	  public String findBook ( String id, boolean show_qty)
	  {
	    final Uri.Builder uri = buildScoutBookQuery(id, show_qty);
	    
	    final HttpGet get = new HttpGet(uri.build().toString());
	    m_Result = "";
	    
	    try
	    {
	      executeRequest(new HttpHost(m_Host,m_Port,"http"), get, new ResponseHandler() 
	      {
	        public void handleResponse(final InputStream in) throws IOException 
	        {
	          final int BUFFER_SIZE = 2000;
	          InputStreamReader isr = new InputStreamReader(in);
	          char	input_buffer[] = new char[BUFFER_SIZE];

	          int    charsRead;
	          String readstr; 
	          
	          while ( (charsRead=  isr.read(input_buffer)) > 0)
	          {
	            readstr = String.copyValueOf(input_buffer, 0, charsRead);
	            m_Result += readstr;
	            input_buffer = new char[BUFFER_SIZE];
	          }
	        }
	      });
	    }
	    catch (IOException e)
	    {
	      // network error, or an HTTP or read error that leaves no whole answer
	      m_Result = BookScoutRPC.STATIC_NETWORK_ERROR;
	    }
	    
	  	return m_Result;
	  }
	  
	  /**
	   * Same steps as the outer GET executeRequest, repeated here because this static nested class
	   * cannot call the outer instance method.
	   */
	  private void executeRequest(HttpHost host, HttpGet get, ResponseHandler handler) throws IOException
	  {
	    HttpEntity entity = null;

	    try
	    {
	      final HttpResponse response = HttpManager.execute(host,get);
	      // taken whatever the status, so that finally releases the connection
	      entity = response.getEntity();

	      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	      {
	        final InputStream in = entity.getContent();
	        handler.handleResponse(in);
	      }
	    }
	    finally
	    {
	      if (entity != null)
	      {
	        entity.consumeContent();
	      }
	    }
	  }	  
  }
  
  /**
   * SHA-1 over salt followed by pw, as platform-default-charset bytes, rendered as lowercase hex;
   * 20 digest bytes give 40 characters. Returns null if any step throws.
   */
  public static String computeSaltedSha1Hex(String pw, String salt)
  {
	  String result = null;

	  try
	  {
		MessageDigest m_sha1 = MessageDigest.getInstance("SHA-1");
		byte input[]  = (salt + pw).getBytes();
		m_sha1.update(input);
		byte[] output = m_sha1.digest();
		StringBuffer hex_str = new StringBuffer();
		String      h;
		
		for (int i = 0; i < output.length; i++)
		{
			// Masking with 0xff makes the byte unsigned, and the empty-bodied loop left-pads to
			// two digits: byte -16 becomes 240, hex "f0"; byte 10 becomes "a", then "0a".
			for (h = Integer.toHexString(output[i] & 0xff); h.length() < 2; h = "0" + h);
			hex_str.append(h);
		}
    
		result = hex_str.toString();
	  }
	  catch (Exception e)
	  {
	  }
	  
	  return result;
  }
  
  /**
   * HMAC-SHA1 of data's bytes under key's bytes, as 40 lowercase hex characters; returns null if
   * any step throws, for example when key is null and getBytes fails.
   */
  public static String computeHmacSha1Hex(String data, String key)
  {
	  String result = null;

	  try
	  {
		  SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(),"HmacSHA1");
		  Mac mac = Mac.getInstance("HmacSHA1");
		  mac.init(signingKey);
		  byte[] output = mac.doFinal(data.getBytes());
		  StringBuffer hex_str = new StringBuffer();
		  String      h;
		
		  for (int i = 0; i < output.length; i++)
		  {
			h = Integer.toHexString((output[i] & 0xff));
			// Same two-digit padding as computeSaltedSha1Hex; without it byte 0x05 would add one
			// character and the string would come out shorter than 40.
			while ( h.length() < 2)
			{
			  h = "0" + h;
			}
			hex_str.append(h);
		  }
    
		  result = hex_str.toString();
	  }
	  catch (Exception e)
	  {
	  }
	  
	  return result;
  }
}
