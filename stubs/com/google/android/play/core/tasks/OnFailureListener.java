/*
 * Stand-in for the Play Store task's failure listener.
 */
package com.google.android.play.core.tasks;

public interface OnFailureListener
{
	void onFailure(Exception e);
}
