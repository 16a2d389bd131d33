/*
 * Reads the owner's callback handler and its LocationFence helper. If the helper is enabled, it
 * requests one runtime permission, with a PermissionCallback bound to the helper and the owner.
 * Otherwise it sets the DialogQueue singleton's enabled flag and the helper's inRange flag
 * directly. In either branch it then passes a string decoded by LocationFence to
 * DialogQueue.handleEvent with the helper's context.
 */
package com.caldefen.android;

import com.caldefen.android.support.permission.VGuardPermissionManager;

public final class PermissionRequestTask implements Runnable {
	
	public VGuardImpl owner;

	public PermissionRequestTask(VGuardImpl guard) {
		owner = guard;
	}

	@Override
	public final void run() {
		SecurityState callbackHandler = VGuardImpl.getCallbackHandler(owner);
		SecurityState.decodeString(-SecurityState.data[15], SecurityState.key & 0xed, SecurityState.data[70]);
		int offset = -SecurityState.data[84];
		SecurityState.decodeString(SecurityState.data[70], offset, offset | 0x40);
		LocationFence helper = callbackHandler.helper;
		if (helper.enabled) {
			LocationFence.decodeString(LocationFence.lookupTable[330], LocationFence.lookupTable[19], LocationFence.lookupTable[171] + 1);
			LocationFence.decodeString(LocationFence.lookupTable[330], 256, LocationFence.lookupTable[19]);
			// The single permission name comes from LocationFence.decodeString, and the result of
			// the request is delivered to the new PermissionCallback.
			VGuardPermissionManager.requestPermission(helper.context, new String[]{ LocationFence.decodeString(LocationFence.lookupTable[44], 199, LocationFence.lookupTable[75]) }, new PermissionCallback(helper, owner));
		} else {
			// Without a request both flags are set here, so the read of helper.inRange below sees
			// true.
			DialogQueue.getInstance().enabled = true;
			helper.inRange = true;
		}

		DialogQueue.getInstance().handleEvent(helper.context, LocationFence.decodeString(LocationFence.lookupTable[16], LocationFence.lookupTable[35], LocationFence.lookupTable[171]), true);
		boolean inRange = helper.inRange;
	}

}
