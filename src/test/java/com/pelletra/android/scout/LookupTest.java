/*
 * Robolectric tests of the lookup screen: Go runs a background lookup against the scout service
 * and fills title, prices, cover and the buy button. Other tests cover codes shared by several
 * items, unknown codes, bad credentials, used-up lookups and a stopped service. They also cover
 * the extra lookup the scoutfba preference starts, the one-day JSON cache and opening the detail
 * page. enter only types and clicks, while search also runs the paused tasks; tests that change
 * preferences set them before ScoutApp.launch.
 */
package com.pelletra.android.scout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletra.android.drawable.FastBitmapDrawable;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class LookupTest {
	/**
	 * Codes the scout service answers in these tests; SHARED_UPC matches two items.
	 */
	static final String GUIDE = "9780306406157";
	static final String MAPS = "0131103628";
	static final String AUDIO = "B000BETA22";
	static final String SHARED_UPC = "012345678905";

	private PelleTraScoutActivity activity;

	@Before
	public void signIn() throws Exception {
		ScoutApp.signedIn().commit();
	}

	/**
	 * Only types and clicks; the lookup waits on the paused executor until runTasks.
	 */
	private void enter(String code) {
		((TextView) activity.findViewById(R.id.fba_search_query)).setText(code);
		activity.findViewById(R.id.button_go).performClick();
	}

	private void search(String code) {
		enter(code);
		ScoutApp.runTasks();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric's vibrator shadow records whether the app started a vibration, which the tests
	 * use as the alert check.
	 */
	private boolean vibrating() {
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	private String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private View progressPanel() {
		return activity.findViewById(R.id.progress);
	}

	@Test
	public void goShowsTheBookWithItsPricesAndCover() {
		ScoutApp.prefs().edit().putBoolean("PelleTra.shownetpayout", true).commit();
		activity = ScoutApp.launch();
		enter(GUIDE);
		// The title is still empty right after the click, showing that the lookup waits for the
		// background task.
		assertEquals("", text(R.id.fbap_book_title));
		ScoutApp.runTasks();

		assertEquals("The Scout's Field Guide", text(R.id.fbap_book_title));
		assertEquals("Ada Porter", text(R.id.fbap_book_author));
		assertEquals("$24.95", text(R.id.fbap_book_price));
		assertEquals("15,320", text(R.id.fbap_book_rank));
		assertEquals("10", text(R.id.fbap_book_offers));
		assertEquals("Book", text(R.id.fbap_book_group));
		assertEquals("1.2 pounds", text(R.id.fbap_book_weight));
		assertEquals("$18.25", text(R.id.pricing_table_cell11));
		assertEquals("$5.95", text(R.id.pricing_table_cell12));
		assertEquals("$22.10", text(R.id.pricing_table_cell13));
		assertEquals("$13.99", text(R.id.pricing_table_cell132));
		// With shownetpayout on, cell132 is shown while cell332 stays hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pricing_table_cell132).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.pricing_table_cell332).getVisibility());
		assertEquals(activity.getString(R.string.not_available_label), text(R.id.pricing_table_cell63));
		ImageView cover = activity.findViewById(R.id.fbap_book_image);
		// A FastBitmapDrawable placeholder shows first; the second runTasks runs the cover
		// download, which replaces it with a BitmapDrawable.
		assertTrue(cover.getDrawable() instanceof FastBitmapDrawable);
		ScoutApp.runTasks();
		assertTrue(cover.getDrawable() instanceof BitmapDrawable);
		assertTrue(activity.findViewById(R.id.dialog_buy).isEnabled());
		assertEquals(activity.getString(R.string.button_label_buy), text(R.id.dialog_buy));
		assertFalse(vibrating());
	}

	@Test
	public void bookWithoutCoverOrAmazonPriceShowsPlaceholderAndAlerts() {
		activity = ScoutApp.launch();
		search(MAPS);

		assertEquals("Rare Maps of the North", text(R.id.fbap_book_title));
		// Without a cover the placeholder stays; cell132 is hidden, an acknowledge tone plays and
		// the device vibrates.
		assertTrue(((ImageView) activity.findViewById(R.id.fbap_book_image)).getDrawable() instanceof FastBitmapDrawable);
		assertEquals(View.GONE, activity.findViewById(R.id.pricing_table_cell132).getVisibility());
		assertEquals(ToneGenerator.TONE_PROP_ACK, ShadowToneGenerator.getPlayedTones().get(0).type());
		assertTrue(vibrating());
	}

	@Test
	public void emptyFieldDoesNothing() {
		activity = ScoutApp.launch();
		View go = activity.findViewById(R.id.button_go);
		// Go is disabled while the field is empty; searching an empty string then shows no toast,
		// no dialog and no title.
		assertFalse(go.isEnabled());
		((TextView) activity.findViewById(R.id.fba_search_query)).setText(GUIDE);
		assertTrue(go.isEnabled());

		search("");
		assertFalse(go.isEnabled());
		assertNull(ShadowToast.getLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("", text(R.id.fbap_book_title));
	}

	@Test
	public void sharedCodeListsTheMatchesAndShowsTheChosenOne() {
		activity = ScoutApp.launch();
		search(SHARED_UPC);

		Dialog list = ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		ListView results = list.findViewById(R.id.search_result_list);
		assertEquals(2, results.getAdapter().getCount());
		// getView with no recycled row builds a fresh row for item 1; its second line joins rank,
		// offers and low price.
		View row = results.getAdapter().getView(1, null, results);
		assertEquals("Garden Birds Audio Companion",
				((TextView) row.findViewById(R.id.fbap_scout_book_list_complex_title)).getText().toString());
		assertEquals("rank: 120400 | offers: 1 | lowprice: $11.00",
				((TextView) row.findViewById(R.id.fbap_scout_book_list_complex_asin)).getText().toString());

		// Clicking the row closes the list dialog and shows the chosen item.
		results.performItemClick(row, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(list.isShowing());
		assertEquals("Garden Birds Audio Companion", text(R.id.fbap_book_title));
	}

	@Test
	public void unknownCodeOpensNotFoundTitledWithTheCode() {
		activity = ScoutApp.launch();
		search("9999999999");

		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The not-found dialog is titled with the typed code.
		assertEquals("9999999999", dialogTitle());

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A cached answer with count 0 also opens the not-found dialog.
		ScoutBookDataManager.writeCache(activity, "8888888888", "{\"status\":\"Success\",\"count\":\"0\",\"items\":\"[]\"}");
		search("8888888888");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void recycledResultRowShowsNothingOfTheItemBefore() {
		activity = ScoutApp.launch();
		BookSearchResultListAdapter adapter = new BookSearchResultListAdapter(activity);
		adapter.add(BookSearchResultListAdapter.createItem(SHARED_UPC,
				"{\"title\":\"Birds\",\"rank\":\"1\",\"offers\":\"2\",\"lowprice\":\"$3\",\"smallimg\":\"\"}"));
		// The second item has no rank, offers or image and is bound into the row built for the
		// first, so both text lines must come back empty rather than keep the first item's text.
		adapter.add(BookSearchResultListAdapter.createItem(SHARED_UPC, "{\"title\":\"No rank\"}"));
		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null);

		assertEquals("", ((TextView) row.findViewById(R.id.fbap_scout_book_list_complex_title)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.fbap_scout_book_list_complex_asin)).getText().toString());
	}

	@Test
	public void badCredentialsOpenTheCredentialsDialog() {
		// Each refusal opens its own titled dialog: here a bad password, and below no lookups
		// left.
		ScoutApp.prefs().edit().putString("PelleTra.password", "wrong").commit();
		activity = ScoutApp.launch();
		search(GUIDE);

		assertEquals(activity.getString(R.string.invalid_credential_title), dialogTitle());
	}

	@Test
	public void usedUpFreeLookupsOpenTheMaxFreeDialog() throws Exception {
		ScoutApp.service().setLookupsLeft(ScoutApp.EMAIL, 0);
		activity = ScoutApp.launch();
		search(GUIDE);

		assertEquals(activity.getString(R.string.max_free_exceeded_title), dialogTitle());
	}

	@Test
	public void serviceDownShowsTheNetworkToast() throws Exception {
		activity = ScoutApp.launch();
		// Stops the shared service and restarts it on port 80 in finally, so later tests can reach
		// it even if the search throws.
		ScoutApp.service().stop();
		try {
			search(GUIDE);
		} finally {
			ScoutApp.service().start(80);
		}
		assertEquals("Possible internet connection issue encountered!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scoutFbaRedrawsWithTheFullOfferCount() throws Exception {
		ScoutApp.prefs().edit().putBoolean("PelleTra.scoutfba", true).commit();
		activity = ScoutApp.launch();
		search(GUIDE);

		// With scoutfba the first answer shows 2 offers while the progress panel shows a second
		// lookup running; once the panel hides, the fuller count of 4 shows.
		assertEquals("2 offers", text(R.id.pricing_table_cell63));
		assertEquals(View.VISIBLE, progressPanel().getVisibility());
		ScoutApp.waitFor(() -> progressPanel().getVisibility() == View.GONE);
		assertEquals("4 offers", text(R.id.pricing_table_cell63));
		assertFalse(vibrating());

		// For AUDIO the fuller count is 0, and only after it arrives does the device vibrate.
		search(AUDIO);
		assertFalse(vibrating());
		ScoutApp.waitFor(() -> progressPanel().getVisibility() == View.GONE);
		assertEquals("0 offers", text(R.id.pricing_table_cell63));
		assertTrue(vibrating());
	}

	@Test
	public void fullLookupAnswerIsCachedWhenTheUserMovedOn() throws Exception {
		ScoutApp.prefs().edit().putBoolean("PelleTra.scoutfba", true).commit();
		activity = ScoutApp.launch();
		search(GUIDE);
		// GUIDE's fuller lookup finishes after MAPS is on screen, so its answer goes to the cache
		// with an image toast instead of redrawing.
		search(MAPS);
		ScoutApp.waitFor(() -> ShadowToast.getLatestToast() != null);

		View toast = ShadowToast.getLatestToast().getView();
		assertEquals(activity.getString(R.string.success_cached, GUIDE),
				((TextView) toast.findViewById(R.id.message)).getText().toString());
		assertNotNull(((ImageView) toast.findViewById(R.id.cover)).getDrawable());
		assertEquals("Rare Maps of the North", text(R.id.fbap_book_title));

		// With no lookups left, searching GUIDE again still shows it with 4 offers, served from
		// that cached answer.
		ScoutApp.service().setLookupsLeft(ScoutApp.EMAIL, 0);
		search(GUIDE);
		assertEquals("The Scout's Field Guide", text(R.id.fbap_book_title));
		assertEquals("4 offers", text(R.id.pricing_table_cell63));
		ScoutApp.waitFor(() -> progressPanel().getVisibility() == View.GONE);
	}

	@Test
	public void fourthPendingLookupIsRefused() throws Exception {
		ScoutApp.prefs().edit().putBoolean("PelleTra.scoutfba", true).commit();
		activity = ScoutApp.launch();
		// Four Go presses with no tasks run leave lookups pending, and the test expects the
		// too-many-pending toast.
		for (int i = 0; i < 4; i++)
			enter(GUIDE);
		ScoutApp.runTasks();

		assertEquals(activity.getString(R.string.too_many_pending_searches), ShadowToast.getTextOfLatestToast());
		ScoutApp.waitFor(() -> progressPanel().getVisibility() == View.GONE);
	}

	@Test
	public void jsonCacheEmptiesOnceADayOld() {
		activity = ScoutApp.launch();
		ScoutBookDataManager.writeCache(activity, GUIDE, "{}");
		File dir = ScoutBookDataManager.getLocalCacheDir(activity, ScoutBookDataManager.JSON_SUBDIR);

		// A relaunch keeps a fresh cache entry.
		ScoutApp.launch();
		assertNotNull(ScoutBookDataManager.readCache(activity, GUIDE));

		// Backdating the cache folder by DAILY plus one minute makes the next launch empty it, so
		// the folder's modified time decides its age.
		dir.setLastModified(System.currentTimeMillis() - ScoutBookDataManager.DAILY - 60000);
		ScoutApp.launch();
		assertNull(ScoutBookDataManager.readCache(activity, GUIDE));
	}

	@Test
	public void coverTapOpensTheDetailPage() {
		activity = ScoutApp.launch();
		search(GUIDE);
		// Tapping the cover starts an ACTION_VIEW intent for the found book's detail page on the
		// configured scout host.
		activity.findViewById(R.id.fbap_book_image).performClick();

		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://127.0.0.1:80/detail/0306406152", browse.getDataString());
	}
}
