/*
 * Checks DialogQueue. Enqueueing keeps one of two dialogs the queue treats as equal. handleEvent
 * and showQueueFor on a non-empty queue are expected to end with ArrayIndexOutOfBoundsException.
 * showQueueFor on an empty list resets the showing flag, the event flags and the current dialog.
 */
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

/** The threat dialogs' queue (DialogQueue). */
@RunWith(RobolectricTestRunner.class)
public class DialogQueueTest
{
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theQueueKeepsOneOfEqualDialogsAndStopsAtItsEmptyTableWhenShown()
	{
		CopyOnWriteArrayList pending = DialogQueue.getPendingDialogs();
		// The pending list is static and shared across tests, so it is cleared first so that the
		// size count starts at zero.
		pending.clear();
		DialogQueue.enqueue(new ServerRequest(app, 2, "Rooted", "<b>Rooted</b> device", "OK"));
		DialogQueue.enqueue(new ServerRequest(app, 2, "Rooted", "Rooted device", "Quit"));
		DialogQueue.enqueue(new ServerRequest(app, 3, "Rooted", "Rooted device", "OK"));
		// Three requests go in and two are kept, so the queue drops one request that it treats as
		// equal to one already queued.
		assertEquals(2, pending.size());
		DialogQueue store = DialogQueue.getInstance();
		try
		{
			store.handleEvent(app, "scan", true);
			fail();
		}
		catch (ArrayIndexOutOfBoundsException stop)
		{
			// the event names of DialogQueue's empty keyBytes
		}
		try
		{
			DialogQueue.showQueueFor(store, app, pending);
			fail();
		}
		catch (ArrayIndexOutOfBoundsException stop)
		{
			// the same table, before the first dialog is shown
		}
		DialogQueue.dialogShowing = true;
		DialogQueue.flags.put("scan", true);
		// With an empty list, a set showing flag and a leftover event flag, the test expects both
		// flags cleared and no current dialog.
		DialogQueue.showQueueFor(store, app, new CopyOnWriteArrayList());
		assertFalse(DialogQueue.dialogShowing);
		assertEquals(0, DialogQueue.flags.size());
		assertNull(DialogQueue.getCurrent(store));
	}
}
