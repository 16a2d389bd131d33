/*
 * Runnable that, when run, starts VGuardImpl with the context and builder held by the given
 * PermissionResultHandler.
 */
package com.caldefen.android;

public final class ContextInitTask implements Runnable{

	public PermissionResultHandler holder;

	public ContextInitTask(PermissionResultHandler permissionResultHandler) {
		holder = permissionResultHandler;
	}

	@Override
	public final void run() {
		VGuardImpl.start(holder.context, holder.builder);
	}
}
