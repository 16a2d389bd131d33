/*
 * Stand-in for Google Play services' task, which this machine lacks: it is complete when made,
 * with a result or an exception, and a listener added to it fires at once; a success listener
 * added with an activity is called on the main thread, after the caller has returned.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T>
{
	public final T result;
	public final Exception exception;

	public Task(T result, Exception exception)
	{
		this.result = result;
		this.exception = exception;
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener)
	{
		if (exception == null)
		{
			listener.onSuccess(result);
		}
		return this;
	}

	public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener)
	{
		if (exception == null)
		{
			new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
		}
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener)
	{
		if (exception != null)
		{
			listener.onFailure(exception);
		}
		return this;
	}
}
