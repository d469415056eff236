/*
 * Robolectric tests of buying a looked-up book and of the bought list. They cover plain and
 * long-press buys with quantity and price, the flipped list with its rows and totals, and the row
 * menu. They also cover clearing the list and uploading it to the scout service. Each test starts
 * signed in through ScoutApp with background tasks paused, so helpers such as search and buy must
 * call ScoutApp.runTasks before lookups and saves finish. Stored rows are read straight from the
 * activity's data manager.
 */
package com.pelletra.android.scout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelletra.android.drawable.FastBitmapDrawable;
import com.pelletra.android.util.DateUtilities;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoughtListTest {
	private PelleTraScoutActivity activity;

	@Before
	public void launch() throws Exception {
		ScoutApp.signedIn().commit();
		activity = ScoutApp.launch();
	}

	/**
	 * Types a code and presses Go, then runs the queued lookup and the main looper, so the result
	 * is on screen when this returns.
	 */
	private void search(String code) {
		((TextView) activity.findViewById(R.id.fba_search_query)).setText(code);
		activity.findViewById(R.id.button_go).performClick();
		ScoutApp.runTasks();
	}

	/**
	 * Buys with a plain click on the buy button, then runs the save task it queued.
	 */
	private void buy(String code) {
		search(code);
		activity.findViewById(R.id.dialog_buy).performClick();
		ScoutApp.runTasks();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Passes null to selectBooks; the tests index the result in the order the books were bought.
	 */
	private List<Map<String, ?>> bought() {
		return activity.mScoutBookDataManager.selectBooks(null);
	}

	/**
	 * Idles the main looper first so the adapter has laid out its rows before they are counted.
	 */
	private ListView list() {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(R.id.bought_book_list_view);
	}

	/**
	 * Opens the confirmation dialog behind a menu item and presses one of its buttons, for example
	 * BUTTON_NEGATIVE to cancel.
	 */
	private void confirm(int menuItem, int button) {
		shadowOf(activity).clickMenuItem(menuItem);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buyRecordsOneCopyAtZero() {
		search(LookupTest.GUIDE);
		activity.findViewById(R.id.dialog_buy).performClick();
		// The cover is checked before runTasks to show that the save task writes it, not the
		// click; the file is named 0306406152, not the typed GUIDE code.
		File cover = new File(ScoutBookDataManager.getLocalCacheDir(activity, ScoutBookDataManager.IMAGE_SUBDIR), "0306406152");
		assertFalse(cover.exists());
		ScoutApp.runTasks();

		assertEquals(1, bought().size());
		assertEquals("1", bought().get(0).get(ScoutBookDataManager.ITEM_QUANTITY));
		// A plain buy stores price 0.0, which the toast shows as 0.00.
		assertEquals("0.0", bought().get(0).get(ScoutBookDataManager.ITEM_PRICE));
		assertTrue(cover.exists());
		assertEquals(activity.getString(R.string.books_bought, 1, "0.00"), ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(R.id.fbap_summary_total_bought));
		assertEquals(activity.getString(R.string.button_label_buy_more), text(R.id.dialog_buy));
	}

	/**
	 * Long-presses buy, fills the detail dialog's quantity and price and clicks the given button;
	 * an empty string leaves that field empty to exercise its default.
	 */
	private void buyWithDetail(String quantity, String price, int button) {
		activity.findViewById(R.id.dialog_buy).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.fbap_buy_qty)).setText(quantity);
		((TextView) dialog.findViewById(R.id.fbap_buy_price)).setText(price);
		dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressWithBuyDetailAsksQuantityAndPrice() {
		ScoutApp.prefs().edit().putBoolean("PelleTra.scoutbuydetail", true).commit();
		// Relaunches after setting the preference so the new activity sees it.
		activity = ScoutApp.launch();
		search(LookupTest.GUIDE);

		// An empty price is stored as 0.0. In the next call an empty quantity becomes 1 and 4.50
		// is stored as 4.5.
		buyWithDetail("3", "", R.id.fbap_buy_save);
		assertEquals("3", bought().get(0).get(ScoutBookDataManager.ITEM_QUANTITY));
		assertEquals("0.0", bought().get(0).get(ScoutBookDataManager.ITEM_PRICE));

		buyWithDetail("", "4.50", R.id.fbap_buy_save);
		assertEquals("1", bought().get(1).get(ScoutBookDataManager.ITEM_QUANTITY));
		assertEquals("4.5", bought().get(1).get(ScoutBookDataManager.ITEM_PRICE));

		// Cancel stores nothing, so the count stays at 2.
		buyWithDetail("2", "1.00", R.id.fbap_buy_cancel);
		assertEquals(2, bought().size());
	}

	@Test
	public void viewFlipsToTheBoughtListWithTotals() {
		buy(LookupTest.GUIDE);
		buy(LookupTest.AUDIO);
		shadowOf(activity).clickMenuItem(R.id.menu_item_view);
		ViewFlipper flipper = activity.findViewById(R.id.flipper);
		assertEquals(1, flipper.getDisplayedChild());

		ListView list = list();
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0);
		assertEquals("The Scout's Field Guide",
				((TextView) first.findViewById(R.id.fbap_scout_book_list_complex_title)).getText().toString());
		assertEquals("Qty 1 | paid $0.00 | rank 15,320 | low $5.95 | 9780306406157",
				((TextView) first.findViewById(R.id.fbap_scout_book_list_complex_asin)).getText().toString());
		// The two rows must not share one drawable object; the second book's cover is a
		// FastBitmapDrawable.
		assertFalse(((ImageView) first.findViewById(R.id.fbap_scout_book_list_complex_cover)).getDrawable() == ((ImageView) list
				.getChildAt(1).findViewById(R.id.fbap_scout_book_list_complex_cover)).getDrawable());
		assertEquals("Qty 1 | paid $0.00 | rank 120,400 | low $11.00 | 012345678905",
				((TextView) list.getChildAt(1).findViewById(R.id.fbap_scout_book_list_complex_asin)).getText().toString());
		assertTrue(((ImageView) list.getChildAt(1).findViewById(R.id.fbap_scout_book_list_complex_cover))
				.getDrawable() instanceof FastBitmapDrawable);
		assertEquals("2", text(R.id.fbap_summary_total_bought));
		// Average rank of the two rows: (15,320 + 120,400) / 2 = 67,860.
		assertEquals("67,860", text(R.id.fbap_summary_avg_rank));
		// Sum of both low prices: 5.95 + 11.00 = 16.95.
		assertEquals("$16.95", text(R.id.fbap_summary_low_price));

		// The same menu item flips back to the lookup screen.
		shadowOf(activity).clickMenuItem(R.id.menu_item_view);
		assertEquals(0, flipper.getDisplayedChild());
	}

	/** Long-presses a row of the bought list and picks an entry of its menu by position. */
	private void contextMenu(int row, int position) {
		// Flips to the list first; the row's long press opens an alert list picked by index, where
		// 0 deletes and 1 re-scouts in the tests below.
		shadowOf(activity).clickMenuItem(R.id.menu_item_view);
		list().getChildAt(row).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
		ScoutApp.runTasks();
	}

	@Test
	public void rowMenuDeletesTheBook() {
		buy(LookupTest.GUIDE);
		buy(LookupTest.MAPS);
		// Row 0 is the first book bought, so deleting it leaves the MAPS book.
		contextMenu(0, 0);

		assertEquals(1, bought().size());
		assertEquals("0131103628", bought().get(0).get(ScoutBookDataManager.ITEM_ASIN));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Deleted The Scout's Field Guide"));
		assertEquals(1, list().getChildCount());
	}

	@Test
	public void rowMenuRescoutsTheBook() {
		buy(LookupTest.MAPS);
		// A different book is on screen first, so the check shows that re-scouting replaces it
		// with the row's book and flips back.
		search(LookupTest.GUIDE);
		contextMenu(0, 1);

		assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());
		assertEquals("0131103628", text(R.id.fba_search_query));
		assertEquals("Rare Maps of the North", text(R.id.fbap_book_title));
	}

	@Test
	public void clearAsksThenEmptiesTheListAndImageCache() {
		buy(LookupTest.GUIDE);
		// The negative button keeps the book; the positive one then empties both the table and the
		// image cache folder.
		confirm(R.id.menu_item_clear, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, bought().size());

		confirm(R.id.menu_item_clear, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, bought().size());
		assertEquals(0, ScoutBookDataManager.getLocalCacheDir(activity, ScoutBookDataManager.IMAGE_SUBDIR).list().length);
		assertEquals(activity.getString(R.string.book_list_cleared), ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(R.id.fbap_summary_total_bought));
	}

	@Test
	public void uploadSendsTheListToTheService() throws Exception {
		buy(LookupTest.GUIDE);
		// Earlier uploads are counted because the service instance lives on across tests.
		int before = ScoutApp.service().uploads(ScoutApp.EMAIL).size();
		confirm(R.id.menu_item_upload, DialogInterface.BUTTON_POSITIVE);
		// The upload runs in the background; waitFor pumps tasks until its toast shows and the
		// list has been emptied.
		ScoutApp.waitFor(() -> ShadowToast.getLatestToast() != null && bought().isEmpty());

		assertEquals(activity.getString(R.string.upload_success, "1"), ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> uploads = ScoutApp.service().uploads(ScoutApp.EMAIL);
		assertEquals(before + 1, uploads.size());
		assertEquals("0306406152", uploads.get(before).get("asin"));
		assertEquals("1", uploads.get(before).get("qty"));
	}

	@Test
	public void bookBoughtWhileTheUploadRunsStays() throws Exception {
		buy(LookupTest.GUIDE);
		search(LookupTest.MAPS);
		int before = ScoutApp.service().uploads(ScoutApp.EMAIL).size();
		confirm(R.id.menu_item_upload, DialogInterface.BUTTON_POSITIVE);
		// Only the upload's background part runs; a second book is then bought before the upload
		// result reaches the main looper, and emptying after the upload must keep that book.
		ScoutApp.runBackground();
		activity.findViewById(R.id.dialog_buy).performClick();
		ScoutApp.runTasks();

		assertEquals(activity.getString(R.string.upload_success, "1"), ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, ScoutApp.service().uploads(ScoutApp.EMAIL).size());
		assertEquals(1, bought().size());
		assertEquals("0131103628", bought().get(0).get(ScoutBookDataManager.ITEM_ASIN));
	}

	@Test
	public void storedBooksAreFoundByAsinAndDeletedByDate() {
		buy(LookupTest.GUIDE);
		ScoutBookDataManager books = activity.mScoutBookDataManager;
		assertTrue(books.bookExists("0306406152"));
		assertFalse(books.bookExists("0131103628"));

		// deleteBooks takes a SQL-format date string and returns the count removed: a date before
		// any buy removes 0, and today's date removes the one book.
		assertEquals(0, books.deleteBooks("2000-01-01"));
		assertEquals(1, books.deleteBooks(DateUtilities.convertDateToFormatSQLString(new Date())));
		assertTrue(bought().isEmpty());
	}

	@Test
	public void uploadFailureShowsTheServiceMessage() throws Exception {
		buy(LookupTest.GUIDE);
		ScoutApp.prefs().edit().putString("PelleTra.password", "wrong").commit();
		// loadPreference re-reads the wrong password into the already-built RPC object, and
		// ShadowToast.reset drops the buy toast so waitFor waits for the upload's own toast.
		activity.mBookScoutRPC.loadPreference();
		ShadowToast.reset();
		confirm(R.id.menu_item_upload, DialogInterface.BUTTON_POSITIVE);
		ScoutApp.waitFor(() -> ShadowToast.getLatestToast() != null);

		// The toast shows the service's own message, and the failed upload leaves the book stored.
		assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
		assertEquals(1, bought().size());
	}

	@Test
	public void uploadOfAnEmptyListSaysSo() throws Exception {
		// With nothing bought, the upload still asks for confirmation and then toasts
		// no_bought_books.
		confirm(R.id.menu_item_upload, DialogInterface.BUTTON_POSITIVE);
		ScoutApp.waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals(activity.getString(R.string.no_bought_books), ShadowToast.getTextOfLatestToast());
	}
}
