/*
 * Shows server-requested dialogs one after another from a static pending list. enqueue adds
 * requests to that list. handleEvent records named flags, and once the needed flags are set it
 * calls showQueue. showQueue sorts the list, clones its head into current and posts a
 * ShowDialogTask on the main looper. launchDialogActivity registers a QueueReceiver and starts
 * VGDialogActivity with the texts and priorities. When that receiver gets its action, it removes
 * the head and calls showQueue again, so the list drains one entry per broadcast. An empty list
 * resets all state.
 */
package com.caldefen.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.AppInBackgroundFinder;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.VGDialogActivity;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DialogQueue {
    public static DialogQueue instance;
    /**
     * Clone of the list head currently shown. launchDialogActivity reads both of its priority
     * fields, and QueueReceiver checks its priority.
     */
    public ServerRequest current;
    /**
     * Text sent to the dialog as its third string extra. It starts as current.buttonText and is
     * replaced whenever more than one request is waiting.
     */
    public String title;
    /**
     * Must be true for the first of handleEvent's two trigger conditions; the second condition
     * ignores it.
     */
    public boolean enabled;
    /**
     * Static and copy-on-write, so every instance shares one list, and an iteration sees a fixed
     * snapshot while other threads add to it.
     */
    public static CopyOnWriteArrayList pendingDialogs;
    /**
     * Volatile, so a change made on one thread is seen by handleEvent on another. Only showQueue
     * sets it true, just before posting the dialog, and only reset sets it false.
     */
    public static volatile boolean dialogShowing;
    public QueueReceiver receiver;
    public AlertDialog.Builder dialogBuilder;
    public Handler handler;
    /**
     * Maps each event name handleEvent received to true. reset clears it, so flags count only
     * since the last empty queue.
     */
    public static ConcurrentHashMap flags;

    static {
        dialogShowing = false;
        DialogQueue.pendingDialogs = new CopyOnWriteArrayList();
        DialogQueue.flags = new ConcurrentHashMap();
    }

    /**
     * Static accessor that QueueReceiver uses to unregister the receiver that launchDialogActivity
     * stored on its owner.
     */
    public static QueueReceiver getReceiver(final DialogQueue queue) {
        return queue.receiver;
    }

    /**
     * Lazily creates the single shared instance; synchronized so two first callers cannot create
     * two.
     */
    public static synchronized DialogQueue getInstance() {
        if (DialogQueue.instance == null) {
            DialogQueue.instance = new DialogQueue();
        }
        return DialogQueue.instance;
    }

    public static CopyOnWriteArrayList getPendingDialogs() {
        return DialogQueue.pendingDialogs;
    }

    /**
     * Cancels the pending dismissTask of the current dialog, drops every flag and marks nothing as
     * showing. After this, handleEvent must collect its flags again before another dialog appears.
     */
    private void reset() {
        if (this.current != null && this.current.handler != null) {
            this.current.handler.removeCallbacks(this.current.dismissTask);
        }
        if (DialogQueue.flags != null) {
            DialogQueue.flags.clear();
        }
        DialogQueue.dialogShowing = false;
        this.current = null;
    }

    private void showQueue(final Context context, final CopyOnWriteArrayList list) {
        // A null or empty list ends the run: state is reset and nothing is shown.
        if (list == null || list.size() <= 0) {
            this.reset();
            return;
        }
        final boolean wasInBackground = AppInBackgroundFinder.getInstance().wasInBackground();
        new StringBuilder().append(decodeString(152, keyBytes[52], -keyBytes[156]).intern()).append(wasInBackground);
        // Nothing is shown while the app was in the background. The list and dialogShowing are
        // left unchanged, so the requests wait for a later handleEvent.
        if (!wasInBackground) {
            // Sorting first makes list.get(0) the first request by ServerRequest's natural
            // ordering.
            this.sortQueue(list);
            // Set before posting, so a handleEvent that arrives in between does not start a second
            // run.
            DialogQueue.dialogShowing = true;
            this.handler = new Handler(context.getMainLooper());
            this.dialogBuilder = new AlertDialog.Builder(context);
            try {
                // The head is copied, not removed. It stays in the list until QueueReceiver
                // removes it after the dialog reports back.
                this.current = (ServerRequest) ((ServerRequest) list.get(0)).clone();
            }
            catch (Exception ex) {
                this.current = null;
                new StringBuilder().append(decodeString(104, -keyBytes[19], -keyBytes[19] + 5).intern()).append(ex.getMessage());
            }
            if (this.current == null) {
                return;
            }
            final String title = this.current.title;
            final String message = this.current.message;
            this.title = this.current.buttonText;
            // With two or more requests waiting, the button text becomes SdkState.manufacturer, or
            // a decoded default when that is null, and current's priority is set to 1. A single
            // waiting request keeps its own buttonText and priority.
            if (list.size() > 1) {
                if (SdkState.manufacturer != null) {
                    this.title = SdkState.manufacturer;
                }
                else {
                    this.title = decodeString(240, 38, keyBytes[103]).intern();
                }
                final ServerRequest current = this.current;
                current.priority = 1;
            }

            // The dialog task runs on the context's main looper, because UI work has to happen on
            // the main thread.
            this.handler.post(new ShowDialogTask(this, message, context, title));
        } else {
            decodeString(216, keyBytes[52], -keyBytes[27]);
        }
    }

    /**
     * Sorts a snapshot array and writes it back slot by slot; a null slot keeps the list's old
     * element. It is synchronized, so two sorts cannot interleave their writes. Any exception,
     * such as an element that cannot be compared, is swallowed and leaves the list in its previous
     * order.
     */
    private synchronized void sortQueue(final CopyOnWriteArrayList list) {
        try {
            final Object[] array = list.toArray();
            Arrays.sort(array);
            for (int i = 0; i < array.length; ++i) {
                if (array[i] != null) {
                    list.set(i, (ServerRequest) array[i]);
                }
            }
        }
        catch (Exception ex) {
            new StringBuilder().append(decodeString(259, keyBytes[266], keyBytes[266]).intern()).append(ex.getMessage());
        }
    }

    /**
     * Static entry point that QueueReceiver uses to run showQueue on its owner.
     */
    public static void showQueueFor(final DialogQueue queue, final Context context, final CopyOnWriteArrayList list) {
        queue.showQueue(context, list);
    }

    /**
     * Null requests are ignored, and so are requests already present by equals, so queuing the
     * same request twice shows it once.
     */
    public static void enqueue(final ServerRequest serverRequest) {
        if (serverRequest != null && DialogQueue.pendingDialogs != null &&
                !DialogQueue.pendingDialogs.contains(serverRequest)) {
            DialogQueue.pendingDialogs.add(serverRequest);
        }
    }

    public static ServerRequest getCurrent(final DialogQueue queue) {
        return queue.current;
    }

    /**
     * Registers a new QueueReceiver for the dialog's reply before starting VGDialogActivity.
     * Registering first means the reply cannot arrive before a receiver exists. queue.current must
     * be non-null here, because both of its priority fields are read.
     */
    public static void launchDialogActivity(final DialogQueue queue, final Context context, final String title, final String message) {
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(queue.receiver = queue.new QueueReceiver(),
                        new IntentFilter(decodeString(78, -keyBytes[44], -keyBytes[44] + 1).intern()));
        final Intent intent = new Intent(context, VGDialogActivity.class);
        // NEW_TASK is needed to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final Bundle bundle = new Bundle();
        // The extra keys are decoded at every call. The dialog activity has to read the same keys
        // for the texts and priorities to reach it.
        bundle.putString(decodeString(keyBytes[155], keyBytes[103], keyBytes[52]).intern(), title);
        bundle.putString(decodeString(keyBytes[103], keyBytes[110], keyBytes[41]).intern(), message);
        bundle.putString(decodeString(226, keyBytes[110], keyBytes[110]).intern(), queue.title);
        bundle.putInt(decodeString(-keyBytes[109], keyBytes[110], keyBytes[103]).intern(), queue.current.priority);
        bundle.putInt(decodeString(113, -keyBytes[44], keyBytes[8]).intern(), queue.current.basePriority);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static final byte[] keyBytes = {
    };

    /**
     * Builds extra + 4 bytes. The first byte is 116 - seed, and each later byte subtracts the next
     * table entry and 2, reading upward from index 263 - offset. Example: extra 0 gives 4 bytes
     * and reads entries 263 - offset through 265 - offset.
     */
    public static String decodeString(int offset, int seed, int extra) {
        int value = 116 - seed;
        final byte[] keyBytes = DialogQueue.keyBytes;
        final int length = extra + 4;
        int index = 263 - offset;
        final byte[] array = new byte[length];
        int position = 0;
        while (true) {
            final int next = position + 1;
            array[position] = (byte) value;
            if (next == length) {
                return new String(array, 0).intern();
            }
            value = value - keyBytes[index] - 2;
            index++;
            position = next;
        }
    }

    /**
     * In handleEvent this appears as 0x69 | keySeed, which with 132 is 237.
     */
    public static int keySeed;

    static {
        keySeed = 132;
    }

    /**
     * Synchronized, so recording a flag and testing the conditions happen as one step per call.
     * One decoded key starts the queue directly. Any other key is stored as true, and the queue
     * then starts if either condition holds. The first condition is four named flags set, enabled
     * true and SdkState.pollCount exactly 1. The second is the first two of those flags set, with
     * pollCount 0 or the context not restricted.
     */
    public final synchronized void handleEvent(final Context context, final String key, final boolean flag) {
        if (DialogQueue.flags != null) {
            if (key != null && key.equals(decodeString(DialogQueue.keyBytes[238], DialogQueue.keyBytes[33], DialogQueue.keyBytes[16]).intern())) {
                if (!DialogQueue.dialogShowing) {
                    this.showQueue(context, DialogQueue.pendingDialogs);
                }
            }
            else {
                // The key is stored before the test, so the event just received counts toward the
                // condition.
                DialogQueue.flags.put(key, true);
                if (DialogQueue.flags != null && DialogQueue.flags.size() > 0 && ((DialogQueue.flags.get(decodeString(0x69 | DialogQueue.keySeed, DialogQueue.keyBytes[83], DialogQueue.keyBytes[83]).intern()) != null && (boolean)DialogQueue.flags.get(decodeString(0x69 | DialogQueue.keySeed, DialogQueue.keyBytes[83], DialogQueue.keyBytes[83]).intern()) && DialogQueue.flags.get(decodeString(DialogQueue.keyBytes[69], DialogQueue.keyBytes[83], DialogQueue.keyBytes[8]).intern()) != null && (boolean)DialogQueue.flags.get(decodeString(DialogQueue.keyBytes[69], DialogQueue.keyBytes[83], DialogQueue.keyBytes[8]).intern()) && DialogQueue.flags.get(decodeString(DialogQueue.keyBytes[266], DialogQueue.keyBytes[266], DialogQueue.keyBytes[51]).intern()) != null && (boolean)DialogQueue.flags.get(decodeString(DialogQueue.keyBytes[266], DialogQueue.keyBytes[266], DialogQueue.keyBytes[51]).intern()) && DialogQueue.flags.get(decodeString(-DialogQueue.keyBytes[29], DialogQueue.keyBytes[266], -DialogQueue.keyBytes[19]).intern()) != null && (boolean)DialogQueue.flags.get(decodeString(-DialogQueue.keyBytes[29], DialogQueue.keyBytes[266], -DialogQueue.keyBytes[19]).intern()) && this.enabled && SdkState.pollCount == 1) || (DialogQueue.flags.get(decodeString(0x69 | DialogQueue.keySeed, DialogQueue.keyBytes[83], DialogQueue.keyBytes[83]).intern()) != null && (boolean)DialogQueue.flags.get(decodeString(0x69 | DialogQueue.keySeed, DialogQueue.keyBytes[83], DialogQueue.keyBytes[83]).intern()) && DialogQueue.flags.get(decodeString(DialogQueue.keyBytes[69], DialogQueue.keyBytes[83], DialogQueue.keyBytes[8]).intern()) != null && (boolean)DialogQueue.flags.get(decodeString(DialogQueue.keyBytes[69], DialogQueue.keyBytes[83], DialogQueue.keyBytes[8]).intern()) && (SdkState.pollCount == 0 || !Utility.isRestricted(SdkState.getContext()))))) {
                    // dialogShowing stops a second run from starting while a dialog is already on
                    // screen.
                    if (!DialogQueue.dialogShowing) {
                        this.showQueue(context, DialogQueue.pendingDialogs);
                    }
                }
            }
        }
    }

    /**
     * Receives the dialog's reply broadcast. It is registered for one dialog at a time and
     * unregisters owner.receiver once the action has been handled.
     */
    public final class QueueReceiver extends BroadcastReceiver {
        public DialogQueue owner;

        public static final byte[] keyBytes = {
        };

        /**
         * Builds 24 - 16 * lengthSeed bytes. The first byte is 97 - 3 * seed, and each later byte
         * adds the next table entry plus 3, read from index 7 * offset + 4. Example: lengthSeed 0
         * gives 24 bytes and lengthSeed 1 gives 8. Unlike the outer decoder it does not intern, so
         * callers do.
         */
        public static String decodeReceiverString(int offset, int seed, int lengthSeed) {
            final int length = 24 - lengthSeed * 16;
            int value = 97 - seed * 3;
            final byte[] keyBytes = QueueReceiver.keyBytes;
            int index = offset * 7 + 4;
            final byte[] array = new byte[length];
            int position = 0;
            while (true) {
                array[position] = (byte) value;
                if (++position == length) {
                    return new String(array, 0);
                }
                final byte delta = keyBytes[index];
                index++;
                value = value + delta + 3;
            }
        }

        public QueueReceiver() {
            super();
            this.owner = DialogQueue.this;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Any other action is ignored, and the receiver stays registered.
            if (decodeReceiverString(QueueReceiver.keyBytes[17], QueueReceiver.keyBytes[32], QueueReceiver.keyBytes[32]).intern().equals(intent.getAction())) {
                try {
                    final Bundle extras = intent.getExtras();
                    // A true flag extra empties the whole pending list, so no further queued
                    // dialog is shown in this run.
                    if (extras != null && extras.containsKey(decodeReceiverString(QueueReceiver.keyBytes[32], QueueReceiver.keyBytes[32], QueueReceiver.keyBytes[17]).intern()) && extras.getBoolean(decodeReceiverString(QueueReceiver.keyBytes[32], QueueReceiver.keyBytes[32], QueueReceiver.keyBytes[17]).intern()) && !DialogQueue.getPendingDialogs().isEmpty()) {
                        DialogQueue.getPendingDialogs().clear();
                    }
                    // Otherwise the head, the request that was cloned for the dialog just shown,
                    // is removed so that showQueue moves to the next request.
                    if (DialogQueue.getPendingDialogs() != null && DialogQueue.getPendingDialogs().size() > 0) {
                        DialogQueue.getPendingDialogs().remove(0);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (DialogQueue.getCurrent(this.owner) != null && DialogQueue.getCurrent(this.owner).priority > 1 && DialogQueue.getPendingDialogs().size() == 0) {
                    DialogQueue.getPendingDialogs().clear();
                }
                // If the list is now empty, showQueue resets the state; otherwise it shows the
                // next request.
                DialogQueue.showQueueFor(this.owner, context, DialogQueue.getPendingDialogs());
                LocalBroadcastManager.getInstance(context).unregisterReceiver(DialogQueue.getReceiver(this.owner));
            }
        }
    }
}
