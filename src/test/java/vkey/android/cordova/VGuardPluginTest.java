/*
 * Exercises the VGuardPlugin actions in a started app, with the library's static singletons
 * cleared before each test. run collects the answers after idling the main looper, so answers
 * posted there arrive, and joins them with |. An action that answers nothing gives an empty
 * string. The tests cover the alert, the log e-mail, setup, the actions that need a started
 * engine, and the mTLS argument checks.
 */
package vkey.android.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.secure.preference.SecurePreferences;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.zalrinix.digx.mobile.android.AppStart;
import com.zalrinix.digx.mobile.android.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.apache.cordova.CordovaPlugin;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import vkey.android.cordova.preference.PreferencePlugin;
import vkey.android.vos.VosWrapper;

@RunWith(RobolectricTestRunner.class)
public class VGuardPluginTest
{
	MainActivity main;
	CordovaPlugin plugin;

	@Before
	public void start() throws Exception
	{
		// the helpers are process-wide singletons that keep the first plugin, activity and engine
		VGuardSetupPlugin.sInstance = null;
		PreferencePlugin.sInstance = null;
		SecureHTTPConnectionPlugin.sInstance = null;
		SecurePreferences.instance = null;
		LocalBroadcastManager.instance = null;
		VosWrapper.instance = null;
		main = AppStart.start();
		plugin = AppStart.plugin(main, "VGuardPlugin");
	}

	String run(String action, String args) throws Exception
	{
		AppStart.Results results = new AppStart.Results(main);
		plugin.execute(action, args, results);
		shadowOf(Looper.getMainLooper()).idle();
		return String.join("|", results.messages());
	}

	@Test
	public void alertAnswersOkWhenItsButtonIsPressed() throws Exception
	{
		AppStart.Results results = new AppStart.Results(main);
		// like Cordova's bridge, execute runs on a thread of its own
		Thread bridge = new Thread(() -> ((VGuardPlugin) plugin).execute("act_alert_test", "[\"Title\",\"Message\",\"Close\"]", results));
		bridge.start();
		bridge.join();
		// The dialog appears only after the main looper runs, and no answer is sent until its
		// button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle());
		assertFalse(shadowOf(dialog).isCancelable());
		assertTrue(results.messages().isEmpty());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing the neutral button answers success with 0.
		assertEquals("[1 0]", results.messages().toString());
	}

	@Test
	public void sendEmailAttachesTheZippedLogDatabaseThroughTheFileProvider() throws Exception
	{
		// One log row gives the database something to zip.
		new DatabaseHandler(main).addLog("scan", "event", true);
		run("act_send_email", "[\"ops@localhost\"]");
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("[ops@localhost]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.zalrinix.digx.mobile.android.provider", attachment.getAuthority());
		assertEquals("VGuard_Troubleshooting_Logs.zip", attachment.getLastPathSegment());
		// The zip is written under the app's external files directory, and its first entry is
		// named vguard.
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(main.getExternalFilesDir(null), "VGuard_Troubleshooting_Logs.zip"))))
		{
			assertEquals("vguard", zip.getNextEntry().getName());
		}
		// Sending the mail also finishes the activity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void setupRegistersItsReceiverAndReportsWhereTheLibraryStops() throws Exception
	{
		// Setup ends in this error answer, but by then the receiver is registered with
		// LocalBroadcastManager under the setup plugin's broadcastRvcr.
		assertEquals("9 {\"action\":\"cb_vguard_error\",\"values\":\"A serious exception has occurred in V-Guard: (Index 4 out of bounds for length 0)\"}", run("act_setup_vguard", "[]"));
		assertTrue(LocalBroadcastManager.getInstance(main).receivers.containsKey(VGuardSetupPlugin.sInstance.broadcastRvcr));
	}

	@Test
	public void lifecycleAndPreferenceActionsWaitForTheEngine() throws Exception
	{
		run("act_setup_vguard", "[]");
		String notStarted = "9 {\"action\":\"cb_vguard_error\",\"values\":\"vguard is not started..\"}";
		assertEquals(notStarted, run("act_vguard_pause", "[]"));
		assertEquals(notStarted, run("act_vguard_resume", "[]"));
		// After the failed setup, pause and resume answer the not-started error and destroy
		// answers nothing. The five preference actions answer the same text without the action
		// wrapper.
		assertEquals("", run("act_vguard_destroy", "[]"));
		for (String action : new String[] {"act_sp_put", "act_sp_get", "act_sp_remove", "act_sp_contains_key", "act_sp_clear"})
		{
			// The action is the assertion message, so a failure names it.
			assertEquals(action, "9 \"vguard is not started..\"", run(action, "[\"key\",\"value\"]"));
		}
	}

	@Test
	public void mtlsArgumentChecksAnswerInvalidParams() throws Exception
	{
		// Each call spoils one argument and gets -1001: no arguments, an empty first argument, a
		// last argument "30s" that is no number, a post with the text null where the last post has
		// token, and a post with five arguments instead of six.
		String invalid = "9 \"-1001\"";
		assertEquals(invalid, run("act_mtls_get", "[]"));
		assertEquals(invalid, run("act_mtls_get", "[\"\",\"/api\",\"\",\"3000\"]"));
		assertEquals(invalid, run("act_mtls_get", "[\"https://localhost\",\"/api\",\"\",\"30s\"]"));
		assertEquals(invalid, run("act_mtls_post", "[\"https://localhost\",\"/api\",\"{}\",\"null\",\"\",\"3000\"]"));
		assertEquals(invalid, run("act_mtls_post", "[\"https://localhost\",\"/api\",\"{}\",\"token\",\"\"]"));
	}

	@Test
	public void anMtlsCallThatThrowsAnswersWithTheError() throws Exception
	{
		AppStart.Results results = new AppStart.Results(main);
		plugin.execute("act_mtls_get", "[\"https://localhost\",\"/api\",\"\",\"3000\"]", results);
		// This answer arrives later without the main looper being idled, so the test polls every
		// 50 ms for up to 100 rounds, about five seconds.
		for (int i = 0; i < 100 && results.results.isEmpty(); i++)
		{
			Thread.sleep(50);
		}
		assertEquals("[9 \"Index 15 out of bounds for length 0\"]", results.messages().toString());
	}
}
