package com.pelletra.android.scout;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import scoutstub.ScoutService;

/**
 * Test helper: starts the scout service stand-in once, points the app at it and launches the app
 * as the launcher does.
 */
final class ScoutApp {
	static final String EMAIL = "scout@example.com";
	static final String PASSWORD = "booksecret";
	static final String SALT = "7f3a9c21";

	private static ScoutService sService;
	/** The app's background tasks wait here until a test runs them. */
	private static PausedExecutorService sTasks;

	private ScoutApp() {}

	static synchronized ScoutService service() throws IOException {
		if (sService == null) {
			sService = new ScoutService(Paths.get("stubs"));
			sService.start(80);
		}
		return sService;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PelleTra", Context.MODE_PRIVATE);
	}

	/** The account is logged in, first use is past and the app talks to the stand-in. */
	static SharedPreferences.Editor signedIn() throws IOException {
		service().setLookupsLeft(EMAIL, 500);
		pauseTasks();
		Context app = RuntimeEnvironment.getApplication();
		ScoutBookDataManager.deleteFiles(ScoutBookDataManager.getLocalCacheDir(app, ScoutBookDataManager.JSON_SUBDIR));
		return prefs().edit().putString("PelleTra.scouturl", "127.0.0.1").putString("PelleTra.username", EMAIL)
				.putString("PelleTra.password", PASSWORD).putString("PelleTra.salt", SALT)
				.putString("PelleTra.firstuse", "PelleTra.firstuse");
	}

	private static void pauseTasks() {
		sTasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(sTasks);
	}

	static PelleTraScoutActivity launch() {
		pauseTasks();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(PelleTraScoutActivity.class, intent).setup().get();
	}

	/** Runs the background tasks waiting so far, and leaves their results on the main looper. */
	static void runBackground() {
		sTasks.runAll();
	}

	/** Runs the background tasks waiting so far, then what they hand to the main looper. */
	static void runTasks() {
		runBackground();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs background tasks and the main looper until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			runTasks();
	}
}
