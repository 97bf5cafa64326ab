/*
 * Base for the thread pools, giving each pool a time-based UUID and a name that is never null,
 * plus DefaultThreadPool, which is backed by an ExecutorService. DefaultThreadPool either builds a
 * java.util.concurrent executor from a Type and a size string or wraps one that is handed in. It
 * forwards every Executor and ExecutorService call to that executor. Its type, name and UUID are
 * fixed at construction.
 */
package com.elnovio.execution.impl;

import com.fasterxml.uuid.EthernetAddress;
import com.fasterxml.uuid.Generators;
import com.fasterxml.uuid.NoArgGenerator;
import com.elnovio.execution.ThreadPool;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class GWThreadPool implements ThreadPool {

  /**
   * UUIDs are based on the Ethernet address of the interface
   */
  private static final NoArgGenerator _uuidGen = Generators.timeBasedGenerator(EthernetAddress.fromInterface());

  /**
   * The UUID of the thread pool
   */
  protected final UUID _uuid = _uuidGen.generate();

  protected final String _name;

  public GWThreadPool(String name) {
    // A null name becomes "gw_default".
    _name = name != null ? name : "gw_default";
  }

  @Override
  public UUID getID() {
    return _uuid;
  }

  @Override
  public String name() {
    return _name;
  }

  public static class DefaultThreadPool extends GWThreadPool implements ThreadPool, ExecutorService {
    private final ExecutorService _exs;
    private final Type _type;

    public DefaultThreadPool(String name) {
      // This constructor always uses a ForkJoinPool with the default parallelism and reports
      // FORKJOIN.
      super(name != null ? name : "gw_default");
      _exs = new ForkJoinPool();
      _type = Type.FORKJOIN;
    }

    @Override
    public Type type() {
      return _type;
    }

    public DefaultThreadPool(String name, String size, Type type) {
      super(name);
      // A null type is treated as FORKJOIN.
      _type = type != null ? type : Type.FORKJOIN;
      switch (_type) {
        case CACHED:
          // Threads come from DefaultThreadFactory keyed by the raw name argument, not the
          // defaulted _name.
          _exs = Executors.newCachedThreadPool(DefaultThreadFactory.getDefaultThreadFactory(name));
          break;
        case FIXED:
          if (size == null) {
            throw new NullPointerException("Thread pool size cannot be null");
          }
          // The size string is parsed as a decimal int, so "8" gives eight threads and a
          // non-numeric value throws NumberFormatException.
          _exs = Executors.newFixedThreadPool(Integer.parseInt(size), DefaultThreadFactory.getDefaultThreadFactory(name));
          break;
        case SINGLE:
          _exs = Executors.newSingleThreadExecutor(DefaultThreadFactory.getDefaultThreadFactory(name));
          break;
        default:
          // FORKJOIN and every remaining type (COMMONJ, JBOSS, CUSTOM) get a ForkJoinPool, but
          // _type keeps the requested value, so toString shows, for example, "jboss".
          _exs = new ForkJoinPool();
          break;
      }
    }

    public DefaultThreadPool(String name, ExecutorService es) {
      super(name);
      _exs = es;
      // Wraps an executor the caller built and reports CUSTOM; shutdown on this pool shuts that
      // executor down.
      _type = Type.CUSTOM;
    }

    @Override
    public void execute(Runnable command) {
      _exs.execute(command);
    }

    @Override
    public void shutdown() {
      _exs.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
      return _exs.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
      return _exs.isShutdown();
    }

    @Override
    public boolean isTerminated() {
      return _exs.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
      return _exs.awaitTermination(timeout, unit);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
      return _exs.submit(task);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
      return _exs.submit(task, result);
    }

    @Override
    public Future<?> submit(Runnable task) {
      return _exs.submit(task);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
      return _exs.invokeAll(tasks);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
      return _exs.invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
      return _exs.invokeAny(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
      return _exs.invokeAny(tasks, timeout, unit);
    }

    @Override
    public String toString() {
      // For example, "workers fixed [<uuid>]"; name and lower-cased type come first.
      return _name + " " + _type.toString().toLowerCase() + " [" + _uuid + "]";
    }

    @Override
    public String statistics() {
      // Uses the executor's toString; ThreadPoolExecutor includes its state, pool size, active
      // threads, queued tasks and completed tasks.
      return String.valueOf(_exs);
    }
  }
}
