/*
 * Creates and starts the guard through a module client, using module names that decode rebuilds
 * from lookupTable. The deprecated getVGuard starts two modules in order and then returns
 * VGuardImpl.initialize, turning any startup failure into a thrown VGException. The Builder form
 * nests StartupCallback inside ForwardingCallback inside ProviderCallback, hands the outer one to
 * an asynchronous start, and reports failures without throwing. Errors go to the context when it
 * is a VGExceptionHandler, and otherwise to the Builder's handler. Builder carries the retry,
 * memory, networking and debug settings through chainable setters.
 */
package com.caldefen.android.vguard;

import android.content.Context;
import android.util.Log;

import com.caldefen.android.ForwardingCallback;
import com.caldefen.android.ProviderCallback;
import com.caldefen.android.VGuardImpl;
import com.caldefen.android.StartupCallback;
import com.caldefen.android.VosStarter;

import libs.relink.loader.ModuleClient;
import libs.relink.loader.ModuleProvider;

public class VGuardFactory {

    public static boolean debug = false;

    /**
     * Masked with constants to form decode arguments, so changing it changes the token and the
     * error messages.
     */
    public static int seed = 254;

    /**
     * Startup settings; every setter returns this so calls can be chained.
     */
    public static class Builder {

        public boolean debugable = false;

        public MemoryConfiguration memoryConfiguration = MemoryConfiguration.DEFAULT;

        public boolean allowsArbitraryNetworking = false;

        public int retriesTime = 1;

        public long retriesWaitTime = 50;

        public int networkRetry = -1;

        public VGExceptionHandler exceptionHandler;

        /**
         * Static accessors that read the fields directly; reportError uses getExceptionHandler.
         */
        public static boolean isDebugable(Builder builder) {
            return builder.debugable;
        }

        public static VGExceptionHandler getExceptionHandler(Builder builder) {
            return builder.exceptionHandler;
        }

        public VGExceptionHandler getVgExceptionHandler() {
            return exceptionHandler;
        }

        public boolean isAllowsArbitraryNetworking() {
            return allowsArbitraryNetworking;
        }

        public Builder setAllowsArbitraryNetworking(
                boolean allowsArbitraryNetworking) {
            this.allowsArbitraryNetworking = allowsArbitraryNetworking;
            return this;
        }

        public MemoryConfiguration getMemoryConfiguration() {
            return memoryConfiguration;
        }

        public Builder setVGExceptionHandler(VGExceptionHandler exceptionHandler) {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        public Builder setDebugable(boolean debugable) {
            this.debugable = debugable;
            return this;
        }

        public Builder setRetriesWaitTime(long retriesWaitTime) {
            this.retriesWaitTime = retriesWaitTime;
            return this;
        }

        /**
         * Writes retriesTime, which getRetriesTime reads back.
         */
        public Builder setSetupRetries(int retriesTime) {
            this.retriesTime = retriesTime;
            return this;
        }

        public int getRetriesTime() {
            return retriesTime;
        }

        public long getRetriesWaitTime() {
            return retriesWaitTime;
        }

        public Builder setMemoryConfiguration(
                MemoryConfiguration memoryConfiguration) {
            this.memoryConfiguration = memoryConfiguration;
            return this;
        }

        public int getNetworkRetry() {
            return networkRetry;
        }

        public Builder setNetworkRetry(int networkRetry) {
            this.networkRetry = networkRetry;
            return this;
        }

    }

    /**
     * Inner class, so it needs an enclosing factory, which it keeps in factory. success does
     * nothing. failure reports without throwing, and any exception from the report is only
     * printed.
     */
    public abstract class Callback implements ModuleProvider.ResultListener {

        public VGuardFactory factory = VGuardFactory.this;

        public Context context;

        public Builder builder;

        public Callback(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        /**
         * The marker is ignored; this behaves like the two-argument constructor.
         */
        public Callback(Context context, Builder builder, byte marker) {
            this(context, builder);
        }

        @Override
        public void success() {
        }

        @Override
        public void failure(Throwable error) {
            try {
                reportErrorFor(factory, context, builder, error, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Log listener handed to ModuleProvider.getClient. log reads the factory's token and discards
     * both it and the log text.
     */
    public class RelinkLogger implements ModuleProvider.LogListener {

        public VGuardFactory factory = VGuardFactory.this;

        @Override
        public void log(String log) {
            getToken(factory);
        }
    }

    /**
     * Routing is exclusive: a context that is a handler takes precedence and returns early. The
     * builder's handler is used only otherwise, and with neither the error is dropped.
     */
    private void reportError(Context context, Builder builder, Throwable error) {
        String stackTrace = Log.getStackTraceString(error);
        byte key = lookupTable[37];
        // Message is built but not written anywhere
        String logMessage = decode(137, key, key | 0x23) + stackTrace;
        if (context instanceof VGExceptionHandler) {
            ((VGExceptionHandler) context).handleException(new VGException(decode(141, seed & 0x17b, lookupTable[45]), error));
            return;
        }
        // builder may be null; the deprecated getVGuard passes null.
        if (builder != null && Builder.getExceptionHandler(builder) != null) {
            Builder.getExceptionHandler(builder).handleException(new VGException(decode(141, seed & 0x17b, lookupTable[45]), error));
        }
    }

    private void reportErrorAndThrow(Context context, Builder builder, Throwable error, boolean throwException) throws VGException {
        reportError(context, builder, error);
        // Thrown only after the report, and this exception has no cause attached.
        if (throwException)
            throw new VGException(decode(141, seed & 0x17b, lookupTable[45]));
    }

    /**
     * Calls getTroubleshootingId only to learn whether it throws, and discards the id. Returns
     * false after reporting the failure.
     */
    private boolean verifyTroubleshooting(Context context, Builder builder) {
        try {
            new VosStarter(context).vos.getTroubleshootingId();
            return true;
        } catch (Exception error) {
            reportError(context, builder, error);
            return false;
        }
    }

    public String token;

    public RelinkLogger relinkLogger;

    public VGuardFactory() {
        // With seed 254, mask is 0xFE & 0x173 = 0x72 = 114 and mask & 0xa8 = 0x20 = 32, so
        // decode(153, 114, 32) yields 127 - 114 = 13 bytes.
        int mask = seed & 0x173;
        this.token = decode(153, mask, mask & 0xa8);
        relinkLogger = new RelinkLogger();
    }

    @Deprecated
    public VGuard getVGuard(Context context) throws VGException {
        try {
            // Both starts must succeed; an exception from either skips initialize and is rethrown
            // as a VGException.
            ModuleProvider.getClient(relinkLogger).start(context, decode(lookupTable[24], 115, lookupTable[37]));
            ModuleProvider.getClient(relinkLogger).start(context, decode(lookupTable[37], lookupTable[37] | 0x79, lookupTable[6]));
        } catch (Exception e) {
            reportErrorAndThrow(context, null, e, true);
        }
        return VGuardImpl.initialize(context);
    }

    public void getVGuard(Context context, Builder builder) {
        // Built innermost first, because each callback takes the next one in, and only the
        // outermost is passed to start.
        StartupCallback startupCallback = new StartupCallback(this, context, builder, context, builder);
        try {
            ForwardingCallback forwardingCallback = new ForwardingCallback(this, context,
                    builder, startupCallback);
            ProviderCallback providerCallback = new ProviderCallback(this, context,
                    builder, context, forwardingCallback);
            ModuleClient moduleClient = ModuleProvider.getClient(relinkLogger);
            // init runs before start on the same client.
            moduleClient.init();
            moduleClient.start(context, decode(lookupTable[24], 115, lookupTable[37]), providerCallback);
        } catch (Exception error) {
            // Setup failures are reported, not thrown; this method gives the caller no result.
            reportError(context, builder, error);
        }
    }

    public static VGuardImpl getInstance() {
        return VGuardImpl.getInstance();
    }

    /**
     * Produces 127 - length bytes. The first byte is 118 - start, and each later byte is the
     * previous one minus table[index] minus 1, with index pre-incremented from 156 - offset. For
     * offset 153 that reads entries 4, 5 and so on. A length of 127 or more fails on the array.
     */
    public static String decode(int offset, int length, int start) {
        byte[] table = lookupTable;
        int size = 127 - length;
        int value = 118 - start;
        int index = 156 - offset;
        byte[] buffer = new byte[size];
        int pos = 0;
        // Each character is derived from the previous one and the next table entry
        while (true) {
            buffer[pos] = (byte) value;
            pos++;
            index++;
            if (pos == size)
                return new String(buffer, 0).intern();
            value = value - table[index] - 1;
        }
    }

    /**
     * Read at fixed positions to build decode arguments, and by decode itself.
     */
    public static final byte[] lookupTable = new byte[]{};

    public static String getToken(VGuardFactory factory) {
        return factory.token;
    }

    /**
     * Passes false whatever throwException holds, so it reports without throwing; Callback.failure
     * relies on this.
     */
    public static void reportErrorFor(VGuardFactory factory, Context context, Builder builder, Throwable error, boolean throwException) throws VGException {
        factory.reportErrorAndThrow(context, builder, error, false);
    }

    /**
     * Static bridges that give other classes access to the private verification method and to the
     * logger.
     */
    public static boolean verifyTroubleshootingFor(VGuardFactory factory, Context context, Builder builder) {
        return factory.verifyTroubleshooting(context, builder);
    }

    public static RelinkLogger getRelinkLogger(VGuardFactory factory) {
        return factory.relinkLogger;
    }
}
