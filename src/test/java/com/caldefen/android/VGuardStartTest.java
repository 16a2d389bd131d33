/*
 * Drives the library's start sequence under Robolectric: ContextInitTask or StartupTask built on a
 * PermissionResultHandler, the permission activity round trip, error delivery to the app's
 * handler, and the resume and destroy lifecycle. VGuardImpl, SdkState and LocalBroadcastManager
 * hold static state that each test reads or sets, so fresh() clears it before every test. Several
 * paths are expected to end in an ArrayIndexOutOfBoundsException. The tests catch or count it and
 * then check the state that was set up before it was thrown.
 */
package com.caldefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.caldefen.android.support.permission.PermissionResponse;
import com.caldefen.android.support.permission.VGuardPermissionActivity;
import com.caldefen.android.vguard.ActivityLifecycleHook;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.VGException;
import com.caldefen.android.vguard.VGuardFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library's start chain, from the permission round trip to the instance it makes. */
@RunWith(RobolectricTestRunner.class)
public class VGuardStartTest
{
	Application app = RuntimeEnvironment.getApplication();
	List<Exception> reported = new ArrayList<>();
	/**
	 * Every exception the library reports to the app lands in reported. The retry count of 3 is
	 * read back from networkRetry in the startup test.
	 */
	VGuardFactory.Builder builder = new VGuardFactory.Builder().setVGExceptionHandler(reported::add).setNetworkRetry(3);

	/**
	 * These statics outlive a single test. Without clearing them, an instance, callback, database
	 * or broadcast manager from an earlier test would be seen by the next one.
	 */
	@Before
	public void fresh()
	{
		VGuardImpl.instance = null;
		VGuardImpl.permissionCallback = null;
		SdkState.database = null;
		LocalBroadcastManager.instance = null;
	}

	@Test
	public void aRetriedStartAsksForThePermissionThroughItsActivityAndStopsAtTheHandlersEmptyTable()
	{
		// run() installs the handler as VGuardImpl's permission callback and starts an activity.
		// The shadow application only records that intent, so the activity is built from it on the
		// next lines.
		new ContextInitTask(new PermissionResultHandler(builder, app)).run();
		assertTrue(VGuardImpl.getPermissionCallback() instanceof PermissionResultHandler);
		Intent asked = shadowOf(app).getNextStartedActivity();
		VGuardPermissionActivity activity = Robolectric.buildActivity(VGuardPermissionActivity.class, asked).create().get();
		// Nothing is reported while the permission answer is still outstanding.
		assertTrue(reported.isEmpty());
		// The grant is delivered as the system would deliver it. Idling the main looper then runs
		// the work posted in response.
		activity.onRequestPermissionsResult(127, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Exactly one exception reaches the handler: the ArrayIndexOutOfBoundsException from
		// further along the chain. The init helper's semaphore is back at one permit afterwards,
		// so that exception does not leave it held.
		assertEquals(1, reported.size());
		assertTrue(reported.get(0) instanceof ArrayIndexOutOfBoundsException);
		assertEquals(1, VGuardImpl.getInitHelper().availablePermits());
	}

	@Test
	public void permissionAnswersGoToTheStartsCallback()
	{
		List<String> answers = new ArrayList<>();
		// The callback joins both arguments, so the expected strings show which argument each
		// adapter method fills. onResult passes the response with a null message; onError passes a
		// null response with the message.
		VGuardImpl.permissionCallback = (response, message) -> answers.add(response + " " + message);
		PermissionResponse granted = new PermissionResponse(new String[0], new int[0]);
		new PermissionCallbackAdapter().onResult(granted);
		new PermissionCallbackAdapter().onError("denied");
		assertEquals(List.of(granted + " null", "null denied"), answers);
	}

	@Test
	public void startupTaskMakesAndInitializesTheInstanceThenStopsAtItsEmptyTable() throws Exception
	{
		// The builder is placed on VGuardImpl before the task runs. The assertions below compare
		// its handler and retry count with those of the instance the task creates.
		VGuardImpl.builder = builder;
		try
		{
			new StartupTask(new PermissionResultHandler(builder, app), null, null).run();
			fail();
		}
		catch (ArrayIndexOutOfBoundsException stop)
		{
			// the preferences name of StartupTask.DATA
		}
		// Even though run() threw, the instance already has its client, handler and retry count,
		// and the permission callback has been cleared. SdkState also holds the application and a
		// database.
		VGuardImpl vGuard = VGuardImpl.getInstance();
		assertNotNull(VGuardImpl.getCelClient(vGuard));
		assertSame(builder.getVgExceptionHandler(), VGuardImpl.getExceptionHandler(vGuard));
		assertEquals(3, vGuard.networkRetry);
		assertNull(VGuardImpl.getPermissionCallback());
		assertSame(app, SdkState.getContext());
		assertNotNull(SdkState.database);
	}

	@Test
	public void anErrorReachesTheAppsHandlerOnTheMainThreadOnlyOnceOneIsSet()
	{
		VGuardImpl vGuard = new VGuardImpl(app, false);
		// This error is posted while no handler is set. After idling it is dropped, as the single
		// "kept" entry asserted below shows.
		VGuardImpl.reportError(vGuard, new VGException("lost"));
		shadowOf(Looper.getMainLooper()).idle();
		VGuardImpl.setExceptionHandler(vGuard, reported::add);
		VGuardImpl.reportError(vGuard, new VGException("kept"));
		// reportError posts to the main looper instead of calling the handler directly, so nothing
		// arrives until the looper idles.
		assertTrue(reported.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, reported.size());
		assertEquals("kept", reported.get(0).getMessage());
	}

	@Test
	public void resumeKeepsTheActivityAndDestroyClearsTheState()
	{
		VGuardImpl vGuard = new VGuardImpl(app, true);
		VGuardImpl.setInstance(vGuard);
		// Instance and context are set first because destroy() later has to clear both.
		VGuardImpl.initContext(vGuard, app);
		Activity shown = Robolectric.buildActivity(Activity.class).get();
		// onResume stores the shown activity in SdkState.listenerRef.
		vGuard.onResume(new ActivityLifecycleHook(vGuard), shown);
		assertSame(shown, SdkState.listenerRef.get());
		try
		{
			// destroy() throws, but the asserts after the catch show that the instance and the
			// listener reference were already cleared.
			vGuard.destroy();
			fail();
		}
		catch (ArrayIndexOutOfBoundsException stop)
		{
			// VosShutdownTask's empty table, after the engine stopped
		}
		assertNull(VGuardImpl.getInstance());
		assertNull(SdkState.listenerRef);
	}
}
