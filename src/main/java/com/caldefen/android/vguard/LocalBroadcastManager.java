/*
 * Delivers intents inside the process. registerReceiver records the filters of each receiver.
 * sendBroadcast matches an intent against those filters under the receivers lock, queues the
 * intent with its matching receivers, and posts message 1 to a handler bound to the main looper.
 * executePendingBroadcasts drains that queue and calls onReceive on each target. The receivers map
 * and the pending list are shared state, both guarded by the receivers monitor, while receivers
 * themselves are called outside that lock.
 */
package com.caldefen.android.vguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.caldefen.android.BroadcastHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process broadcasts: an intent sent here reaches the receivers registered here whose filters
 * match it, on the main looper, and never leaves the process.
 */
public final class LocalBroadcastManager {
    public static LocalBroadcastManager instance;
    public final Context appContext;
    /**
     * A LinkedHashMap keeps registration order, so receivers that match the same intent are called
     * in the order they were first registered. The map is also the lock for pending.
     */
    public final Map<BroadcastReceiver, List<IntentFilter>> receivers = new LinkedHashMap<>();
    public final List<Object[]> pending = new ArrayList<>();
    public final BroadcastHandler handler;

    private LocalBroadcastManager(Context context) {
        appContext = context;
        handler = new BroadcastHandler(this, context.getMainLooper());
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the process-wide instance
            // holds no activity.
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            // Registering the same receiver again adds another filter to its list rather than
            // replacing it. A filter added twice is stored twice, but the break in sendBroadcast
            // still delivers the intent to that receiver once.
            if (!receivers.containsKey(receiver)) {
                receivers.put(receiver, new ArrayList<>());
            }
            receivers.get(receiver).add(filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            // Drops all filters of the receiver at once. Broadcasts already queued for it are
            // still delivered, because each pending entry holds its own target list.
            receivers.remove(receiver);
        }
    }

    /**
     * Queues the intent for every matching receiver, each once; false when none matches.
     */
    public boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (receivers) {
            // The MIME type is resolved once per intent, using the content resolver for content
            // URIs, and the same value is used for every filter.
            String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
            for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : receivers.entrySet()) {
                for (IntentFilter filter : entry.getValue()) {
                    // match returns a negative value when the filter does not match. The last
                    // argument is only a log tag.
                    if (filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                        targets.add(entry.getKey());
                        // Stops at the first matching filter, so a receiver with several matching
                        // filters gets the intent once.
                        break;
                    }
                }
            }
            if (targets.isEmpty()) {
                return false;
            }
            // Each entry pairs the intent at index 0 with its target list at index 1.
            // executePendingBroadcasts casts back to exactly this layout.
            pending.add(new Object[]{intent, targets});
            // At most one message 1 is outstanding. Later sends only add to pending, and one drain
            // picks them all up.
            if (!handler.hasMessages(1)) {
                handler.sendEmptyMessage(1);
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public static void executePendingBroadcasts(LocalBroadcastManager manager) {
        while (true) {
            Object[][] batch;
            synchronized (manager.receivers) {
                if (manager.pending.isEmpty()) {
                    return;
                }
                // The batch is copied and cleared under the lock, and receivers are then called
                // without it, so onReceive can register or send without blocking on the lock.
                // Broadcasts sent during delivery land in pending and are handled by the next pass
                // of the loop.
                batch = manager.pending.toArray(new Object[0][]);
                manager.pending.clear();
            }
            for (Object[] broadcast : batch) {
                for (BroadcastReceiver receiver : (List<BroadcastReceiver>) broadcast[1]) {
                    receiver.onReceive(manager.appContext, (Intent) broadcast[0]);
                }
            }
        }
    }
}
