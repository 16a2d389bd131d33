package com.caldefen.android;

/**
 * This {@link java.lang.Runnable} passes a given exception to the exception handler.
 */
public final class ExceptionDispatchTask implements Runnable {

    /**
     * The {@link VGuardImpl} instance.
     */
    public VGuardImpl manager;

    /**
     * The exception to pass on.
     */
    public Exception exception;

    public ExceptionDispatchTask(VGuardImpl manager, Exception exception) {
        this.manager = manager;
        this.exception = exception;
    }

    @Override
    public void run() {
        VGuardImpl.getExceptionHandler(this.manager).handleException(exception);
    }
}
