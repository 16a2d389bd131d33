/*
 * Stand-in for the Play Store task's success listener.
 */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T>
{
	void onSuccess(T result);
}
