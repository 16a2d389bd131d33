package com.caldefen.android.internal.vguard.webservice;

import com.caldefen.android.vguard.VGException;

/**
 * Receives the server's answers to the library's requests, one method a request.
 */
public interface VTrackResponseHandler {
	void onThreatReportResponse(String data);

	void onFirmwareResponse(String data);

	void onSignatureResponse(String data) throws VGException;

	void onStacktraceResponse(String data);

	void onApplicationResponse(String data);

	void onProfileResponse(String data);
}
