/*
 * Drives three Cordova plugins of a started MainActivity through execute and checks both their
 * answers and the intents they start. JUnit makes a new instance for each test, so the field
 * initialisers give every test a fresh activity and its own AppStart.Results. An answer reads as a
 * status number followed by the message, where 1 and 9 are Cordova's OK and ERROR statuses.
 */
package com.zalrinix.digx.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** DeviceInfo, GoogleMaps and Sharing, each run through the plugin Cordova made for it. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest
{
	MainActivity main = AppStart.start();
	AppStart.Results results;

	public PluginsTest() throws Exception
	{
		results = new AppStart.Results(main);
	}

	@Test
	public void getSecureDeviceIdGivesTheSameIdEachTime() throws Exception
	{
		AppStart.plugin(main, "DeviceInfo").execute("getSecureDeviceId", new JSONArray(), results);
		AppStart.plugin(main, "DeviceInfo").execute("getSecureDeviceId", new JSONArray(), results);
		// Thirty-six characters of hex digits and dashes is the length of a UUID in text form, and
		// the second call must give the same text.
		assertTrue(results.messages().get(0).matches("1 \"[0-9a-f-]{36}\""));
		assertEquals(results.messages().get(0), results.messages().get(1));
	}

	@Test
	public void showOnMapOpensTheMapsApp() throws Exception
	{
		// The data value is JSON inside a string, so it is escaped twice. Its location and address
		// end up as q=location(address) in the geo URI.
		String args = "[{\"data\": \"{\\\"location\\\": \\\"52.37,4.89\\\", \\\"address\\\": \\\"Dam 1\\\"}\"}]";
		assertTrue(AppStart.plugin(main, "GoogleMaps").execute("showOnMap", args, results));
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " geo:0,0?q=52.37,4.89(Dam 1) com.google.android.apps.maps", map.getAction() + " " + map.getData() + " " + map.getPackage());
	}

	@Test
	public void shareWithOptionsOpensTheChooserAndAnswersFromItsResult() throws Exception
	{
		while (shadowOf(main).getNextStartedActivityForResult() != null)
		{
			// drops the start of MainActivity itself, which the list also holds
		}
		AppStart.plugin(main, "Sharing").execute("shareWithOptions", "[{\"message\": \"Hi\", \"subject\": \"Hello\", \"url\": \"x.io\", \"chooserTitle\": \"Share via\"}]", results);
		ShadowActivity.IntentForResult chooser = null;
		// The chooser starts only after the main looper runs, so each round idles it and then
		// sleeps 10 ms, for up to 500 rounds, about five seconds. If no chooser comes, chooser
		// stays null and the next line fails.
		for (int i = 0; chooser == null && i < 500; i++, Thread.sleep(10))
		{
			shadowOf(Looper.getMainLooper()).idle();
			chooser = shadowOf(main).getNextStartedActivityForResult();
		}
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Share via Hi x.io Hello", chooser.intent.getStringExtra(Intent.EXTRA_TITLE) + " " + send.getStringExtra(Intent.EXTRA_TEXT) + " " + send.getStringExtra(Intent.EXTRA_SUBJECT));
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		// The single answer comes from the chooser's result, not from execute.
		assertEquals("[1 {\"completed\":true}]", results.messages().toString());
	}

	@Test
	public void aMalformedMapArgumentAndAnUnknownSharingActionGiveTheirErrorTexts() throws Exception
	{
		assertFalse(AppStart.plugin(main, "GoogleMaps").execute("showOnMap", "[{\"data\": \"Dam 1\"}]", results));
		assertFalse(AppStart.plugin(main, "Sharing").execute("share", "[]", results));
		assertEquals("[9 \"Some error occurred while trying to open google maps\", 9 \"Sharing.share is not a supported function. Did you mean 'share'?\"]", results.messages().toString());
	}
}
