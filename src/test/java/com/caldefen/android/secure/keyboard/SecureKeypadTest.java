/*
 * Builds a VKSecureEditText with randomized=true inside a real activity and checks its
 * cursor-aware text insertion. It then runs three keypad paths, each expected to end in an
 * ArrayIndexOutOfBoundsException thrown from a named method: the popup, a key press through
 * SecureKeypadController, and focus handling. assertStop identifies where each one ended by
 * searching the exception's stack trace for that name.
 */
package com.caldefen.android.secure.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.InputType;

import com.caldefen.android.SecureKeypadController;
import com.zalrinix.digx.mobile.android.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The secure keypad over its field: what runs, and where the empty tables stop it. */
@RunWith(RobolectricTestRunner.class)
public class SecureKeypadTest
{
	@Test
	public void theFieldAsksForTheKeypadAndTheKeypadStopsAtTheControllersEmptyTable()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VKSecureEditText field = new VKSecureEditText(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.randomized, "true").build());
		field.setInputType(InputType.TYPE_CLASS_NUMBER);
		activity.setContentView(field);
		assertTrue(field.randomized);
		// The field turns off the system soft keyboard on focus.
		assertFalse(field.getShowSoftInputOnFocus());
		field.setText("19");
		field.setSelection(1);
		// addText inserts at the cursor, so "19" with the cursor at 1 becomes "159".
		field.addText("5");
		assertEquals("159", field.getText().toString());
		assertStop("createKeyboardView", () -> VKSecureEditText.showKeyboardPopup(field, VKSecureEditText.getPopupAnchor(field)));
		assertStop("onLongPress", () -> new SecureKeypadController(field, true, field, field.capsLockState).onKey('7', new int[]{'7'}));
		// The '7' key press ended before it changed the text, which is still "159".
		assertEquals("159", field.getText().toString());
		field.requestFocus();
		// The focus work runs only when the main looper idles, and that is where FocusResetTask is
		// reached.
		assertStop("FocusResetTask", () -> shadowOf(Looper.getMainLooper()).idle());
	}

	/**
	 * A normal return fails the test, and any other exception type is not caught, so it fails too.
	 * The stack trace text doubles as the assertion message, so a mismatch shows where the
	 * exception really came from.
	 */
	static void assertStop(String where, Runnable run)
	{
		try
		{
			run.run();
			fail();
		}
		catch (ArrayIndexOutOfBoundsException stop)
		{
			assertTrue(Arrays.toString(stop.getStackTrace()), Arrays.toString(stop.getStackTrace()).contains(where));
		}
	}
}
