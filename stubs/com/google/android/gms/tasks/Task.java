/*
 * Stand-in for Google Play services' task, which this machine lacks: it is complete when made,
 * with a result or an exception, and a listener added to it fires at once.
 */
package com.google.android.gms.tasks;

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

	public Task<T> addOnFailureListener(OnFailureListener listener)
	{
		if (exception != null)
		{
			listener.onFailure(exception);
		}
		return this;
	}
}
