/*
 * OSGi Declarative Services component that publishes one ThreadPool per configuration and forwards
 * every call to a pool chosen by server type. Activation needs the Environment and JNDIContext
 * references. startup then builds the pool through ThreadPoolFactory and reads the trace flag,
 * which update refreshes when the configuration changes. With tracing on, execute wraps each task
 * in a ThreadMonitor that logs its thread, its start time and its duration. Deactivation clears
 * the references and shuts the pool down.
 */
package com.elnovio.execution.impl;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;
import aQute.bnd.annotation.component.Deactivate;
import aQute.bnd.annotation.component.Modified;
import aQute.bnd.annotation.component.Reference;
import aQute.bnd.annotation.metatype.Configurable;

import com.google.common.base.Preconditions;
import com.elnovio.execution.ThreadPool;
import com.elnovio.execution.adapter.JBossAdapter;
import com.elnovio.execution.adapter.WebLogicAdapter;
import com.elnovio.execution.adapter.WebSphereAdapter;
import com.elnovio.integration.jndi.JNDIContext;
import com.elnovio.integration.runtime.Environment;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This is the service wrapping the user selected thread pool
 * it is packaged as a DS component.
 */
@Component(name = "com.elnovio.execution.ThreadPool",
        provide = ThreadPool.class,
        designateFactory = ThreadPool.Config.class,
        configurationPolicy = ConfigurationPolicy.optional,
        immediate = true)
public class GWThreadPoolManager implements ThreadPool {

  /**
   * Service references
   */
  private final AtomicReference<Environment> _env = new AtomicReference<>();
  /**
   * Held in AtomicReference so that the unset methods can clear a reference only if it still
   * points to the service that is leaving.
   */
  private final AtomicReference<JNDIContext> _ctx = new AtomicReference<>();

  /**
   * The marshaled thread pool
   */
  private ThreadPool threadPool;

  /**
   * Trace configuration
   */
  private volatile boolean doTrace = false;

  /**
   * Setup a reference to Environment Service
   *
   * @param env
   */
  @Reference
  public void setEnvironment(Environment env) {
    _env.set(env);
  }

  public void unsetEnvironment(Environment env) {
    // compareAndSet leaves a replacement service in place if it was bound before the old one was
    // unbound.
    _env.compareAndSet(env, null);
  }

  @Reference
  public void setJNDIContext(JNDIContext ctx) {
    _ctx.set(ctx);
  }

  public void unsetJNDIContext(JNDIContext ctx) {
    _ctx.compareAndSet(ctx, null);
  }

  @Activate
  public void startup(Map<String, Object> props) {
    try {

      // ID of the activating thread, only for the init log line; -1 if it cannot be read.
      long tID = getThreadID();

      Environment env = _env.get();
      JNDIContext ctx = _ctx.get();

      // Fails activation with a NullPointerException when either reference is missing.
      Preconditions.checkNotNull(env, "Environment Service not initialized");
      Preconditions.checkNotNull(ctx, "JNDIContext Service not initialized");

      // The pool is created first, and the trace flag is read from the same props right after.
      threadPool = ThreadPoolFactory.createThreadPool(env, ctx, props);
      update(props);

      log.info("init {} ({})", threadPool, tID);
      log.debug("props: {}", printProps(props));
    } catch (Exception e) {
      log.error("startup", e);
      // Rethrown after logging, so the DS runtime sees that activation failed.
      throw e;
    }
  }

  /**
   * Only the trace flag is applied from changed configuration; startup applies it from the first
   * configuration too.
   */
  @Modified
  public void update(Map<String, Object> props) {
    /**
     * The type of thread pool is already defined by the  factory
     * that will dynamically  marshall to any execution environment
     */
    ThreadPool.Config config = parseConfig(props);
    /**
     * Configure the trace mode
     * -> if there is a specific input use this
     * -> default is to set it to false
     */
    doTrace = config.gwthreadpootrace() != null ? Boolean.parseBoolean(config.gwthreadpootrace()) : false;
  }

  /**
   * Shutdown the thread pool
   */
  @Deactivate
  public void stop() {
    _env.set(null);
    _ctx.set(null);
    // For the CommonJ adapters shutdown does nothing; the server owns the Work Manager.
    threadPool.shutdown();
    threadPool = null;
  }

  /**
   * Create the thread pool based  on the available environment
   * and user configuration
   */
  static class ThreadPoolFactory {

    public static ThreadPool createThreadPool(Environment env, JNDIContext ctx, Map<String, Object> props) {
      ThreadPool.Config config = parseConfig(props);
      String workMgrJNDI = config.workmanagerjndi();
      String threadPoolName = config.gwthreadpoolname();
      String threadPoolSize = config.gwthreadpoolsize();
      // Type and size are used only on JBoss and other non-CommonJ servers; WebSphere and WebLogic
      // use the JNDI name instead.
      ThreadPool.Type type = config.gwthreadpooltype();

      Environment.ServerType svr = env.getServerType();
      switch (svr) {
        case WebSphere:
          WebSphereAdapter wasTp = new WebSphereAdapter(threadPoolName, env, ctx, workMgrJNDI);
          // The constructor already ran init, so this call returns at once once the Work Manager
          // is found.
          wasTp.init();
          return wasTp;
        case WebLogic:
          WebLogicAdapter wlsTp = new WebLogicAdapter(threadPoolName, env, ctx, workMgrJNDI);
          wlsTp.init();
          return wlsTp;
        case JBoss6:
        case JBoss7:
          //JBossAdapter will call a GWThreadPool that the user wants to be mapped
          ThreadPool mappedPool = new GWThreadPool.DefaultThreadPool(threadPoolName, threadPoolSize, type);
          // On JBoss the configured executor pool is built and then wrapped so that it reports
          // JBOSS.
          return new JBossAdapter(threadPoolName, mappedPool);
        default:
          // Every other server type gets the configured executor pool directly.
          return new GWThreadPool.DefaultThreadPool(threadPoolName, threadPoolSize, type);
      }
    }
  }

  private static ThreadPool.Config parseConfig(Map<String, Object> props) {
    // Builds a Config proxy whose methods read the matching keys from props.
    return Configurable.createConfigurable(ThreadPool.Config.class, props);
  }

  @Override
  public UUID getID() {
    return threadPool.getID();
  }

  @Override
  public String name() {
    return threadPool.name();
  }

  @Override
  public void execute(Runnable command) {
    long threadID = 0;
    // The volatile flag is read once, so all three checks agree even if update changes it during
    // the call.
    boolean doTrace = this.doTrace;

    if (doTrace) {
      threadID = getThreadID();
      log.trace("execute {} {} {}", threadID, threadPool.getID(), threadPool);
    }

    if (doTrace) {
      //Thread Monitor
      threadPool.execute(new ThreadMonitor(threadPool, command));
    } else {
      // Without tracing the task is handed over unwrapped.
      threadPool.execute(command);
    }

    if (doTrace) {
      log.trace("execute {} {} {}", threadID, threadPool.getID(), threadPool);
    }
  }

  @Override
  public void shutdown() {
    threadPool.shutdown();
  }

  private static long getThreadID() {
    try {
      return AccessController.<Long>doPrivileged(
              new PrivilegedAction<Long>() {
                public Long run() {
                  return Thread.currentThread().getId();
                }
              }
      );
    } catch (Exception e) {
      // -1 marks a thread ID that could not be read.
      return -1;
    }
  }

  public static class ThreadMonitor implements Runnable {

    final ThreadPool _tp;
    final Runnable _run;
    /**
     * The task's hashCode, taken once, pairs a task's start and end trace lines.
     */
    final int _hc;

    ThreadMonitor(ThreadPool tp, Runnable runnable) {
      _tp = tp;
      _run = runnable;
      _hc = _run.hashCode();
    }

    @Override
    public void run() {
      long tID = getThreadID();
      long time = System.currentTimeMillis();
      // The first line logs the start time in epoch milliseconds.
      log.trace("run {} {} {} {} {} {} {}", tID, time, _hc, _tp.getID(), _tp, _tp.statistics(), _run);
      try {
        _run.run();
      } finally {
        // Runs even if the task throws; the time becomes elapsed milliseconds, so a start at 1000
        // and an end at 1250 logs 250.
        time = System.currentTimeMillis() - time;
        log.trace("run {} {} {} {} {} {} {}", tID, time, _hc, _tp.getID(), _tp, _tp.statistics(), _run);
      }
    }
  }

  @Override
  public String toString() {
    Environment env = _env.get();
    // Shows "noenv" once the Environment reference has been cleared by stop or unset.
    return "ThreadPool [" + (env != null ? env.getServerType().toString() : "noenv") + " " + threadPool + "]";
  }

  @Override
  public String statistics() {
    return threadPool.statistics();
  }

  @Override
  public Type type() {
    return threadPool.type();
  }

  private static String printProps(Map<String, Object> map) {
    // Formats entries as "{a=1, b=2}"; an empty map gives "{}".
    Iterator<Map.Entry<String, Object>> i = map.entrySet().iterator();
    if (!i.hasNext())
      return "{}";

    StringBuilder sb = new StringBuilder();
    sb.append('{');
    // The loop ends only through the return after the last entry.
    for (; ; ) {
      Map.Entry<String, Object> e = i.next();
      String key = e.getKey();
      Object value = e.getValue();
      sb.append(key);
      sb.append('=');
      sb.append(value);
      if (!i.hasNext())
        return sb.append('}').toString();
      sb.append(',').append(' ');
    }
  }
}
