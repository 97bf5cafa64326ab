/*
 * Checks that a DefaultThreadPool built around a given executor reports type CUSTOM, runs tasks on
 * that executor and shuts it down along with the pool.
 */
package com.elnovio.execution.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.execution.ThreadPool;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class GWThreadPoolTest {

  @Test
  public void customPoolRunsTasksOnTheExecutorItWraps() throws Exception {
    ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "given"));
    GWThreadPool.DefaultThreadPool pool = new GWThreadPool.DefaultThreadPool("mine", executor);
    CompletableFuture<String> ranOn = new CompletableFuture<>();

    pool.execute(() -> ranOn.complete(Thread.currentThread().getName()));

    assertEquals(ThreadPool.Type.CUSTOM, pool.type());
    // The factory names the executor's only thread "given", so the name proves which executor ran
    // the task; the timeout keeps a lost task from hanging the test.
    assertEquals("given", ranOn.get(5, TimeUnit.SECONDS));
    pool.shutdown();
    assertTrue(executor.isShutdown());
  }
}
