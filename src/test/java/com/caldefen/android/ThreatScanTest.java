/*
 * Tests the detectors that VGuardImpl starts and the scanners behind a threat scan under
 * Robolectric. fresh() resets the LocalBroadcastManager, AccessibilityServiceChecker and
 * DisplayMonitor singletons, the database and the profile JSON. It then registers one receiver for
 * the screen-sharing, sideloaded-accessibility and overlay actions, so each test sees only the
 * broadcasts it causes. Results are checked through those broadcasts, through the services
 * Robolectric records as started and stopped, and through the lists the scanners return. Several
 * calls are expected to end with ArrayIndexOutOfBoundsException where a scan stops.
 */
package com.caldefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.secure.overlay.OverlayService;
import com.caldefen.android.vguard.ActivityLifecycleHook;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.VGuardBroadcastReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;

/** The threat scan and the detectors VGuardImpl starts. */
@RunWith(RobolectricTestRunner.class)
public class ThreatScanTest
{
	Application app = RuntimeEnvironment.getApplication();
	List<Intent> received = new ArrayList<>();

	@Before
	public void fresh()
	{
		// Nulling the singletons forces new instances bound to this test's application, with no
		// receivers or state left over from another test.
		LocalBroadcastManager.instance = null;
		AccessibilityServiceChecker.instance = null;
		DisplayMonitor.instance = null;
		SdkState.database = new DatabaseHandler(app);
		SdkState.responseJson = null;
		BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				received.add(intent);
			}
		};
		for (String action : new String[]{VGuardBroadcastReceiver.VGUARD_SCREEN_SHARING_DETECTED, VGuardBroadcastReceiver.VGUARD_SIDELOADED_APP_WITH_ACCESSIBILITY_PERMISSION_DETECTED, VGuardBroadcastReceiver.VGUARD_OVERLAY_DETECTED})
		{
			// One receiver is registered with three filters. LocalBroadcastManager delivers each
			// matching intent to it once, so received holds one entry per broadcast.
			LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
		}
	}

	/**
	 * Builds an accessibility service entry for packageName with the given ApplicationInfo flags
	 * and installs a matching package, so the package manager and the accessibility entry agree.
	 * Flags 0 gives a non-system app, and FLAG_SYSTEM gives a system one.
	 */
	AccessibilityServiceInfo service(String packageName, int flags)
	{
		ResolveInfo resolve = new ResolveInfo();
		resolve.serviceInfo = new ServiceInfo();
		resolve.serviceInfo.packageName = packageName;
		resolve.serviceInfo.name = packageName + ".Reader";
		resolve.serviceInfo.applicationInfo = new ApplicationInfo();
		resolve.serviceInfo.applicationInfo.flags = flags;
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.setResolveInfo(resolve);
		PackageInfo installed = new PackageInfo();
		installed.packageName = packageName;
		installed.applicationInfo = resolve.serviceInfo.applicationInfo;
		shadowOf(app.getPackageManager()).installPackage(installed);
		return info;
	}

	@Test
	public void resumeStartsTheScreenSharingAccessibilityAndOverlayDetectors()
	{
		shadowOf(app.getSystemService(AccessibilityManager.class)).setInstalledAccessibilityServiceList(List.of(service("com.side.loaded", 0)));
		int shared = ShadowDisplayManager.addDisplay("w400dp-h600dp", 5); // a virtual display (Display.TYPE_VIRTUAL)
		// This presentation-flagged virtual display is the one expected among the screen-sharing
		// display names.
		shadowOf(app.getSystemService(DisplayManager.class).getDisplay(shared)).setFlags(Display.FLAG_PRESENTATION);
		VGuardImpl vGuard = new VGuardImpl(app, false);
		vGuard.onResume(new ActivityLifecycleHook(vGuard), Robolectric.buildActivity(Activity.class).get());
		// Broadcasts are queued for the main looper, so it is idled before counting. Screen
		// sharing arrives first with one display name, then the accessibility result naming the
		// non-system package.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, received.size());
		assertEquals(VGuardBroadcastReceiver.VGUARD_SCREEN_SHARING_DETECTED, received.get(0).getAction());
		assertEquals(1, received.get(0).getStringArrayListExtra(VGuardBroadcastReceiver.VGUARD_SCREEN_SHARING_DISPLAY_NAMES).size());
		assertEquals(VGuardBroadcastReceiver.VGUARD_SIDELOADED_APP_WITH_ACCESSIBILITY_PERMISSION_DETECTED, received.get(1).getAction());
		assertTrue(received.get(1).getStringExtra(VGuardBroadcastReceiver.VGUARD_SIDELOADED_RESULT).contains("com.side.loaded"));
		// Resume also starts OverlayService, and pause stops it.
		assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		vGuard.onPause(new ActivityLifecycleHook(vGuard));
		assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void theBuiltInScreenAndSystemAccessibilityServicesAreNotReported()
	{
		shadowOf(app.getSystemService(AccessibilityManager.class)).setInstalledAccessibilityServiceList(List.of(service("com.system.reader", ApplicationInfo.FLAG_SYSTEM)));
		// With only the default display and a system-flagged accessibility service, neither
		// detector broadcasts.
		DisplayMonitor.getInstance().startMonitoring(app);
		AccessibilityServiceChecker.getInstance().scan(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, received.size());
	}

	@Test
	public void theOverlayAddsItsWindowsOnlyWithTheDrawOverOtherAppsPermission()
	{
		// Without the draw-over-other-apps permission, a start leaves the overlay view unattached.
		// After the permission is granted, a second start attaches both the overlay view and the
		// bottom view.
		ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class).create().startCommand(0, 1);
		assertNull(controller.get().overlayView.getParent());
		ShadowSettings.setCanDrawOverlays(true);
		controller.startCommand(0, 2);
		assertNotNull(controller.get().overlayView.getParent());
		assertNotNull(controller.get().bottomView.getParent());
	}

	@Test
	public void theOverlayReportsATouchFromBehindAnotherWindowOnly()
	{
		ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class).create().startCommand(0, 1);
		long now = SystemClock.uptimeMillis();
		// Android reports ACTION_OUTSIDE at (0, 0) when the touch landed in another app's window.
		// So the event at (10, 10) is expected to broadcast nothing, and the event at (0, 0) one
		// overlay broadcast.
		controller.get().onTouch(null, MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, received.size());
		controller.get().onTouch(null, MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals(VGuardBroadcastReceiver.VGUARD_OVERLAY_DETECTED, received.get(0).getAction());
	}

	@Test
	public void aScanStopsAtThreatScannersEmptyTableAndItsReportAtThreatReporters()
	{
		VGuardImpl vGuard = new VGuardImpl(app, false);
		try
		{
			// requestScan and report are each expected to throw ArrayIndexOutOfBoundsException.
			// threatReporter is still set after report throws.
			vGuard.requestScan();
			fail();
		}
		catch (ArrayIndexOutOfBoundsException stop)
		{
			// ThreatScanner's constructor reads its log tag from its empty table
		}
		try
		{
			vGuard.report(new ArrayList<>(List.of(new ThreatInfo("1", "name", "info"))), "level 1");
			fail();
		}
		catch (ArrayIndexOutOfBoundsException stop)
		{
			// ThreatReporter logs the scan result from its empty table
		}
		assertNotNull(vGuard.threatReporter);
	}

	DetectionConfig config(String[] paths, String[] rootFilePaths)
	{
		DetectionConfig config = new DetectionConfig();
		config.paths = paths;
		config.rootFilePaths = rootFilePaths;
		return config;
	}

	@Test
	public void rootChecksFindTheFilesTheProfileAddsOnTheFileSystem() throws Exception
	{
		File dir = Files.createTempDirectory("root").toFile();
		File su = new File(dir, "su");
		String[] listed = {su.getPath()};
		// The listed path is checked on disk at each scan: with no file the scan finds 0 threats,
		// and after the file is created it finds 1.
		assertEquals(0, new RootPathChecker(app, config(listed, null)).scan().size());
		assertTrue(su.createNewFile());
		assertEquals(1, new RootPathChecker(app, config(listed, null)).scan().size());
		// RootDetector takes its rootFilePathList from config.rootFilePaths, and anyFileExists
		// finds the file just created.
		assertTrue(RootDetector.anyFileExists(new RootDetector(app, config(null, listed), null).rootFilePathList));
	}

	@Test
	public void rootDirectoriesCountOnlyWhenTheyHoldFiles() throws Exception
	{
		File dir = Files.createTempDirectory("magisk").toFile();
		String[] listed = {dir.getPath(), new File(dir, "missing").getPath()};
		// An empty directory and a path that does not exist both count as absent. One file inside
		// the directory makes it count.
		assertFalse(RootDetector.hasNonEmptyDirectory(listed));
		assertTrue(new File(dir, "module").createNewFile());
		assertTrue(RootDetector.hasNonEmptyDirectory(listed));
	}

	/** A document that answers every key it is asked for with one entry naming one package. */
	static class AnyKey extends JSONObject
	{
		@Override
		public String getString(String name)
		{
			// Every string lookup returns the same package name, so any field a reader asks for
			// names com.remote.a.
			return "com.remote.a";
		}

		@Override
		public JSONObject getJSONObject(String name)
		{
			return this;
		}

		@Override
		public JSONArray getJSONArray(String name)
		{
			// A one-element array holding this document, so every list read from it has exactly
			// one entry.
			return new JSONArray().put(this);
		}
	}

	@Test
	public void packageScannerReadsTheSignatureDocumentThenStopsAtTheInputMethodCheck() throws Exception
	{
		PackageScanner scanner = new PackageScanner(app, new AnyKey());
		// The single entry per list yields one trusted app, one allowed package and one preset
		// app. A plain empty JSONObject still constructs a scanner, with none of them.
		assertEquals(1, scanner.trustedApps.size());
		assertEquals(Set.of("com.remote.a"), scanner.allowedPackages);
		assertEquals("com.remote.a", ((ExtendedThreatInfo) scanner.presetApps.get(0)).packageName);
		PackageScanner unread = new PackageScanner(app, new JSONObject());
		assertEquals(0, unread.presetApps.size());
		assertEquals(0, unread.allowedPackages.size());
		try
		{
			// scan is expected to throw ArrayIndexOutOfBoundsException once it reaches the
			// input-method check.
			scanner.scan();
			fail();
		}
		catch (ArrayIndexOutOfBoundsException stop)
		{
			// the built-in source (InputMethodChecker) reads its empty table
		}
	}

	@Test
	public void profileAppsAreReportedOnlyWhenInstalledAndTheirEntryReads() throws Exception
	{
		JSONObject readable = new AnyKey();
		// There are three profile entries: one readable and installed, one installed with an empty
		// entry, and one readable but not installed. The test expects only the first to be
		// reported, with the package name read from its entry as com.remote.a.
		SdkState.responseJson = new JSONObject().put("com.profile.listed", readable).put("com.profile.unread", new JSONObject()).put("com.not.installed", readable);
		// service() is called here only to install the two packages.
		service("com.profile.listed", 0);
		service("com.profile.unread", 0);
		List threats = new CustomAppSource(app).scan();
		assertEquals(1, threats.size());
		assertEquals("com.remote.a", ((ThreatInfo) threats.get(0)).packageName);
	}
}
