package com.elnovio.stubs;

import com.elnovio.integration.runtime.Environment;

/**
 * Stand-in for the application server's runtime description: it reports the server type it is
 * given, and this bundle's own class loader serves as both the server's and the application's.
 */
public class StubEnvironment implements Environment {

  private final ServerType _type;

  public StubEnvironment(ServerType type) {
    _type = type;
  }

  @Override
  public ServerType getServerType() {
    return _type;
  }

  @Override
  public ClassLoader getRuntimeEnv() {
    return StubEnvironment.class.getClassLoader();
  }

  @Override
  public ClassLoader getAppEnv() {
    return StubEnvironment.class.getClassLoader();
  }
}
