package com.pelletra.android.scout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndInputTest {
	private static final String SCAN = "com.google.zxing.client.android.SCAN";

	@Before
	public void signIn() throws Exception {
		ScoutApp.signedIn().commit();
	}

	private String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.fbap_book_title)).getText().toString();
	}

	private void install(String action) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("other.app", action));
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("other.app", action), filter);
	}

	@Test
	public void settingsScreenEditsThePelleTraPreferences() {
		ScoutApp.prefs().edit().putString("PelleTra.scouturl", "127.0.0.1").commit();
		PelleTraScoutActivity activity = ScoutApp.launch();
		shadowOf(activity).clickMenuItem(R.id.menu_item_settings);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
		EditTextPreference username = (EditTextPreference) settings.findPreference("PelleTra.username");
		assertEquals(ScoutApp.EMAIL, username.getSummary());
		Preference locale = settings.findPreference("PelleTra.scoutlocale");
		Preference url = settings.findPreference("PelleTra.scouturl");
		assertFalse(locale.isEnabled());
		assertEquals(settings.getString(R.string.preferences_scout_url_summary, "127.0.0.1"), url.getSummary());
		for (String key : Arrays.asList("scoutfba", "shownetpayout", "scoutshowqty", "scoutbuydetail"))
			assertTrue(settings.findPreference("PelleTra." + key) instanceof CheckBoxPreference);

		Preference password = settings.findPreference("PelleTra.password");
		password.getOnPreferenceChangeListener().onPreferenceChange(password, "wrong");
		assertFalse(url.isEnabled());
		password.getOnPreferenceChangeListener().onPreferenceChange(password, SettingsActivity.INCIRRUS_LOCK);
		assertTrue(locale.isEnabled());
		assertTrue(url.isEnabled());
		locale.getOnPreferenceChangeListener().onPreferenceChange(locale, "GB");
		assertEquals(settings.getString(R.string.preferences_locale_summary, "GB"), locale.getSummary());
		username.getOnPreferenceChangeListener().onPreferenceChange(username, "other@example.com");
		assertEquals("other@example.com", username.getSummary());

		Preference about = settings.findPreference("PelleTra.about");
		about.getOnPreferenceClickListener().onPreferenceClick(about);
		Intent faq = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals(SettingsActivity.FBA_SCOUT_URL, faq.getDataString());
	}

	@Test
	public void newSettingsAreUsedBackInTheApp() throws Exception {
		ScoutApp.prefs().edit().putString("PelleTra.scouturl", "").remove("PelleTra.salt").commit();
		PelleTraScoutActivity activity = ScoutApp.launch();
		shadowOf(activity).clickMenuItem(R.id.menu_item_settings);
		Intent started = shadowOf(activity).getNextStartedActivity();

		ScoutApp.prefs().edit().putString("PelleTra.scouturl", "127.0.0.1").putBoolean("PelleTra.scoutfba", true)
				.putBoolean("PelleTra.scoutshowqty", true).commit();
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
		ScoutApp.waitFor(() -> ScoutApp.SALT.equals(ScoutApp.prefs().getString("PelleTra.salt", "")));

		((TextView) activity.findViewById(R.id.fba_search_query)).setText(LookupTest.GUIDE);
		activity.findViewById(R.id.button_go).performClick();
		ScoutApp.runTasks();
		assertEquals("The Scout's Field Guide", title(activity));
		assertEquals("2 offers", ((TextView) activity.findViewById(R.id.pricing_table_cell63)).getText().toString());
		assertEquals("$18.25 x1", ((TextView) activity.findViewById(R.id.pricing_table_cell11)).getText().toString());
		ScoutApp.waitFor(() -> "4 offers".equals(((TextView) activity.findViewById(R.id.pricing_table_cell63)).getText().toString()));
		assertEquals("4 offers", ((TextView) activity.findViewById(R.id.pricing_table_cell63)).getText().toString());
	}

	@Test
	public void scanButtonNeedsAScannerAndLooksUpItsResult() {
		assertFalse(ScoutApp.launch().findViewById(R.id.button_scan).isEnabled());

		install(SCAN);
		PelleTraScoutActivity activity = ScoutApp.launch();
		activity.findViewById(R.id.button_scan).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(SCAN, scan.getAction());

		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", LookupTest.GUIDE));
		ScoutApp.runTasks();
		assertEquals("The Scout's Field Guide", title(activity));
	}

	@Test
	public void voiceButtonNeedsARecognizerAndLooksUpItsFirstMatch() {
		assertFalse(ScoutApp.launch().findViewById(R.id.button_voice).isEnabled());

		install(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		PelleTraScoutActivity activity = ScoutApp.launch();
		activity.findViewById(R.id.button_voice).performClick();
		Intent voice = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());

		ArrayList<String> matches = new ArrayList<>(Arrays.asList(LookupTest.MAPS, "other"));
		shadowOf(activity).receiveResult(voice, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, matches));
		ScoutApp.runTasks();
		assertEquals("Rare Maps of the North", title(activity));
	}

	@Test
	public void bluetoothScannerBroadcastIsLookedUp() {
		PelleTraScoutActivity activity = ScoutApp.launch();
		activity.sendBroadcast(new Intent(PelleTraScoutActivity.SM_BCAST_SCAN).putExtra("scan", LookupTest.GUIDE));
		shadowOf(Looper.getMainLooper()).idle();
		ScoutApp.runTasks();

		assertEquals("The Scout's Field Guide", title(activity));
	}

	@Test
	public void doubleTapClearsTheFocusedSearchField() {
		PelleTraScoutActivity activity = ScoutApp.launch();
		TextView query = activity.findViewById(R.id.fba_search_query);
		query.setText(LookupTest.GUIDE);
		query.requestFocus();

		long t = SystemClock.uptimeMillis();
		for (long at : new long[] { t, t + 100 }) {
			activity.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
			activity.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		assertEquals("", query.getText().toString());
	}

	@Test
	public void flingsAreRecognisedAsSwipes() {
		ArrayList<Integer> swipes = new ArrayList<>();
		SimpleGestureFilter filter = new SimpleGestureFilter(ScoutApp.launch(), new SimpleGestureFilter.SimpleGestureListener() {
			public void onSwipe(int direction) {
				swipes.add(direction);
			}

			public void onDoubleTap() {
			}
		});
		long t = SystemClock.uptimeMillis();
		for (int[] x : new int[][] { { 20, 300 }, { 300, 20 } }) {
			filter.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x[0], 50, 0));
			filter.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x[0] + x[1]) / 2, 50, 0));
			filter.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x[1], 50, 0));
			t += 1000;
		}
		assertEquals(Arrays.asList(SimpleGestureFilter.SWIPE_RIGHT, SimpleGestureFilter.SWIPE_LEFT), swipes);
	}
}
