/*
 * Runs the app's device verification at start against a local HTTPS MockWebServer, and checks
 * whether the app ends up on the loaded web app or on an error dialog with a given message. The
 * client placed in HttpClientHolder trusts the server's certificate, so only the app's pin check
 * can refuse the server. The BaseURL setting points the app at that server. setUp and tearDown
 * reset the static pins, server and client around each test, and PinsApp lets a test swap the pin
 * list the app reads.
 */
package com.zalrinix.digx.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.client.shell.mobile.core.util.AppConfig;
import app.http.HttpClientHolder;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The verify job against a local HTTPS server whose key matches the shipped pin (tls/server.pem).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VerifyTest.PinsApp.class)
public class VerifyTest
{
	/** The app with other pins than the shipped ones, where a test sets them. */
	public static class PinsApp extends Application
	{
		static String[] pins;

		@Override
		public Resources getResources()
		{
			Resources base = super.getResources();
			// With pins null the real resources come back unchanged. Otherwise a wrapper over the
			// same assets and configuration answers the pin array from pins, so an empty or
			// malformed list can be tried.
			return pins == null ? base : new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration())
			{
				@Override
				public String[] getStringArray(int id)
				{
					return id == R.array.certificate_public_keys ? pins : super.getStringArray(id);
				}
			};
		}
	}

	MockWebServer server = new MockWebServer();
	HeldCertificate shipped;

	@Before
	public void setUp() throws Exception
	{
		// pins is static and outlives the test that set it, so it is cleared before each test.
		PinsApp.pins = null;
		// The PEM must hold both the certificate and its private key, because the server needs the
		// key to serve TLS.
		shipped = HeldCertificate.decode(new String(getClass().getResourceAsStream("/tls/server.pem").readAllBytes(), StandardCharsets.US_ASCII));
		serve(shipped);
	}

	@After
	public void tearDown() throws Exception
	{
		server.shutdown();
		// The client is static; clearing it stops the next test from inheriting a client that
		// trusts only this test's certificate.
		HttpClientHolder.client = null;
	}

	/** Serves with the given certificate, which the device trusts; the app's settings point at it. */
	void serve(HeldCertificate certificate) throws Exception
	{
		server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
		// Port 0 takes any free port, and the BaseURL setting below carries that port.
		server.start(InetAddress.getByName("localhost"), 0);
		HandshakeCertificates trusted = new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build();
		HttpClientHolder.client = new OkHttpClient.Builder().sslSocketFactory(trusted.sslSocketFactory(), trusted.trustManager()).build();
		setting("BaseURL", "https://localhost:" + server.getPort());
	}

	void setting(String name, String value)
	{
		// commit writes synchronously, so the value is in place before the app starts and reads
		// it.
		RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.SETTINGS, 0).edit().putString(name, value).commit();
	}

	String shown() throws Exception
	{
		// Only the first line of what AppStart.await reports is compared, such as the text that
		// dialog builds.
		return AppStart.await(AppStart.start(), 10).split("\n")[0];
	}

	String dialog(int message)
	{
		Context app = RuntimeEnvironment.getApplication();
		return "dialog: " + app.getString(R.string.error_title) + " / " + app.getString(message);
	}

	@Test
	public void aVerifiedDeviceStartsTheWebApp() throws Exception
	{
		server.enqueue(new MockResponse().setResponseCode(200));
		assertEquals("loaded: https://localhost/index.html", shown());
		RecordedRequest request = server.takeRequest();
		assertEquals("/digx/v1/mobileClient/verify", request.getPath());
		assertTrue(request.getBody().readUtf8().contains("\"secureDeviceId\""));
	}

	@Test
	public void withOamTheSameJsonAlsoGoesToTheOamUrl() throws Exception
	{
		setting("AuthType", "OAM");
		setting("OamURL", "https://localhost:" + server.getPort() + "/oam/verify");
		server.enqueue(new MockResponse().setResponseCode(200));
		server.enqueue(new MockResponse().setResponseCode(200));
		assertEquals("loaded: https://localhost/index.html", shown());
		RecordedRequest one = server.takeRequest(5, TimeUnit.SECONDS), two = server.takeRequest(5, TimeUnit.SECONDS);
		// The two requests may reach the server in either order, so the paths are compared as
		// sets.
		assertEquals(java.util.Set.of("/digx/v1/mobileClient/verify", "/oam/verify"), java.util.Set.of(one.getPath(), two.getPath()));
		assertEquals(one.getBody().readUtf8(), two.getBody().readUtf8());
	}

	@Test
	public void eachFailureShowsItsOwnDialog() throws Exception
	{
		server.enqueue(new MockResponse().setResponseCode(500));
		assertEquals(dialog(R.string.error_msg), shown());
	}

	@Test
	public void aSlowServerShowsTheServerError() throws Exception
	{
		// newBuilder keeps the trust settings from serve. The one-second read timeout runs out
		// before the three-second header delay ends.
		HttpClientHolder.client = HttpClientHolder.client.newBuilder().readTimeout(1, TimeUnit.SECONDS).build();
		server.enqueue(new MockResponse().setResponseCode(200).setHeadersDelay(3, TimeUnit.SECONDS));
		assertEquals(dialog(R.string.server_error_msg), shown());
	}

	@Test
	public void aServerKeyThatMatchesNoPinFailsTheSslCheck() throws Exception
	{
		// A shut-down MockWebServer cannot be started again, so a new one serves a fresh localhost
		// certificate. The client trusts that certificate, so only the pin check can fail the
		// call. tearDown then shuts down this new server.
		server.shutdown();
		server = new MockWebServer();
		serve(new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build());
		server.enqueue(new MockResponse().setResponseCode(200));
		assertEquals(dialog(R.string.ssl_failed_error_msg), shown());
	}

	@Test
	public void aConnectTimeoutThatIsNoNumberKeepsThePins() throws Exception
	{
		// This value is not a number. The pin failure that still follows shows that such a value
		// leaves the pin check in force.
		setting("ConnectTimeout", "30 s");
		aServerKeyThatMatchesNoPinFailsTheSslCheck();
	}

	@Test
	public void missingOrMalformedPinsStopBeforeAnyRequest() throws Exception
	{
		PinsApp.pins = new String[0];
		assertEquals(dialog(R.string.certificate_missing_error), shown());
		// Clears Robolectric's record of the dialog from the first start before the app is started
		// a second time.
		ShadowAlertDialog.reset();
		PinsApp.pins = new String[] {"md5/AAAA"};
		assertEquals(dialog(R.string.ssl_pin_error_msg), shown());
		// Neither the empty nor the malformed pin list lets the app send a request.
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void theOfflineDialogShowsWithoutNetworkAndGoesWhenItIsBack() throws Exception
	{
		setting("BaseURL", "http://localhost:8080");
		MainActivity main = AppStart.start();
		AppStart.await(main, 5);
		ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the NO_INTERNET_ACTION broadcast brings up the offline dialog.
		// Once a connected Wi-Fi network is set, the connectivity broadcast makes the dialog go
		// away.
		shadowOf(manager).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent("NO_INTERNET_ACTION"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.alertDialog.isShowing());
		assertEquals(main.getString(R.string.offline_msg), shadowOf(main.alertDialog).getMessage());
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.alertDialog.isShowing());
	}
}
