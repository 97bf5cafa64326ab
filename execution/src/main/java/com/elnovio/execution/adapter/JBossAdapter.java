/*
 * Presents another ThreadPool as a JBOSS-typed pool: execute, shutdown and statistics go to the
 * wrapped pool, while the UUID, name and toString belong to this adapter.
 */
package com.elnovio.execution.adapter;

import com.elnovio.execution.ThreadPool;
import com.elnovio.execution.impl.GWThreadPool;

public class JBossAdapter extends GWThreadPool implements ThreadPool {

  private final ThreadPool _tp;

  public JBossAdapter(String name, ThreadPool tp) {
    super(name != null ? name : "default_jboss");
    _tp = tp;
  }

  @Override
  public void execute(Runnable command) {
    _tp.execute(command);
  }

  @Override
  public String toString() {
    return "JBossAdapter (" + _name + ") [" + _uuid + "]";
  }

  @Override
  public void shutdown() {
    _tp.shutdown();
  }

  @Override
  public String statistics() {
    return _tp.statistics();
  }

  @Override
  public Type type() {
    return Type.JBOSS;
  }
}
