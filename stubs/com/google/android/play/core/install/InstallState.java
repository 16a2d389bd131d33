/*
 * Stand-in for the Play Store's install state.
 */
package com.google.android.play.core.install;

public class InstallState
{
	public final int status;

	public InstallState(int status)
	{
		this.status = status;
	}

	public int installStatus()
	{
		return status;
	}
}
