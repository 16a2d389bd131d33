/*
 * Starts the app from its splash screen under Robolectric. With no update, MainActivity loads the
 * local web app with screen capture blocked. With an update available, the splash starts the
 * update flow and opens no activity.
 */
package com.zalrinix.digx.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void splashOpensMainWhichLoadsTheWebAppWithCaptureBlocked() throws Exception
	{
		MainActivity main = AppStart.start();
		assertEquals("loaded: https://localhost/index.html", AppStart.await(main, 5));
		// FLAG_SECURE is the window flag that blocks screenshots and screen recording.
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
	}

	@Test
	public void anAvailableUpdateStartsTheUpdateFlowInsteadOfMain()
	{
		// 2 is Play Core's UPDATE_AVAILABLE. The field is static, so finally restores 1,
		// UPDATE_NOT_AVAILABLE, for the tests that run after this one.
		AppUpdateManagerFactory.updateAvailability = 2;
		try
		{
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertNull(shadowOf(splash).getNextStartedActivity());
			assertTrue(splash.appUpdateManager.flowStarted);
		}
		finally
		{
			AppUpdateManagerFactory.updateAvailability = 1;
		}
	}
}
