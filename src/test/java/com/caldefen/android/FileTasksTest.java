/*
 * Runs FileSaveTask and FileLoadTask against the app's files and collects each task's single
 * FileTaskResult in a bounded queue. A load of three names with one missing still returns the two
 * files that exist, in the order requested, with FileNotFoundException as the error.
 */
package com.caldefen.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.FileNotFoundException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library's file tasks, each run once on its own thread. */
@RunWith(RobolectricTestRunner.class)
public class FileTasksTest
{
	Application app = RuntimeEnvironment.getApplication();
	BlockingQueue<FileTaskResult> results = new ArrayBlockingQueue<>(4);

	FileTaskResult next() throws InterruptedException
	{
		// Waits up to five seconds for a result and returns null if none arrives, so a hung task
		// fails an assertion instead of blocking the test.
		return results.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void savedFilesLoadBackAndAMissingOneKeepsItsError() throws Exception
	{
		// The empty byte array counts as a file, so the save reports both entries.
		new FileSaveTask(app, results::add).execute((Object[]) new FileEntry[]{new FileEntry("firmware", new byte[]{1, 2, 3}), new FileEntry("profile", new byte[0])});
		assertEquals(2, next().files.size());
		FileLoadTask load = new FileLoadTask(app, results::add);
		load.execute((Object[]) new String[]{"firmware", "none", "profile"});
		FileTaskResult loaded = next();
		assertTrue(loaded.error instanceof FileNotFoundException);
		assertEquals("firmware profile", loaded.files.get(0).name + " " + loaded.files.get(1).name);
		assertArrayEquals(new byte[]{1, 2, 3}, loaded.files.get(0).data);
		// Executing the same task object a second time produces no result within 200 ms, so each
		// task delivers once.
		load.execute((Object[]) new String[]{"firmware"});
		assertNull(results.poll(200, TimeUnit.MILLISECONDS));
	}
}
