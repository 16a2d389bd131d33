/*
 * Tests the wear plugin against a Wearable whose nodes and listeners are static lists, cleared
 * before each test. AppStart.watch adds a node with the given capabilities and records what the
 * phone sends it into received. run gives each call a fresh AppStart.Results and requires execute
 * to accept the action. The last Results is kept in results, so later messages on its callback can
 * still be checked.
 */
package com.zalrinix.digx.mobile.android.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.zalrinix.digx.mobile.android.AppStart;
import com.zalrinix.digx.mobile.android.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidWearPluginTest
{
	private MainActivity main;
	private CordovaPlugin plugin;
	private AppStart.Results results;
	/** What the watch's app received, as "path: text". */
	private final List<String> received = new ArrayList<>();

	@Before
	public void start() throws Exception
	{
		Wearable.nodes.clear();
		Wearable.listeners.clear();
		main = AppStart.start();
		plugin = AppStart.plugin(main, "AndroidWearPlugin");
	}

	private List<String> run(String action, String args) throws Exception
	{
		results = new AppStart.Results(main);
		assertTrue(plugin.execute(action, args, results));
		return results.messages();
	}

	@Test
	public void onConnectAnswersTheWatchsDetailsThenItsRegistration() throws Exception
	{
		Node watch = AppStart.watch("watch-1", received, "cordova_messaging_wear");
		assertEquals(Arrays.asList("1 {\"watch\":\"watch-1\",\"nodeId\":\"watch-1\"}"), run("onConnect", "[]"));
		// keepCallback lets the watch's later registration messages use the same callback: the
		// confirmation below arrives as success and the failure as GENERIC_ERROR.
		assertTrue(results.results.get(0).getKeepCallback());
		assertEquals(Arrays.asList("/sendWearDetailsToPhone: Send wear details"), received);
		watch.send("/sendRegistrationConfirmationToPhone", new byte[0]);
		watch.send("/sendRegistrationFailureToPhone", new byte[0]);
		assertEquals("[1 {\"watch\":\"watch-1\",\"nodeId\":\"watch-1\"}, 1 \"REGISTRATION_COMPLETE\", 9 \"GENERIC_ERROR\"]", results.messages().toString());
	}

	@Test
	public void onConnectNeedsExactlyOneWatchWithTheApp() throws Exception
	{
		// Traced through the calls: no node gives WATCH_NOT_CONNECTED, and one node without the
		// cordova_messaging_wear capability gives APP_NOT_FOUND. Two nodes give
		// MULTIPLE_WATCHES_CONNECTED even though only one of them has the app. None of these cases
		// sends the watch anything.
		assertEquals(Arrays.asList("9 \"WATCH_NOT_CONNECTED\""), run("onConnect", "[]"));
		AppStart.watch("watch-1", received);
		assertEquals(Arrays.asList("9 \"APP_NOT_FOUND\""), run("onConnect", "[]"));
		AppStart.watch("watch-2", received, "cordova_messaging_wear");
		assertEquals(Arrays.asList("9 \"MULTIPLE_WATCHES_CONNECTED\""), run("onConnect", "[]"));
		assertEquals(Arrays.asList(), received);
	}

	@Test
	public void tokensGoToTheConnectedWatchOnTheirPaths() throws Exception
	{
		AppStart.watch("watch-1", received, "cordova_messaging_wear");
		run("onConnect", "[]");
		// The token actions answer nothing; each token only reaches the watch on its own path.
		assertEquals(Arrays.asList(), run("sendTokens", "[\"jwt\"]"));
		assertEquals(Arrays.asList(), run("sendSnapshotToken", "[\"snapshot\"]"));
		assertEquals(Arrays.asList("/sendWearDetailsToPhone: Send wear details", "/sendJwtTokenToWearable: jwt",
				"/sendSnapshotJwtTokenToWearable: snapshot"), received);
	}
}
