/*
 * Forwards uncaught exceptions from the thread it is installed on to
 * VTrackWebService.handleUncaughtException, along with the service and Context captured at
 * construction.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

public final class VTrackExceptionHandler implements Thread.UncaughtExceptionHandler {

    public VTrackWebService service;
    public Context         context;

    public VTrackExceptionHandler(VTrackWebService vTrackWebService, Context context) {
        service = vTrackWebService;
        this.context = context;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        // Delegates fully, so what happens to the thread afterwards depends on that static method.
        VTrackWebService.handleUncaughtException(service, thread, th, context);
    }
}
