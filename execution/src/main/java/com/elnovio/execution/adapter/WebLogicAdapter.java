package com.elnovio.execution.adapter;

import com.elnovio.execution.ThreadPool;
import com.elnovio.integration.jndi.JNDIContext;
import com.elnovio.integration.runtime.Environment;

public class WebLogicAdapter extends CommonJAdapter implements ThreadPool {

  /**
   * JNDI name used when no work manager name is configured.
   */
  private static final String workManagerWLS = "java:comp/env/default";
  private final String _workMgrJNDI;

  public WebLogicAdapter(String name, Environment env, JNDIContext ctx, String workMgrJNDI) {
    super(name != null ? name : "default_weblogic", env, ctx);
    _workMgrJNDI = workMgrJNDI != null ? workMgrJNDI : workManagerWLS;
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
  public String toString() {
    return "WebLogicAdapter(" + _workMgrJNDI + ") [" + _uuid + "]";
  }

  @Override
  public Type type() {
    return Type.COMMONJ;
  }
}
