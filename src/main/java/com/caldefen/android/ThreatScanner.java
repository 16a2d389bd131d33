/*
 * Runs a two-phase threat scan on one background thread and hands each phase's results to the
 * EventSink. start() logs the scan, then, if no scan is running, sets running, makes a
 * single-thread executor and submits a ScanTask. ScanTask.run builds a ThreatAggregator and a
 * ThreatCheckAggregator on first use, runs each scan, and passes each result list to the listener
 * with its own label. It notifies DialogQueue after each phase. The static accessors give the
 * inner task access to the scanner's fields, and running and aggregatorCreated are volatile
 * because start() and the task use them from different threads.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public final class ThreatScanner {
public static final byte[] encodedBytes = {};
public static int seed = 50;
/**
 * Replaced on each start() that launches a task.
 */
public ExecutorService executor;
public Future future;
/**
 * Passed to the first ThreatAggregator and cleared after its first scan, so it is used only once.
 */
public JSONObject cachedResult;
public ThreatAggregator aggregator;
public ThreatCheckAggregator checkAggregator;
public final String logTag;
public final Context context;
public final EventSink listener;
public final NativeThreatsChecker nativeChecker;
public volatile boolean running;
/**
 * True from the creation of the first-phase aggregator until its results are reported, or until
 * the run is interrupted.
 */
public volatile boolean aggregatorCreated;

/**
 * One NativeThreatsChecker is created here and shared by both aggregators that the task builds.
 */
public ThreatScanner(Context context, VGuardImpl vGuardImpl) {
    byte b = encodedBytes[3];
    this.logTag = decodeString(b, encodedBytes[48], encodedBytes[29]);
    this.context = context;
    this.listener = vGuardImpl;
    this.nativeChecker = new NativeThreatsChecker();
    this.running = false;
    this.aggregatorCreated = false;
}

/**
 * Returns its argument so the assignment can be used as an expression; setStore below does the
 * same.
 */
public static ThreatAggregator setCache(ThreatScanner threatScanner, ThreatAggregator threatAggregator) {
    threatScanner.aggregator = threatAggregator;
    return threatAggregator;
}

public static ThreatCheckAggregator setStore(ThreatScanner threatScanner, ThreatCheckAggregator threatCheckAggregator) {
    threatScanner.checkAggregator = threatCheckAggregator;
    return threatCheckAggregator;
}

// Rebuilds an obfuscated string from encodedBytes
public static String decodeString(int offset, int value, int length) {
    int current = 83 + value;
    int index = 57 - offset;
    int size = 23 - length;
    byte[] data = encodedBytes;
    byte[] out = new byte[size];
    int last = size - 1;
    int position = 0;
    while (true) {
        out[position] = (byte) current;
        if (position == last) {
            return new String(out, 0).intern();
        }
        byte step = data[index];
        ++position;
        current = current - step + 2;
        ++index;
    }
}

/**
 * Ignores its second argument and always returns null.
 */
public static JSONObject clearCachedResult(ThreatScanner threatScanner, JSONObject jSONObject) {
    threatScanner.cachedResult = null;
    return null;
}

public static boolean isRunning(ThreatScanner threatScanner) {
    return threatScanner.running;
}

public static boolean setAggregatorCreated(ThreatScanner threatScanner, boolean created) {
    threatScanner.aggregatorCreated = created;
    return created;
}

public static ThreatAggregator getAggregator(ThreatScanner threatScanner) {
    return threatScanner.aggregator;
}

/**
 * Ignores bl; running always becomes false.
 */
public static boolean stopRunning(ThreatScanner threatScanner, boolean bl) {
    threatScanner.running = false;
    return false;
}

public static Context getContext(ThreatScanner threatScanner) {
    return threatScanner.context;
}

public static NativeThreatsChecker getNativeChecker(ThreatScanner threatScanner) {
    return threatScanner.nativeChecker;
}

public static JSONObject getCachedResult(ThreatScanner threatScanner) {
    return threatScanner.cachedResult;
}

public static EventSink getListener(ThreatScanner threatScanner) {
    return threatScanner.listener;
}

public static ThreatCheckAggregator getCheckAggregator(ThreatScanner threatScanner) {
    return threatScanner.checkAggregator;
}

public final void start() {
    byte b = encodedBytes[3];
    decodeString(b, encodedBytes[48], encodedBytes[29]);
    byte b2 = encodedBytes[57];
    decodeString(-b2, -b2 << 2, -encodedBytes[16]);
    DatabaseHandler dbHandler = SdkState.database;
    String scanId = SdkState.lastScanId;
    byte b3 = encodedBytes[57];
    // Records the start of the scan in the database and, a few lines below, in VosLogger.
    dbHandler.addLog(scanId, decodeString(-b3, -b3 << 2, -encodedBytes[16]), true);
    int n = encodedBytes[62] - 1;
    byte b4 = encodedBytes[27];
    String category = decodeString(n, b4, b4 | 19);
    b = encodedBytes[3];
    String tag = decodeString(b, encodedBytes[48], encodedBytes[29]);
    byte b5 = encodedBytes[57];
    VosLogger.logInfo(category, tag, decodeString(-b5, -b5 << 2, -encodedBytes[16]), true);
    // Prevents a second task while one is running; a repeated call only logs.
    if (!this.running) {
        this.running = true;
        this.executor = Executors.newSingleThreadExecutor();
        this.future = this.executor.submit(new ScanTask((byte) 0));
    }
    // Lets the submitted task finish while refusing new tasks, so the thread ends once the task
    // returns.
    this.executor.shutdown();
}

/**
 * This inner class is bound to the scanner that created it, and the scanner field holds that
 * instance.
 */
public final class ScanTask implements Runnable {
    public static final byte[] encodedBytes = {};
    public static int seed = 36;
    public ThreatScanner scanner = ThreatScanner.this;

    public ScanTask() {}

    /**
     * The marker byte is ignored; this constructor only delegates.
     */
    public ScanTask(byte marker) {
        this();
    }

    // Rebuilds an obfuscated string from encodedBytes
    public static String decodeString(int length, int value, int offset) {
        int current = 116 - value;
        int size = 30 - length;
        int index = 166 - offset;
        byte[] data = encodedBytes;
        byte[] out = new byte[size];
        int last = size - 1;
        int position = 0;
        while (true) {
            index++;
            out[position] = (byte) current;
            if (position == last) {
                return new String(out, 0).intern();
            }
            position++;
            current = current + data[index] - 3;
        }
    }

    @Override
    public final void run() {
        try {
            // Normally this makes one pass, since the second phase clears running before the loop
            // test comes round again.
            while (ThreatScanner.isRunning(this.scanner)) {
                ArrayList threats = new ArrayList<>();
                ArrayList checkResults = new ArrayList<>();
                // The first-phase aggregator is created once and reused on later passes.
                if (ThreatScanner.getAggregator(this.scanner) == null) {
                    ThreatScanner.setCache(this.scanner, new ThreatAggregator(ThreatScanner.getContext(this.scanner), ThreatScanner.getNativeChecker(this.scanner), ThreatScanner.getCachedResult(this.scanner)));
                    ThreatScanner.setAggregatorCreated(this.scanner, true);
                }
                threats.addAll(ThreatScanner.getAggregator(this.scanner).scan());
                ThreatScanner.clearCachedResult(this.scanner, null);
                // This checks for interruption between the phases; if interrupted, it logs a
                // warning, clears both flags and returns without reporting.
                if (Thread.currentThread().isInterrupted()) {
                    byte b = encodedBytes[165];
                    decodeString(seed >>> 1, b, b + 4);
                    byte b1 = encodedBytes[152];
                    byte b2 = encodedBytes[5];
                    decodeString(b1, b2, b2 | 0x7c);
                    SdkState.database.addLog(SdkState.lastScanId, decodeString(encodedBytes[141], encodedBytes[5], 160), true);
                    int n = seed - 3;
                    String category = decodeString(26, n, n | 0x82);
                    byte b3 = encodedBytes[165];
                    VosLogger.logWarning(category, decodeString(seed >>> 1, b3, b3 + 4), decodeString(encodedBytes[141], encodedBytes[5], 160), true);
                    ThreatScanner.stopRunning(this.scanner, false);
                    ThreatScanner.setAggregatorCreated(this.scanner, false);
                    return;
                }
                // First-phase results go to the listener before the second phase starts.
                ThreatScanner.getListener(this.scanner).report(threats, decodeString(encodedBytes[26], encodedBytes[152], -encodedBytes[11]));
                ThreatScanner.setAggregatorCreated(this.scanner, false);
                DialogQueue flagStore = DialogQueue.getInstance();
                Context context = ThreatScanner.getContext(this.scanner);
                byte b = encodedBytes[21];
                flagStore.handleEvent(context, decodeString(seed >>> 1, b, b | 0x80), true);
                // The second-phase aggregator is also created on first use only.
                if (ThreatScanner.getCheckAggregator(this.scanner) == null) {
                    ThreatScanner.setStore(this.scanner, new ThreatCheckAggregator(ThreatScanner.getContext(this.scanner), ThreatScanner.getNativeChecker(this.scanner)));
                }
                checkResults.addAll(ThreatScanner.getCheckAggregator(this.scanner).scan());
                // Like the earlier check, but aggregatorCreated is already false at this point.
                if (Thread.currentThread().isInterrupted()) {
                    byte b1 = encodedBytes[165];
                    decodeString(seed >>> 1, b1, b1 + 4);
                    decodeString(encodedBytes[152], encodedBytes[5], seed << 1);
                    SdkState.database.addLog(SdkState.lastScanId, decodeString(encodedBytes[141], encodedBytes[5], 96), true);
                    int n = seed - 3;
                    String category = decodeString(26, n, n | 0x82);
                    byte b2 = encodedBytes[165];
                    VosLogger.logWarning(category, decodeString(seed >>> 1, b2, b2 + 4), decodeString(encodedBytes[141], encodedBytes[5], 96), true);
                    ThreatScanner.stopRunning(this.scanner, false);
                    return;
                }
                // Clearing running before the report lets a start() call made during the report
                // launch a new task.
                ThreatScanner.stopRunning(this.scanner, false);
                EventSink listener = ThreatScanner.getListener(this.scanner);
                byte b2 = encodedBytes[21];
                byte b3 = encodedBytes[152];
                listener.report(checkResults, decodeString(b2, b3, b3));
                DialogQueue flagStore1 = DialogQueue.getInstance();
                Context context1 = ThreatScanner.getContext(this.scanner);
                byte b4 = encodedBytes[14];
                byte b5 = encodedBytes[21];
                flagStore1.handleEvent(context1, decodeString(b4, b5, b5 | 0x23), true);
            }
            return;
        } catch (Exception e) {
            ThreatScanner.stopRunning(this.scanner, false);
            byte b = encodedBytes[165];
            decodeString(seed >>> 1, b, b + 4);
            byte b1 = encodedBytes[165];
            decodeString(seed >>> 1, b1, b1 + 4);
        }
    }
}
}
