/*
 * Stand-in for Google Play services' task: it is complete when made, with its result, and a
 * success listener added with an activity is called on that activity's main thread, after the
 * caller has returned.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T>
{
	public final T result;

	public Task(T result)
	{
		this.result = result;
	}

	public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener)
	{
		new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
		return this;
	}
}
