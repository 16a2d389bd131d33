/*
 * Checks that VGuardPermissionManager.requestPermission starts VGuardPermissionActivity and that
 * the activity asks the system only for permissions not yet held. The outcome must reach the
 * PermissionResultCallback as a PermissionResponse, with the activity finishing afterwards. The
 * callback records each response and turns any onError into a test failure.
 */
package com.caldefen.android.support.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A permission request's round trip through VGuardPermissionActivity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest
{
	Application app = RuntimeEnvironment.getApplication();
	List<PermissionResponse> answers = new ArrayList<>();
	PermissionResultCallback callback = new PermissionResultCallback()
	{
		@Override
		public void onResult(PermissionResponse response)
		{
			answers.add(response);
		}

		@Override
		public void onError(String message)
		{
			// Throwing here makes any path that reports an error instead of a response fail the
			// test, with that error as the message.
			throw new AssertionError(message);
		}
	};

	/**
	 * The shadow application records the manager's intent instead of launching it. Building the
	 * activity from that intent gives it the extras the manager set.
	 */
	VGuardPermissionActivity ask(String... permissions)
	{
		VGuardPermissionManager.requestPermission(app, permissions, callback);
		Intent asked = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(VGuardPermissionActivity.class, asked).create().get();
	}

	@Test
	public void onlyTheMissingPermissionIsAskedAndTheDenialReachesTheCaller()
	{
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		VGuardPermissionActivity activity = ask(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		// READ_PHONE_STATE was granted beforehand, so of the two permissions only CAMERA is
		// requested.
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked);
		// The denial is delivered for exactly the requested array. After idling, one response
		// carries the same array, reports not granted, and the activity is finishing.
		activity.onRequestPermissionsResult(Const.DEFAULT_CODE, asked, new int[]{PackageManager.PERMISSION_DENIED});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, answers.size());
		assertArrayEquals(asked, answers.get(0).getPermission());
		assertFalse(answers.get(0).isGranted());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPermissionGrantedBeforeTheActivityOpensIsAnsweredAtOnce()
	{
		VGuardPermissionManager.requestPermission(app, new String[]{Manifest.permission.CAMERA}, callback);
		Intent asked = shadowOf(app).getNextStartedActivity();
		// Granting after the intent is recorded but before create() leaves nothing missing when
		// the activity opens. The granted response arrives once the main looper idles, and the
		// activity finishes.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		VGuardPermissionActivity activity = Robolectric.buildActivity(VGuardPermissionActivity.class, asked).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(answers.get(0).isGranted());
		assertTrue(activity.isFinishing());
	}
}
