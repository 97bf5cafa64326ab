package com.elnovio.execution.adapter;

import com.elnovio.execution.ThreadPool;
import com.elnovio.integration.jndi.JNDIContext;
import com.elnovio.integration.runtime.Environment;

public class WebSphereAdapter extends CommonJAdapter implements ThreadPool {
  /**
   * JNDI name used when no work manager name is configured.
   */
  private static final String workManagerWAS = "wm/default";
  private final String _workMgrJNDI;

  public WebSphereAdapter(String name, Environment env, JNDIContext ctx, String workMgrJNDI) {
    super(name != null ? name : "default_websphere", env, ctx);
    _workMgrJNDI = workMgrJNDI != null ? workMgrJNDI : workManagerWAS;
    // _workMgrJNDI must be assigned before init below, because init looks up getWorkMgrJNDI(). A
    // failed lookup makes this constructor throw.
    if (workMgrJNDI == null) {
      log.warn(env.getServerType() + " work manager jndi, trying default");
    }
    // call after workMgrJNDI initialization
    super.init();
  }

  @Override
  public void execute(Runnable command) {
    super.execute(command);
  }

  @Override
  public String getWorkMgrJNDI() {
    return _workMgrJNDI;
  }

  @Override
  public Type type() {
    return Type.COMMONJ;
  }

  @Override
  public String toString() {
    return "WebSphereAdapter(" + _workMgrJNDI + ") [" + _uuid + "]";
  }
}
