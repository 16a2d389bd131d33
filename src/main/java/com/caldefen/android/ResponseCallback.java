package com.caldefen.android;

/**
 * Receives the result of one of the library's posts (TiRequestTask, ResponsePostTask, TrackUploadTask).
 */
public interface ResponseCallback {
    void onTiResponse(String response);

    void onPostResponse(String response);

    void onResponse(String response);

    void onError(String error);
}
