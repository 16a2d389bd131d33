/*
 * Keeps one single-thread executor for submitted runnables. A shut-down executor is replaced on
 * the next execute, and the restart is logged to SdkState.database. The latch starts at one, so
 * other threads can wait on it until countDownAndStop releases them and stops the executor.
 */
package com.caldefen.android;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
   public static final byte[] keyTable = new byte[0];
   public static String tag = BackgroundExecutor.class.getSimpleName();
   public CountDownLatch ready = new CountDownLatch(1);
   public ExecutorService executor = Executors.newSingleThreadExecutor();

   // Decodes an obfuscated string from the key table.
   public static String decodeString(int offset, int start, int length) {
      // The output holds 28 - 3 * length bytes, so length must be 9 or less, or the array is empty
      // or negative and the code throws. Each byte after the first is the previous byte minus the
      // next table entry, read from index offset * 24 + 4.
      int size = 28 - length * 3;
      int value = start * 4 + 101;
      int index = offset * 24 + 4;
      byte[] table = keyTable;
      byte[] out = new byte[size];
      int position = 0;
      int current = value;

      while(true) {
         int next = position + 1;
         out[position] = (byte)current;
         if (next == size) {
            return new String(out, 0);
         }

         value = table[index];
         ++index;
         position = next;
         current -= value;
      }
   }

   public final void countDownAndStop() {
      CountDownLatch latch = this.ready;
      if (latch != null) {
         latch.countDown();
      }

      this.shutdown();
   }

   public final void execute(Runnable runnable) {
      if (this.executor != null) {
         // Replace an executor that has already been stopped.
         if (this.executor.isShutdown() || this.executor.isTerminated()) {
            this.executor = Executors.newSingleThreadExecutor();
            SdkState.database.addLog(tag, decodeString(keyTable[8], keyTable[8] - 1, keyTable[8] - 1).intern(), false);
         }

         this.executor.execute(runnable);
      }

   }

   /**
    * This sets the field to null. After that, execute silently drops runnables instead of creating
    * a new executor, because only a non-null executor that has been stopped is replaced.
    */
   public void shutdown() {
      if (this.executor != null) {
         decodeString(keyTable[8] - 1, keyTable[8] - 1, keyTable[8]).intern();
         this.executor.shutdown();
         this.executor = null;
      }

   }
}
