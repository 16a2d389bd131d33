/*
 * Stand-in for the Play Store's update manager: it hands out the update info it was made with and
 * keeps the install listeners; the store's own update screens are not rebuilt.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager
{
	public final AppUpdateInfo info;
	public final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
	public boolean flowStarted;

	public AppUpdateManager(AppUpdateInfo info)
	{
		this.info = info;
	}

	public Task<AppUpdateInfo> getAppUpdateInfo()
	{
		return new Task<>(info, null);
	}

	public void registerListener(InstallStateUpdatedListener listener)
	{
		listeners.add(listener);
	}

	public void unregisterListener(InstallStateUpdatedListener listener)
	{
		listeners.remove(listener);
	}

	public Task<Void> completeUpdate()
	{
		return new Task<>(null, null);
	}

	public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		flowStarted = info.isUpdateTypeAllowed(type);
		return flowStarted;
	}
}
