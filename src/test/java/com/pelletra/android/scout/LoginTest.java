/*
 * Tests how BookScoutRPC sets up credentials against the scout service. Built with no stored salt,
 * it fetches the account's salt and stores it with a derived password hash, after which a lookup
 * succeeds. For an account the service does not know, no salt is stored and a lookup answers with
 * code 10.
 */
package com.pelletra.android.scout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void saltIsFetchedAndStoredThenLookupsPassTheCredentialCheck() throws Exception {
		// Removing the salt makes the constructor fetch it; waitFor pumps tasks until it lands in
		// prefs.
		ScoutApp.signedIn().remove("PelleTra.salt").commit();
		BookScoutRPC rpc = new BookScoutRPC(RuntimeEnvironment.getApplication());
		ScoutApp.waitFor(() -> ScoutApp.prefs().contains("PelleTra.salt"));

		assertEquals(ScoutApp.SALT, ScoutApp.prefs().getString("PelleTra.salt", null));
		assertEquals("4b49934026feaf8534fd965c7905ef897b462cb6", ScoutApp.prefs().getString("PelleTra.sha1pw", null));
		assertEquals("Success", new JSONObject(rpc.findBook(LookupTest.GUIDE, true)).getString("status"));
	}

	@Test
	public void unknownAccountGetsNoSaltAndFailsTheCredentialCheck() throws Exception {
		// The same setup but with an account the service does not know.
		ScoutApp.signedIn().putString("PelleTra.username", "nobody@example.com").remove("PelleTra.salt").commit();
		BookScoutRPC rpc = new BookScoutRPC(RuntimeEnvironment.getApplication());
		JSONObject answer = new JSONObject(rpc.findBook(LookupTest.GUIDE, true));

		assertEquals(10, answer.getInt("code"));
		assertTrue(ScoutApp.prefs().getString("PelleTra.salt", "").isEmpty());
	}
}
