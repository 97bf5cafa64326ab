package com.elnovio.stubs;

import com.elnovio.integration.jndi.JNDIContext;
import com.elnovio.integration.runtime.Environment;
import com.elnovio.integration.runtime.Environment.ServerType;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for the application server: registers the Environment, of the server type that the
 * property gw.servertype names (J2SE when unset), and a JNDIContext that holds one CommonJ work
 * manager at the default names of WebSphere and WebLogic.
 */
public class Activator implements BundleActivator {

  @Override
  public void start(BundleContext context) {
    String type = context.getProperty("gw.servertype");
    context.registerService(Environment.class,
        new StubEnvironment(type != null ? ServerType.valueOf(type) : ServerType.J2SE), null);
    context.registerService(JNDIContext.class, serverNaming(), null);
  }

  /**
   * The server's naming service, with one work manager at the default names of WebSphere and
   * WebLogic.
   */
  static InMemoryJNDIContext serverNaming() {
    InMemoryJNDIContext ctx = new InMemoryJNDIContext();
    StubWorkManager workManager = new StubWorkManager();
    ctx.bind("wm/default", workManager);
    ctx.bind("java:comp/env/default", workManager);
    return ctx;
  }

  @Override
  public void stop(BundleContext context) {
  }
}
