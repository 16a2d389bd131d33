package com.caldefen.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caldefen.android.support.permission.PermissionResponse;
import com.caldefen.android.vguard.VGuardFactory;

import java.util.concurrent.RejectedExecutionException;

/**
 * Handles result from permission activity.
 */
public final class PermissionResultHandler implements VGuardImpl.PermissionCallback {
	public static final byte[] keyBytes = {};
	public final Context context;

	public final VGuardFactory.Builder builder;

	public PermissionResultHandler(final VGuardFactory.Builder builder, final Context context) {
		this.builder = builder;
		this.context = context;
	}

	@Override
	public final void onPermissionResult(final PermissionResponse permissionResponse, final String message) {
		try {
			synchronized (VGuardImpl.class) {
				final byte length = keyBytes[7];
				decodeHandlerString(length, length - 3, -keyBytes[40]).intern();
				new StringBuilder().append(decodeHandlerString(keyBytes[6], keyBytes[34], -keyBytes[6]).intern()).append(this.builder.getRetriesTime());
				new BackgroundExecutor().execute(new StartupTask(this, permissionResponse, message));
			}
		} catch (RejectedExecutionException e) {
			final byte length2 = keyBytes[7];
			decodeHandlerString(length2, length2 - 3, -keyBytes[40]).intern();
			new StringBuilder().append(decodeHandlerString(keyBytes[34], -keyBytes[17], keyBytes[31]).intern()).append(e.getMessage());
			if (VGuardImpl.nextId() <= this.builder.getRetriesTime()) {
				new Handler(Looper.getMainLooper()).postDelayed(new ContextInitTask(this), this.builder.getRetriesWaitTime());
			} else {
				VGuardImpl.handleFailure(this.context, e);
			}
		} catch (Exception e2) {
			VGuardImpl.handleFailure(this.context, e2);
		} finally {
			VGuardImpl.getInitHelper().release();
		}
	}

	public static String decodeHandlerString(final int offset, final int lengthSeed, final int indexSeed) {
		int value = 118 - offset * 4;
		int index = indexSeed + 4;
		final byte[] keyBytes = PermissionResultHandler.keyBytes;
		final int length = lengthSeed + 8;
		final byte[] array = new byte[length];
		final int last = length - 1;
		int position = 0;
		while (true) {
			array[position] = (byte) value;
			index++;
			final int next = position + 1;
			if (position == last) {
				return new String(array, 0);
			}
			value = value - keyBytes[index] - 1;
			position = next;
		}
	}

}
