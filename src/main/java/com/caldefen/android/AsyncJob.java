/*
 * Runs a job once on a private single-thread executor, passing the caller's arguments to
 * doInBackground. The executor is shut down right after the job is submitted, so a second execute
 * call on the same instance does nothing. A rejected submission goes to onRejected, and the
 * FileTaskResult from doInBackground is discarded.
 */
package com.caldefen.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public abstract class AsyncJob {
   public final ExecutorService executor = Executors.newSingleThreadExecutor();

   private void runTask(Object[] args) {
      this.doInBackground(args);
   }

   public abstract FileTaskResult doInBackground(Object[] args);

   public abstract void onRejected(RejectedExecutionException exception);

   // Runs the task once on the executor, which is shut down afterwards.
   public final void execute(Object... args) {
      ExecutorService current = this.executor;
      boolean stopped;
      if (current != null && !current.isTerminated()) {
         stopped = this.executor.isShutdown();
      } else {
         stopped = true;
      }

      if (!stopped) {
         try {
            this.executor.execute(() -> this.runTask(args));
         } catch (RejectedExecutionException e) {
            this.onRejected(e);
         } finally {
            // This runs in finally even after a rejection, and shutdown still lets an already
            // submitted task finish.
            ExecutorService toStop = this.executor;
            if (toStop != null) {
               toStop.shutdown();
            }

         }
      }

   }
}
