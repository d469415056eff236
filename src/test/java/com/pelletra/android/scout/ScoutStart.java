/*
 * Runs the app under Robolectric as a JUnit test and prints its main screen to standard output.
 * When the system property code is set, it first points the app at the local scout service. After
 * the first print it dismisses the latest alert dialog, enters the code, presses Go, runs the
 * queued tasks and prints again. Printing walks the decor view depth first, writing visible text
 * views and buttons, then the title and message of any alert dialog still showing.
 */
package com.pelletra.android.scout;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches the app inside Robolectric as the launcher does and prints its main screen.
 * With -Dcode=ISBN it then types the code and presses Go against the scout service stand-in on
 * this machine, and prints the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoutStart {

	@Test
	public void start() {
		String code = System.getProperty("code");
		// Set only when a code is given, so a plain run keeps whatever scout address is already
		// stored.
		if (code != null)
			ScoutApp.prefs().edit().putString("PelleTra.scouturl", "127.0.0.1").commit();

		PelleTraScoutActivity activity = ScoutApp.launch();
		print(activity);
		if (code != null) {
			// A code run expects launch to have shown an alert dialog, which is dismissed before
			// typing.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			((TextView) activity.findViewById(R.id.fba_search_query)).setText(code);
			activity.findViewById(R.id.button_go).performClick();
			ScoutApp.runTasks();
			print(activity);
		}
	}

	private static void print(PelleTraScoutActivity activity) {
		System.out.println("== " + activity.getTitle() + " ==");
		print(activity.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("[dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
	}

	private static void print(View view) {
		// A view that is not VISIBLE returns here, which skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i));
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text falls back to the hint in parentheses, and a view with neither text nor
			// hint is skipped. Buttons print in brackets, with ", disabled" added when not
			// enabled, as in [label, disabled].
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			if (text.getText().length() > 0 || text.getHint() != null)
				System.out.println((view instanceof Button ? "[" + shown + (view.isEnabled() ? "]" : ", disabled]") : shown));
		}
	}
}
