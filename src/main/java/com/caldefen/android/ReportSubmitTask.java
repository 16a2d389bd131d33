package com.caldefen.android;

public final class ReportSubmitTask implements Runnable {

    public LocationFence locationFence;

    public ReportSubmitTask(LocationFence locationFence) {
        this.locationFence = locationFence;
    }

    @Override
    public final void run() {
        DialogInfo dialogInfo = new DialogInfo(LocationFence.getContext(locationFence), 5, ReportConfig.apiKey, ReportConfig.userId, ReportConfig.product);
        DialogManager.getInstance();
        DialogManager.enqueue(dialogInfo);
    }
}
