/*
 * Polled by ExecutorConcurrentTaskExecutor after each finished task to decide whether to stop
 * early.
 */
package com.renvodor.rscore.async;

public interface CancelledListener {
  boolean isCancelled();
}
