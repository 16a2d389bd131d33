package com.caldefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The threat dialogs' queue (SettingsStore2). */
@RunWith(RobolectricTestRunner.class)
public class DialogQueueTest
{
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theQueueKeepsOneOfEqualDialogsAndStopsAtItsEmptyTableWhenShown()
	{
		CopyOnWriteArrayList pending = SettingsStore2.getPendingDialogs();
		pending.clear();
		SettingsStore2.enqueue(new ServerRequest(app, 2, "Rooted", "<b>Rooted</b> device", "OK"));
		SettingsStore2.enqueue(new ServerRequest(app, 2, "Rooted", "Rooted device", "Quit"));
		SettingsStore2.enqueue(new ServerRequest(app, 3, "Rooted", "Rooted device", "OK"));
		assertEquals(2, pending.size());
		SettingsStore2 store = SettingsStore2.getInstance();
		try
		{
			store.handleEvent(app, "scan", true);
			fail();
		}
		catch (ArrayIndexOutOfBoundsException stop)
		{
			// the event names of SettingsStore2's empty keyBytes
		}
		try
		{
			SettingsStore2.showQueueFor(store, app, pending);
			fail();
		}
		catch (ArrayIndexOutOfBoundsException stop)
		{
			// the same table, before the first dialog is shown
		}
		SettingsStore2.dialogShowing = true;
		SettingsStore2.flags.put("scan", true);
		SettingsStore2.showQueueFor(store, app, new CopyOnWriteArrayList());
		assertFalse(SettingsStore2.dialogShowing);
		assertEquals(0, SettingsStore2.flags.size());
		assertNull(SettingsStore2.getCurrent(store));
	}
}
