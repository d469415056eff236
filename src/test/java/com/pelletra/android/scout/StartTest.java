package com.pelletra.android.scout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstUseShowsMainScreenAndDataWarningOnce() {
		PelleTraScoutActivity activity = ScoutApp.launch();

		assertNotNull(activity.findViewById(R.id.fba_search_query));
		assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(activity.getString(R.string.data_consumption_warning),
				shadowOf(warning).getMessage().toString());

		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(warning.isShowing());

		ShadowAlertDialog.reset();
		ScoutApp.launch();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
