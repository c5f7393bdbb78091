/*
 * Runs a batch of Runnables and checks a CancelledListener to stop early.
 */
package com.renvodor.rscore.async;

public interface ConcurrentTaskExecutor {
  void executeTasks(Runnable[] runnables, CancelledListener cancelledListener);
}
