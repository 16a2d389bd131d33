/*
 * Forwards each uncaught exception and its thread to VTrackWebService.handleUncaughtException,
 * together with the service and Context stored at construction; it takes effect only once
 * installed as a thread's uncaught-exception handler.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    public VTrackWebService service;

    public Context	 context;


    public CrashReportHandler(VTrackWebService service, Context context){

        this.service		=		service;
        this.context		=		context;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {

        VTrackWebService.handleUncaughtException(service, thread, ex, context);
    }
}
