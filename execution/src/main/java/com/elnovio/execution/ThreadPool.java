package com.elnovio.execution;

import java.util.UUID;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The GW thread pool service,
 * <p/>
 * The  gwthreadpooltype  affect how  the gw thread pool  will be initialized.
 * <p/>
 * In an application server environment
 * -> in a commonj environment the GW thread pool is mapped to a Work manager using the JNDI names from configuration.
 * -> in a j2se environment any of the predefined java executor thread pools can be used.
 * -> any remaining type specified is converted to a fork join pool.
 * <p/>
 * The default type is  a fork join pool.
 */
public interface ThreadPool extends Executor {

  final static Logger log = LoggerFactory.getLogger(ThreadPool.class);

  /**
   * This enumeration defines different types of thread pools which
   * are used in GW services.
   */
  enum Type {
    FIXED,
    CACHED,
    SINGLE,
    FORKJOIN,
    COMMONJ,
    JBOSS,
    CUSTOM;
  }

  /**
   * Fixed per instance; the implementations shown generate it once at construction.
   */
  public UUID getID();

  public Type type();

  public String name();

  public void shutdown();

  public String statistics();

  /**
   * The configuration exposed by the thread pool
   */
  interface Config {

    public Type gwthreadpooltype();

    public String workmanagerjndi();

    public String gwthreadpoolname();

    /**
     * Kept as text and parsed as an integer only for the FIXED type.
     */
    public String gwthreadpoolsize();

    /**
     * Read as a boolean by the manager's update; when absent, tracing is off.
     */
    public String gwthreadpootrace();
  }

}
