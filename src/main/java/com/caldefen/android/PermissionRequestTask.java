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
		PermissionHelper helper = callbackHandler.helper;
		if (helper.enabled) {
			PermissionHelper.decodeString(PermissionHelper.data[330], PermissionHelper.data[19], PermissionHelper.data[171] + 1);
			PermissionHelper.decodeString(PermissionHelper.data[330], 256, PermissionHelper.data[19]);
			VGuardPermissionManager.requestPermission(helper.context, new String[]{ PermissionHelper.decodeString(PermissionHelper.data[44], 199, PermissionHelper.data[75]) }, new PermissionCallback(helper, owner));
		} else {
			DialogManager.getInstance().enabled = true;
			helper.inRange = true;
		}

		DialogManager.getInstance().show(helper.context, PermissionHelper.decodeString(PermissionHelper.data[16], PermissionHelper.data[35], PermissionHelper.data[171]), true);
		boolean inRange = helper.inRange;
	}

}
