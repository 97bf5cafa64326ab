/*
 * Wraps a scheduled executor that the application server manages, found by JNDI name, as a
 * GWThreadPool. init() must run first: until then getExecutor and getScheduledExecutorService both
 * return null. The container owns the executor's lifecycle, so the shutdown methods do nothing and
 * report a pool that never stops.
 */
package com.elnovio.execution.adapter;

import com.elnovio.execution.Type;
import com.elnovio.execution.impl.Config;
import com.elnovio.execution.impl.GWThreadPool;
import com.elnovio.integration.jndi.JNDIContext;
import com.elnovio.integration.runtime.Environment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class J2EEManagedAdapter extends GWThreadPool {
  private static final String DEFAULT_MANAGED_SCHEDULED_EXECUTOR_SERVICE_JNDI = 
      "java:comp/DefaultManagedScheduledExecutorService";
  
	public static final String ADAPTER_TYPE = "J2EE";
  public static final String ADAPTER_NAME = "J2EEManagedAdapter";
	
  protected final JNDIContext _ctx;
  
	protected String _workMgrJNDI;

	protected Config _config;
	
	protected ScheduledExecutorService _workMgr;
	
	public J2EEManagedAdapter(String name, Environment env, 
			JNDIContext ctx, String workMgrJNDI, Config config) {
		// A null name falls back to a fixed default pool name.
		super(name != null ? name : "default_j2ee_managed", env);
		_ctx = ctx;
		_config = config;
		_workMgrJNDI = workMgrJNDI;
	}

	@Override
	public Type type() { return Type.J2EE_MANAGED; }

  @Override
   protected ExecutorService getExecutor() {
    return _workMgr;
  }
	
	@Override
	protected ScheduledExecutorService getScheduledExecutorService() {
	  return _workMgr;
	}
	
	public void init() {
    // A repeated init() keeps the executor it already found and skips the lookup.
    if (_workMgr != null) {
      return;
    }
	  if (_workMgrJNDI == null) {
	    String notSetMsg = "J2EE has no work manager jndi configured";
      // A missing JNDI name stops start-up unless servermode is "dev" (in any case). In dev mode
      // the adapter tries the container's default managed scheduled executor instead.
      if (!_config.servermode().equalsIgnoreCase("dev")) {
        log.error(notSetMsg);
        throw new RuntimeException(notSetMsg);
      }
      _workMgrJNDI = DEFAULT_MANAGED_SCHEDULED_EXECUTOR_SERVICE_JNDI;
	    log.warn(notSetMsg + ", trying default " + _workMgrJNDI);
	  }
		try {
			// If the bound object is not a ScheduledExecutorService, the cast fails here and the
			// catch below rethrows it.
			_workMgr = (ScheduledExecutorService) _ctx.lookup(_workMgrJNDI);
			log.info("Initialized the J2EE runtime thread pool with jndi " +
					_workMgrJNDI);
		} catch(Exception e) {
      // Leaving the field null lets a later init() try the lookup again instead of returning
      // early.
      _workMgr = null;
      String errMsg = 
          "Unable to initialize the J2EE runtime thread pool with jndi " +
              _workMgrJNDI + 
              ".  Try re-configuring the referenced thread pool in the application server.";
			log.error(errMsg, e);
			throw new RuntimeException(errMsg, e);
		}
	}

	@Override
	public void shutdown() {
	  // do nothing for J2EE Managed Pools
	}

	@Override
	public List<Runnable> shutdownNow() {
		return new ArrayList<>();
	}

	@Override
	public boolean isShutdown() {
		return false;
	}

	@Override
	public boolean isTerminated() {
		return false;
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit) {
		return false;
	}

	@Override
	public String statistics() {
		// Returns the executor's own toString(), or "null" before a successful init().
		return String.valueOf(_workMgr);
	}
	
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(ADAPTER_NAME).append("(");
    sb.append(_workMgrJNDI);
    sb.append(") [");
    sb.append(_uuid);
    sb.append("]");
    return sb.toString();
  }
}
