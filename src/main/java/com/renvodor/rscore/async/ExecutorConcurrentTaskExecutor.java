/*
 * Runs an array of Runnables on a new fixed-size thread pool for each call, then waits for them
 * one by one. After each task finishes, the cancel listener is checked, and a cancel stops the
 * pool. A failed or interrupted wait shuts the pool down and is rethrown as RuntimeException.
 */
package com.renvodor.rscore.async;

import java.util.HashSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ExecutorConcurrentTaskExecutor implements ConcurrentTaskExecutor {
  private final int maxConcurrentTasks;

  public ExecutorConcurrentTaskExecutor() {
    this(5);
  }

  public ExecutorConcurrentTaskExecutor(int maxConcurrentTasks) {
    this.maxConcurrentTasks = maxConcurrentTasks;
  }

  @Override
  public void executeTasks(Runnable[] encodeTasks, CancelledListener cancelledListener) {
    // The pool size caps how many tasks run at once. Tasks beyond it queue until a thread is free.
    ExecutorService taskExecutor = Executors.newFixedThreadPool(this.maxConcurrentTasks);
    HashSet futures = new HashSet();
    for (Runnable encodeTask : encodeTasks) {
      Future future = taskExecutor.submit(encodeTask);
      futures.add(future);
    }

    // HashSet iteration is not submission order, so tasks are awaited in no fixed order.
    for (Future future : (HashSet<Future>) futures)
      try {
        future.get();
        if (cancelledListener.isCancelled()) {
          // shutdownNow interrupts running tasks and drops any that have not started.
          taskExecutor.shutdownNow();
          break;
        }
      }
      catch (InterruptedException | CancellationException | ExecutionException e) {
        e.printStackTrace();
        taskExecutor.shutdown();
        throw new RuntimeException(e);
      }
    // release the pool threads once the tasks are done
    taskExecutor.shutdown();
  }
}
