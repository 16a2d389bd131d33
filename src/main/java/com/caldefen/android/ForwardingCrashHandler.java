package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

/** Uncaught exception handler that forwards to {@link VTrackWebService}. */
public final class ForwardingCrashHandler implements Thread.UncaughtExceptionHandler {

    public VTrackWebService webService;
    public Context context;

    /**
     * ForwardingCrashHandler
     *
     * @param webservice {@link VTrackWebService} instance
     * @param context    {@link Context} object
     */
    public ForwardingCrashHandler(VTrackWebService webservice, Context context) {
        this.webService = webservice;
        this.context = context;
    }

    /**
     * Everything is delegated to the static handler with the web service and context stored here.
     * Both fields are public, so reassigning them changes how later crashes are handled.
     */
    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        VTrackWebService.handleUncaughtException(webService, t, e, context);
    }

}
