/*
 * Shows the preferences defined in R.xml.preferences, stored in the shared-preferences file named
 * PREFERENCE_NAME, and acts as both change and click listener for them. The username, locale and
 * URL summaries are set from the stored values when the screen opens and from each new value as it
 * changes. Entering the unlock password enables the locale and URL entries and any other password
 * disables them, while the about entry opens a web page.
 */
package com.pelletra.android.scout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Edits the PelleTra shared preferences and keeps each summary in step with its value.
 */
public class SettingsActivity extends PreferenceActivity  implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	
    /**
     * Every key is prefixed with this name, for example "PelleTra.username".
     */
    public static final String PREFERENCE_NAME = "PelleTra";    
    public static final String KEY_SCOUT_NET_PAYOUT = PREFERENCE_NAME + ".shownetpayout";
    public static final String KEY_SCOUT_SHOW_QTY = PREFERENCE_NAME + ".scoutshowqty";
    public static final String KEY_SCOUT_BUY_DETAIL = PREFERENCE_NAME + ".scoutbuydetail";
    public static final String KEY_SCOUT_FBA = PREFERENCE_NAME + ".scoutfba";
    public static final String KEY_SCOUT_LOCALE = PREFERENCE_NAME + ".scoutlocale";
    public static final String KEY_SCOUT_URL = PREFERENCE_NAME + ".scouturl";      
    
    public static final String KEY_USERNAME = PREFERENCE_NAME + ".username";    
    public static final String KEY_PASSWORD = PREFERENCE_NAME + ".password";    
    public static final String KEY_PASSWORD_SHA1 = PREFERENCE_NAME + ".sha1pw";
    public static final String KEY_SALT = PREFERENCE_NAME + ".salt";

    public static final String KEY_ABOUT = PREFERENCE_NAME + ".about";    
    public static final String KEY_FIRST_USE = PREFERENCE_NAME + ".firstuse";
    
    public static final String FBA_SCOUT_URL = "http://www.productfaq.example/FAQ";
    
    // Password value that unlocks the locale and URL preferences.
    public static final String INCIRRUS_LOCK = "inCirrusLock";
	
	/**
	 * Kept as fields so that a password change can enable or disable them.
	 */
	ListPreference mLocalePreference;
	EditTextPreference mUrlPreference;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                
        
        // The file name must be set before the preferences are inflated, so that they read and
        // write that file instead of the default one.
        getPreferenceManager().setSharedPreferencesName(PREFERENCE_NAME);
        addPreferencesFromResource(R.xml.preferences);
 
        Preference about_preference = findPreference(KEY_ABOUT);
        about_preference.setOnPreferenceClickListener(this);
       
    	EditTextPreference username_preference = (EditTextPreference)findPreference(KEY_USERNAME);
    	username_preference.setOnPreferenceChangeListener(this);
    	username_preference.setSummary(username_preference.getText());
    	
    	EditTextPreference password_preference = (EditTextPreference)findPreference(KEY_PASSWORD);
    	// The password gets a listener but no summary, so its value is never shown on the screen.
    	password_preference.setOnPreferenceChangeListener(this);    	

    	mLocalePreference = (ListPreference)findPreference(KEY_SCOUT_LOCALE);
    	mLocalePreference.setOnPreferenceChangeListener(this);    	
    	mLocalePreference.setSummary(getString(R.string.preferences_locale_summary, mLocalePreference.getValue()));

    	mUrlPreference = (EditTextPreference)findPreference(KEY_SCOUT_URL);
    	mUrlPreference.setOnPreferenceChangeListener(this);
    	mUrlPreference.setSummary(getString(R.string.preferences_scout_url_summary, mUrlPreference.getText()));
    }

	/**
	 * Runs before the new value is stored, so summaries are built from new_value rather than from
	 * the preference; returning true for every key lets each change be saved.
	 */
	public boolean onPreferenceChange(Preference preference, Object new_value) {
		String key = preference.getKey();
		 if (KEY_USERNAME.equals(key)){
			 String username = new_value.toString();
			 ((EditTextPreference)preference).setSummary(username);
		 } else if (KEY_SCOUT_LOCALE.equals(key)){
			 String val = new_value.toString();
			 ((ListPreference)preference).setSummary(getString(R.string.preferences_locale_summary, val));
		 } else if (KEY_SCOUT_URL.equals(key)){
			 String val = new_value.toString();
			 ((EditTextPreference)preference).setSummary(getString(R.string.preferences_scout_url_summary, val));
		 } else if (KEY_PASSWORD.equals(key)){
			 // The check runs on every password change, so replacing the unlock password with any
			 // other value locks both entries again.
			 if (new_value.toString().equals(INCIRRUS_LOCK)) {
				 mLocalePreference.setEnabled(true);
				 mUrlPreference.setEnabled(true);
			 } else {
				 mLocalePreference.setEnabled(false);
				 mUrlPreference.setEnabled(false);
			 }
		 }
		 return true;
	}


	/**
	 * Only the about entry does anything; every click is reported as handled.
	 */
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
    	if (KEY_ABOUT.equals(key)) {
			Uri uri = Uri.parse(FBA_SCOUT_URL);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);			
			startActivity(intent);					
		}
    	
		return true;
	}

	/**
	 * Starts this screen from the caller's context.
	 */
	static void show(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);	        
		context.startActivity(intent);				
	}   

}
