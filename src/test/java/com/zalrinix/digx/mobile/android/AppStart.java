package com.zalrinix.digx.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.security.keystore.AndroidKeyStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.client.shell.mobile.core.util.AppConfig;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start command (see README): starts SplashActivity as the launcher does, follows it to
 * MainActivity and prints what the app shows. -Dsettings="Name=value;..." saves settings first;
 * -Dservice=NAME -Daction=ACTION -Dargs='[...]' then runs a plugin action as the web app does and
 * prints what reaches its callback. -Dwatches="id=capability,...;id2" first connects watches (see watch()).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void run() throws Exception
	{
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.SETTINGS, 0).edit();
		for (String pair : System.getProperty("settings", "").split(";"))
		{
			if (pair.contains("="))
			{
				editor.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		editor.commit();
		MainActivity main = start();
		System.out.println(await(main, 20));
		List<String> received = new ArrayList<>();
		for (String watch : System.getProperty("watches", "").split(";"))
		{
			if (!watch.isEmpty())
			{
				watch(watch.split("=")[0], received, watch.contains("=") ? watch.substring(watch.indexOf('=') + 1).split(",") : new String[0]);
			}
		}
		if (System.getProperty("service") != null)
		{
			Results results = new Results(main);
			boolean handled = plugin(main, System.getProperty("service")).execute(System.getProperty("action"), System.getProperty("args", "[]"), results);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			System.out.println("handled: " + handled + " " + results.messages() + (received.isEmpty() ? "" : "\nwatches received: " + received));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing())
			{
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			}
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			if (item.type >= android.util.Log.INFO)
			{
				System.out.println("log: " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
			}
		}
	}

	/** Installs the device's keystore, starts SplashActivity, lets its 3 s pass and starts the activity it opens. */
	public static MainActivity start()
	{
		AndroidKeyStore.install();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("activity: " + splash.getLocalClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("activity: " + main.getLocalClassName());
		loaded(main);
		return main;
	}

	/** Idles the main looper until a page loads or a dialog shows, then says which. */
	public static String await(MainActivity main, int seconds) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + seconds * 1000L; ; Thread.sleep(50))
		{
			shadowOf(Looper.getMainLooper()).idle();
			String url = loaded(main);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			String shown = url != null ? "loaded: " + url
					: dialog != null && dialog.isShowing() ? "dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
					: System.currentTimeMillis() > end ? "nothing shown" : null;
			if (shown != null)
			{
				return ShadowToast.getTextOfLatestToast() == null ? shown : shown + "\ntoast: " + ShadowToast.getTextOfLatestToast();
			}
		}
	}

	/** Connects a watch whose app keeps what it receives ("path: text") and answers the details request with its id. */
	public static Node watch(String id, List<String> received, String... capabilities)
	{
		Node watch = Wearable.connect(id, capabilities);
		watch.app = event -> {
			received.add(event.getPath() + ": " + new String(event.getData()));
			if ("Send wear details".equals(new String(event.getData())))
			{
				watch.send("/sendWearDetailsToPhone", ("{\"watch\":\"" + id + "\"}").getBytes());
			}
		};
		return watch;
	}

	/** The URL the web view loaded, if any; like a device's, the web view then reports the page started and finished (no load timeout). */
	public static String loaded(MainActivity main)
	{
		WebView web = webView(main.getWindow().getDecorView());
		String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
		if (url != null)
		{
			shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
			shadowOf(web).getWebViewClient().onPageFinished(web, url);
		}
		return url;
	}

	public static WebView webView(View view)
	{
		if (view instanceof WebView)
		{
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** The plugin that Cordova created for a service name of config.xml, as the web app reaches it. */
	public static CordovaPlugin plugin(MainActivity main, String service) throws Exception
	{
		Field appView = CordovaActivity.class.getDeclaredField("appView");
		appView.setAccessible(true);
		return ((CordovaWebView) appView.get(main)).getPluginManager().getPlugin(service);
	}

	/** A plugin callback that keeps every result that reaches it. */
	public static class Results extends CallbackContext
	{
		public final List<PluginResult> results = new ArrayList<>();

		public Results(MainActivity main) throws Exception
		{
			super("test", plugin(main, "CoreAndroid").webView);
		}

		@Override
		public void sendPluginResult(PluginResult result)
		{
			results.add(result);
		}

		/** Each result as status and JSON-encoded message. */
		public List<String> messages()
		{
			List<String> all = new ArrayList<>();
			for (PluginResult result : results)
			{
				all.add(result.getStatus() + " " + result.getMessage());
			}
			return all;
		}
	}
}
