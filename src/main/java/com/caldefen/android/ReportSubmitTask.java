/*
 * Runnable that builds a ServerRequest from the LocationFence's context, the code 5 and the
 * apiKey, userId and product held in SdkState, and enqueues it on DialogQueue.
 */
package com.caldefen.android;

public final class ReportSubmitTask implements Runnable {

    public LocationFence locationFence;

    public ReportSubmitTask(LocationFence locationFence) {
        this.locationFence = locationFence;
    }

    @Override
    public final void run() {
        ServerRequest dialogInfo = new ServerRequest(LocationFence.getContext(locationFence), 5, SdkState.apiKey, SdkState.userId, SdkState.product);
        DialogQueue.getInstance();
        DialogQueue.enqueue(dialogInfo);
    }
}
