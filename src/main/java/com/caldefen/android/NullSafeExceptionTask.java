package com.caldefen.android;

/**
 * This {@link java.lang.Runnable} passes a given exception to the exception handler if one is set.
 */
public final class NullSafeExceptionTask implements Runnable {

    /**
     * The {@link VGuardImpl} instance.
     */
    public VGuardImpl manager;

    /**
     * The exception to pass on.
     */
    public Exception exception;

    public NullSafeExceptionTask(VGuardImpl manager, Exception exception) {
        this.manager = manager;
        this.exception = exception;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        if (null != VGuardImpl.getExceptionHandler(this.manager)) {
            VGuardImpl.getExceptionHandler(this.manager).handleException(exception);
        }
    }
}
