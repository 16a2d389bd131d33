/*
 * Exercises the library's server side under Robolectric. It covers routing answers from
 * VTrackWebService to VTrackResponseHandler, the queued request table in DatabaseHandler, the
 * crash reporter's log, HTTPS posting and reading, hostname checks against pinned hosts, the
 * network settings VGuardImpl passes on, the location fence, and asset copying. Shared state lives
 * in static fields of SdkState, so fresh() gives each test a new database and context. Tests that
 * change static settings restore them in finally blocks. An expected
 * ArrayIndexOutOfBoundsException marks the point where a call stops.
 */
package com.caldefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.cache.HttpRequest;
import com.caldefen.android.internal.vguard.cache.ProcessHttpRequestIntentService;
import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.vguard.OTAUpdateCheck;

import java.io.File;
import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library's server exchanges, queued requests, crash capture, location fence and local files. */
@RunWith(RobolectricTestRunner.class)
public class ServerExchangeTest
{
	Application app = RuntimeEnvironment.getApplication();
	List<String> answers = new ArrayList<>();

	/**
	 * Records each callback as its kind followed by the data, so the routing and order of answers
	 * can be compared as plain strings.
	 */
	VTrackResponseHandler handler = new VTrackResponseHandler()
	{
		public void onThreatReportResponse(String data)
		{
			answers.add("threat " + data);
		}

		public void onFirmwareResponse(String data)
		{
			answers.add("firmware " + data);
		}

		public void onSignatureResponse(String data)
		{
			answers.add("signature " + data);
		}

		public void onStacktraceResponse(String data)
		{
			answers.add("stacktrace " + data);
		}

		public void onApplicationResponse(String data)
		{
			answers.add("application " + data);
		}

		public void onProfileResponse(String data)
		{
			answers.add("profile " + data);
		}
	};

	@Before
	public void fresh()
	{
		// A new DatabaseHandler per test keeps requests and log rows from one test out of the
		// next, and the poll counter starts at zero.
		SdkState.database = new DatabaseHandler(app);
		SdkState.setContext(app);
		SdkState.pollCount = 0;
	}

	List<String> log()
	{
		List<String> rows = new ArrayList<>();
		// Reads the message column of the logs table in row order. This is what CrashReporter and
		// the request service are checked against.
		Cursor cursor = SdkState.database.getReadableDatabase().rawQuery("SELECT message FROM logs", null);
		while (cursor.moveToNext())
		{
			rows.add(cursor.getString(0));
		}
		cursor.close();
		return rows;
	}

	@Test
	public void anOtaAnswerReachesTheHandlerOfItsFile()
	{
		VTrackWebService.dispatchResponse(new VTrackWebService(), OTAUpdateCheck.FIRMWARE, handler, "f");
		VTrackWebService.dispatchResponse(new VTrackWebService(), OTAUpdateCheck.SIGNATURE, handler, "s");
		// A null answer is passed to onProfileResponse unchanged and is recorded as "profile
		// null".
		VTrackWebService.dispatchResponse(new VTrackWebService(), OTAUpdateCheck.PROFILE, handler, null);
		// Each OTAUpdateCheck value reaches its own callback, in call order.
		assertEquals(List.of("firmware f", "signature s", "profile null"), answers);
	}

	@Test
	public void aQueuedRequestLeavesTheQueueOnlyWithTheAnswerOfItsExchange()
	{
		DatabaseHandler database = SdkState.database;
		HttpRequest report = new HttpRequest("/report", "{\"a\":1}", HttpRequest.HttpMethod.POST.getIndex());
		HttpRequest app = new HttpRequest("/app", "{}", HttpRequest.HttpMethod.POST.getIndex());
		database.addHttpRequest(report);
		database.addHttpRequest(app);
		ThreatReportResponseHandler reportHandler = new ThreatReportResponseHandler(null, database, report);
		// An answer of another kind (application) given to the report handler leaves both rows
		// queued.
		reportHandler.onApplicationResponse("ok");
		assertEquals(2, database.getHttpRequests().size());
		reportHandler.onThreatReportResponse("ok");
		// A stacktrace answer given to the application handler also removes nothing. Only the
		// threat-report answer has removed a row, so /app is left with its url and body as stored.
		new ApplicationResponseHandler(null, database, app).onStacktraceResponse("ok");
		List<HttpRequest> left = database.getHttpRequests();
		assertEquals(1, left.size());
		assertEquals("/app", left.get(0).url);
		assertEquals("{}", left.get(0).body);
		// The application answer given to the application handler removes the last row, leaving
		// the queue empty.
		new ApplicationResponseHandler(null, database, app).onApplicationResponse("ok");
		assertTrue(database.getHttpRequests().isEmpty());
	}

	@Test
	public void theQueueStaysWhenItsDrainStopsAtTheServicesEmptyTable()
	{
		SdkState.database.addHttpRequest(new HttpRequest("/report", "{}", 1));
		Robolectric.buildService(ProcessHttpRequestIntentService.class).create().get().processQueue();
		assertEquals(1, SdkState.database.getHttpRequests().size());
		// The exception is logged with its class name first, and the request stays queued for a
		// later drain.
		assertTrue(log().toString(), log().get(0).startsWith("java.lang.ArrayIndexOutOfBoundsException"));
	}

	@Test
	public void aCrashOfAnUploadThreadIsLogged() throws Exception
	{
		Thread thread = new Thread(() ->
		{
			throw new IllegalStateException("boom");
		});
		// CrashReporter becomes the thread's uncaught-exception handler, and join makes sure it
		// has run before the log is read.
		thread.setUncaughtExceptionHandler(new CrashReporter(new VTrackWebService(), app));
		thread.start();
		thread.join();
		// Only the exception's message is stored, as one row.
		assertEquals(List.of("boom"), log());
	}

	@Test
	public void aPostStopsAtTheConnectionsEmptyTableBeforeTheServer() throws Exception
	{
		HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
		try (MockWebServer server = new MockWebServer())
		{
			// The server speaks HTTPS with a certificate issued for localhost. The false flag
			// means it does not act as a tunnelling proxy.
			server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
			server.enqueue(new MockResponse().setBody("{}"));
			server.start();
			SdkState.hashSeed = server.url("/").toString();
			try
			{
				new TiRequestTask(new VTrackWebService(), "{}", app, null).run();
				fail();
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				// The top stack frame must be in SecureHttpUrlConnection and the server must have
				// seen no request, so the failure happens before any request reaches the server.
				assertTrue(e.getStackTrace()[0].getClassName().endsWith("SecureHttpUrlConnection"));
			}
			assertEquals(0, server.getRequestCount());
		}
	}

	@Test
	public void anErrorAnswerWithoutABodyKeepsItsCode() throws Exception
	{
		HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
		try (MockWebServer server = new MockWebServer())
		{
			server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
			server.enqueue(new MockResponse().setResponseCode(404));
			server.start();
			HttpsURLConnection connection = (HttpsURLConnection) server.url("/").url().openConnection();
			// The client trusts only the held certificate, so the handshake with the mock server
			// succeeds without the platform's trust store.
			connection.setSSLSocketFactory(new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
			// A 404 with no body still yields its status code and an empty byte array, not null.
			Response answer = HttpHelper.readResponse(connection.getResponseCode(), connection, null);
			assertEquals(404, answer.responseCode);
			assertEquals(0, answer.response.length);
		}
	}

	@Test
	public void aListedHostIsVerifiedAgainstTheSessionsCertificate()
	{
		X509Certificate other = new HeldCertificate.Builder().addSubjectAlternativeName("other.example").build().certificate();
		// The session is a dynamic proxy. Its getPeerCertificates returns only a certificate
		// issued for other.example, and every other method returns null.
		SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SSLSession.class },
				(proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new Certificate[] { other } : null);
		Hashtable<String, List<String>> cache = new Hashtable<>();
		// Listing localhost in SdkState.cache, even with an empty list, makes the verifier check
		// the host against the session's certificate. A certificate for other.example does not
		// match localhost, so verify returns false.
		cache.put("localhost", new ArrayList<>());
		SdkState.cache = cache;
		try
		{
			assertFalse(new PinnedHostnameVerifier().verify("localhost", session));
		}
		finally
		{
			// The cache is static, so it is cleared even when the assertion fails.
			SdkState.cache = null;
		}
	}

	@Test
	public void theBuildersNetworkSettingsReachTheServiceAndThePinning()
	{
		VGuardImpl vGuard = new VGuardImpl(app, false);
		boolean reportOnly = PinningTrustManager.reportOnly;
		try
		{
			PinningTrustManager.reportOnly = false;
			// allowsArbitraryNetworking(true) must turn on PinningTrustManager.reportOnly. The old
			// value is restored afterwards because the field is static.
			vGuard.allowsArbitraryNetworking(true);
			assertTrue(PinningTrustManager.reportOnly);
		}
		finally
		{
			PinningTrustManager.reportOnly = reportOnly;
		}
		// Each call is expected to throw after the retry time has been stored. The value 5 is kept
		// as given, while -1 is expected to leave maxRetriesTime at 2.
		for (int retry : new int[] { 5, -1 })
		{
			try
			{
				vGuard.setMaximumNetworkRetryTime(retry);
				fail();
			}
			catch (ArrayIndexOutOfBoundsException stop)
			{
				// the log text in VTrackWebService's empty table, after the retry time is kept
			}
			assertEquals(retry < 0 ? 2 : 5, VTrackWebService.maxRetriesTime);
		}
	}

	/**
	 * The fence is centred at latitude 1.0, longitude 103.0, with the caller's radius.
	 */
	LocationFence fence(double radius)
	{
		LocationFence.LocationFenceBuilder builder = new LocationFence.LocationFenceBuilder(app);
		builder.latitude = 1.0;
		builder.longitude = 103.0;
		builder.radius = radius;
		return new LocationFence(builder);
	}

	@Test
	public void aFreshFixInsideTheFenceKeepsItInRangeAndOneOutsideQueuesTheDialog()
	{
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
		{
			shadowOf(manager).setProviderEnabled(provider, true);
			Location fix = new Location(provider);
			// Both providers report a fix 0.0005 degrees of latitude north of the centre. That is
			// about 56 metres (0.0005 × about 111,000 m per degree), stamped with the current time
			// so it counts as fresh. The test expects this fix inside the radius 100 fence and
			// outside the radius 10 one.
			fix.setLatitude(1.0005);
			fix.setLongitude(103.0);
			fix.setTime(System.currentTimeMillis());
			shadowOf(manager).setLastKnownLocation(provider, fix);
		}
		List<Object> results = new ArrayList<>();
		// The dialog queue is static, so its size is taken first and compared as a difference.
		int queued = DialogQueue.getPendingDialogs().size();
		LocationFence near = fence(100);
		LocationFence.requestLocation(near, (threats, error) -> results.add(threats));
		assertTrue(LocationFence.isInRange(near));
		LocationFence far = fence(10);
		LocationFence.requestLocation(far, (threats, error) -> results.add(threats));
		assertFalse(LocationFence.isInRange(far));
		// Neither callback has run yet. Only after the main looper is idled is exactly one more
		// dialog pending, from the out-of-range fence.
		assertTrue(results.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(queued + 1, DialogQueue.getPendingDialogs().size());
	}

	@Test
	public void aMissingLocalFileIsCopiedFromTheAppsAssets() throws Exception
	{
		List<FileTaskResult> results = new ArrayList<>();
		// Only the www directory exists, so index.html is missing from the files directory until
		// checkFile copies it from the assets.
		new File(app.getFilesDir(), "www").mkdirs();
		NetworkMonitor.checkFile(new NetworkMonitor(app), "www/index.html", results::add);
		// Polls for up to five seconds, idling the main looper every 20 ms so a result posted to
		// it can be delivered.
		for (long end = System.currentTimeMillis() + 5000; results.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20))
		{
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, results.size());
		assertEquals(null, results.get(0).error);
		assertEquals("www/index.html", results.get(0).files.get(0).name);
		// The reported data length equals the size of the file now on disk, so the bytes handed
		// back are those of the copied file.
		assertEquals(new File(app.getFilesDir(), "www/index.html").length(), results.get(0).files.get(0).data.length);
	}
}
