/*
 * Opens the app's SharedPreferences under a name built from the byte table data. It stores them
 * and a new EnvironmentChecker in VGuardImpl, then calls countDownAndStop on the
 * BackgroundExecutor as the last step.
 */
package com.caldefen.android;

import android.content.Context;

public final class PreferenceInitTask implements Runnable {

	public Context context;
	public BackgroundExecutor callback;

	public PreferenceInitTask(Context android, BackgroundExecutor bg) {
		context = android;
		callback = bg;
	}

	@Override
	public final void run() {
		// Decodes the preferences file name from the key table
		int seed = data[25] + 1;
		// With seed = data[25]+1 the name has seed*2+40 chars. For example, seed 0 gives 40 chars
		// starting at 118 and reading table bytes from index 4, and each next char subtracts the
		// table byte plus one.
		int inc = seed * 3 + 118;
		int len = seed * 2 + 40;
		int led = seed * 2 + 4;
		byte[] replace = new byte[len];
		int c = 0, d = len - 1;
		while (true) {
			replace[c] = (byte)inc;
			if (c == d) {
				break;
			}
			c += 1;
			inc = inc - data[led] - 1;
			led += 1;
		}
		// Mode 0 is Context.MODE_PRIVATE.
		VGuardImpl.setPreferences(context.getSharedPreferences(new String(replace, 0).intern(), 0));
		VGuardImpl.setGuardConfig(new EnvironmentChecker(context));
		callback.countDownAndStop();
	}

	public static final byte[] data = {};

}
