/*
 * Exercises three app parts directly. FingerprintHandler shows feedback text and enforces the
 * attempt limit. WebViewDialogFragment loads its URL and closes on its button. ListenerRegistry
 * passes one event to every registered EventListener. The fingerprint test reads FingerprintAuth's
 * static maxAttempts and tooManyAttempts.
 */
package com.zalrinix.digx.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.events.EventListener;
import app.events.ListenerRegistry;
import app.fingerprint.FingerprintHandler;
import app.ui.webview.WebViewDialogFragment;

import com.zalrinix.digx.mobile.android.plugins.fingerprintauth.FingerprintAuth;

import common.events.Event;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's pieces that no code of the tree calls yet. */
@RunWith(RobolectricTestRunner.class)
public class AppPiecesTest
{
	@Test
	public void fingerprintFailuresUpToMaxAttemptsEndInMaxAttemptsExceeded()
	{
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout views = new LinearLayout(context);
		ImageView icon = new ImageView(context);
		TextView status = new TextView(context);
		views.addView(icon);
		views.addView(status);
		context.setContentView(views);
		List<CharSequence> errors = new ArrayList<>();
		// The handler is made from the activity and the system FingerprintManager. The listener
		// only records errors, since no success is simulated.
		FingerprintHandler handler = new FingerprintHandler.Factory(context, context.getSystemService(FingerprintManager.class)).create(icon, status, new FingerprintHandler.ResultListener()
		{
			public void onSuccess(FingerprintManager.AuthenticationResult result)
			{
			}

			public void onError(CharSequence error)
			{
				errors.add(error);
			}
		});
		handler.onAuthenticationFailed();
		// After one failure the status shows the retry message. Once 1.6 s of looper time has
		// passed it is back to "Touch sensor", so the reset is posted with a delay of at most
		// that.
		assertEquals("Fingerprint not recognized. Try again.", status.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals("Touch sensor", status.getText().toString());
		// The loop starts at 1 because one failure already happened, which brings the total to
		// maxAttempts. For example, a limit of 5 means 1 earlier failure plus 4 in the loop.
		for (int i = 1; i < FingerprintAuth.maxAttempts; i++)
		{
			handler.onAuthenticationFailed();
		}
		assertEquals("Too many attempts. Try again later.", status.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		// MAX_ATTEMPTS_EXCEEDED reaches the listener only after the delay, and the static
		// tooManyAttempts flag is set.
		assertEquals("[MAX_ATTEMPTS_EXCEEDED]", errors.toString());
		assertTrue(FingerprintAuth.tooManyAttempts);
	}

	@Test
	public void webViewDialogLoadsItsUrlAndClosesOnTheButton()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebViewDialogFragment fragment = new WebViewDialogFragment();
		fragment.setUrl("http://localhost/terms.html");
		fragment.show(main.getFragmentManager(), "web");
		// executePendingTransactions makes show() take effect now, so the fragment's webView and
		// dialog exist for the checks.
		main.getFragmentManager().executePendingTransactions();
		assertEquals("http://localhost/terms.html", shadowOf(fragment.webView).getLastLoadedUrl());
		fragment.dialog.findViewById(R.id.bt_close).performClick();
		assertFalse(fragment.dialog.isShowing());
	}

	@Test
	public void everyListenerHearsAnEventAndAnyTrueAnswerCounts()
	{
		// Each EventListener registers itself on construction, because the anonymous instances
		// below are never stored anywhere else. The static list is cleared first so only this
		// test's two are counted.
		ListenerRegistry.listeners.clear();
		List<Event> heard = new ArrayList<>();
		for (boolean answer : new boolean[]{true, false})
		{
			new EventListener()
			{
				public boolean onEvent(Event event)
				{
					heard.add(event);
					return answer;
				}
			};
		}
		Event event = new Event();
		// notifyListeners returns true because one listener answered true. Both listeners were
		// called, so the false answer did not stop delivery.
		assertTrue(ListenerRegistry.notifyListeners(event));
		assertEquals(2, heard.size());
	}
}
