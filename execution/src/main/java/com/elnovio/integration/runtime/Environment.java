package com.elnovio.integration.runtime;

/**
 * The runtime the platform runs in, handed to the thread pool as an OSGi service.
 */
public interface Environment {

  enum ServerType {
    WebSphere,
    WebLogic,
    JBoss6,
    JBoss7,
    /**
     * A plain Java SE runtime, with no application server.
     */
    J2SE
  }

  ServerType getServerType();

  /**
   * The application server's class loader, which sees its APIs such as commonj.work.
   */
  ClassLoader getRuntimeEnv();

  /**
   * The application's class loader, the context class loader while a work runs.
   */
  ClassLoader getAppEnv();
}
