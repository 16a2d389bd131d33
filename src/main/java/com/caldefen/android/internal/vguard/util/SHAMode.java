package com.caldefen.android.internal.vguard.util;

/**
 * The digest Utility.hash uses, by its JCA name.
 */
public enum SHAMode {
	SHA256("SHA-256");

	public final String algorithm;

	SHAMode(String algorithm) {
		this.algorithm = algorithm;
	}
}
