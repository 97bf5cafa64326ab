/*
 * Runs tasks on an application server's CommonJ Work Manager without compiling against the
 * commonj.work API. init loads the Work and WorkManager interfaces through the runtime class
 * loader, finds schedule by reflection and looks the manager up in JNDI under the subclass's
 * getWorkMgrJNDI name. execute wraps each Runnable in a WorkAdapterImpl, then in a dynamic proxy
 * implementing Work, and passes that proxy to schedule. The proxy switches the thread's context
 * class loader to the application loader for each call it forwards.
 */
package com.elnovio.execution.adapter;

import com.elnovio.execution.ThreadPool;
import com.elnovio.execution.impl.GWThreadPool;
import com.elnovio.integration.jndi.JNDIContext;
import com.elnovio.integration.runtime.Environment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedAction;

public abstract class CommonJAdapter extends GWThreadPool implements ThreadPool {

  /**
   * The interfaces are named by string and loaded in init, so nothing here depends on CommonJ at
   * compile time.
   */
  private static final String commonjWork = "commonj.work.Work";
  private static final String commonjWorkManager = "commonj.work.WorkManager";
  /**
   * These reflective handles are static, so all adapter instances share them, and each init that
   * gets past its null check reassigns them from its own runtime class loader.
   */
  private static Class<?> workInt;
  private static Class<?> workMgrInt;
  private static Method scheduleM;
  /**
   * Null until a JNDI lookup succeeds; init treats null as the signal to try again, and statistics
   * prints it as is.
   */
  private Object workMgr;

  private Environment _env;
  private JNDIContext _ctx;

  public CommonJAdapter(String name, Environment env, JNDIContext ctx) {
    super(name);
    _env = env;
    _ctx = ctx;
  }

  @Override
  public Type type() {
    return Type.COMMONJ;
  }

  @Override
  public String name() {
    // Reports the JNDI name of the Work Manager, not the name passed to the constructor.
    return getWorkMgrJNDI();
  }

  public abstract String getWorkMgrJNDI();

  /**
   * The calls that the Work proxy forwards: run, isDaemon and release.
   */
  public static interface WorkAdapter extends Runnable {

    public boolean isDaemon();

    public void release();
  }

  static class WorkAdapterImpl implements WorkAdapter {
    final Runnable _work;

    WorkAdapterImpl(Runnable runner) {
      this._work = runner;
    }

    public void run() {
      _work.run();
    }

    public boolean isDaemon() {
      // Every wrapped task reports itself as a daemon to the Work Manager.
      return true;
    }

    public void release() {
    }
  }

  /**
   * init runs before the Work Manager is read, so a failed lookup is retried on every execute and
   * surfaces as a RuntimeException to the caller.
   */
  public void execute(Runnable command) {
    init();
    startWork(workMgr, new WorkAdapterImpl(command));
  }

  public void shutdown() {
  }

  /**
   * Package-private and reachable without execute, so it runs init itself; after the first
   * successful lookup, init only checks workMgr.
   */
  void startWork(Object workManager, WorkAdapter work) {
    init();
    // schedule expects a Work, so the adapter is first turned into a proxy; invokeM wraps any
    // reflection failure in a RuntimeException.
    invokeM(scheduleM, workManager, adaptWork(work, _env));
  }

  public void init() {
    if (workMgr != null) {
      return;
    }
    try {
      // initialize=false loads the class without running its static initializers, using the
      // server's runtime loader that can see commonj.work.
      workInt = Class.forName(commonjWork, false, _env.getRuntimeEnv());
      workMgrInt = Class.forName(commonjWorkManager, false, _env.getRuntimeEnv());
      scheduleM = findMethod(workMgrInt, "schedule", workInt);

      // The lookup runs last, so workMgr becomes non-null only after the Method handles are ready.
      workMgr = _ctx.lookup(getWorkMgrJNDI());

      log.info("Initialized Work Manager: {}", this);
    } catch (Exception e) {
      // Leaving workMgr null makes the next init call attempt the whole lookup again.
      workMgr = null;
      log.error("Unable to initialize the CommonJ runtime thread pool." +
              "  Try re-configuring the referenced thread pools in the application server.", e);
      throw new RuntimeException("Unable to initialize the CommonJ runtime thread pool." +
              "  Try re-configuring the referenced thread pools in the application server.", e);
    }
  }

  private static Method findMethod(Class<?> clazz, String methodName, Class<?> parameterType) {
    try {
      // First tries an exact match for schedule(Work).
      return clazz.getMethod(methodName, parameterType);
    } catch (Exception e) {
      // Fall back to searching the methods manually
      for (Method m : clazz.getMethods()) {
        if (m.getName().equals(methodName) && (m.getParameterTypes() == null || m.getParameterTypes().length == 0)) {
          return m;
        }
      }

      // If nothing matches, the original lookup exception is rethrown, wrapped.
      throw new RuntimeException(e);
    }
  }

  /**
   * Transforms a {@link WorkAdapter} into a CommonJ <code>Work</code> using reflection.
   */
  private static Object adaptWork(WorkAdapter work, Environment env) {
    // The proxy is defined in the runtime loader and implements only the Work interface.
    return Proxy.newProxyInstance(env.getRuntimeEnv(), new Class[]{workInt},
            new WorkProxyInvocationHandler(work, env));
  }

  /**
   * This invocation handler accepts calls on the CommonJ Work object, since the compiler doesn't know about the
   * commonj.work.* classes, we must rely on reflection.
   */
  private static class WorkProxyInvocationHandler implements InvocationHandler {
    final WorkAdapter _w;
    final Environment _env;

    public WorkProxyInvocationHandler(WorkAdapter w, Environment env) {
      this._w = w;
      this._env = env;
    }

    /**
     * Saves the current context loader, installs the application loader for the call and restores
     * the saved one in finally, so the worker thread gets its loader back even when the task
     * throws.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      String mName = method.getName();
      ClassLoader ccl = getCCL();
      try {
        setCCL(_env.getAppEnv());
        // Proxy passes null args for a zero-argument call, so the null test selects the no-arg
        // run, isDaemon and release.
        if ("run".equals(mName) && args == null) {
          _w.run();
          return null;
        } else if ("isDaemon".equals(mName) && args == null) {
          return _w.isDaemon();
        } else if ("release".equals(mName) && args == null) {
          _w.release();
        }

        // Any other method, or a call that has arguments, returns null.
        return null;
      } finally {
        setCCL(ccl);
      }
    }
  }

  private static Object invokeM(Method method, Object target, Object arg) {
    try {
      return method.invoke(target, arg);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public String statistics() {
    // Shows the looked-up manager's toString, or "null" before a lookup has succeeded.
    return String.valueOf(workMgr);
  }

  /**
   * If Java 2 Security Manager is enabled, set/getContextClassLoader method
   * need certain permission to be granted in the security policy file. Otherwise
   * sandbox won't work.
   */
  private static ClassLoader getCCL() {
    try {
      return AccessController.<ClassLoader>doPrivileged(
              new PrivilegedAction<ClassLoader>() {
                public ClassLoader run() {
                  return Thread.currentThread().getContextClassLoader();
                }
              }
      );
    } catch (Exception e) {
      ThreadPool.log.debug("getCCL", e);
      // A null result makes setCCL do nothing.
      return null;
    }
  }

  private static void setCCL(final ClassLoader tCL) {
    try {
      if (tCL == null)
        return;

      AccessController.doPrivileged(
              new PrivilegedAction<Object>() {
                public Object run() {
                  Thread.currentThread().setContextClassLoader(tCL);
                  return null;
                }
              }
      );
    } catch (Exception e) {
      // Failures are logged only at debug level; the thread keeps the loader it had.
      ThreadPool.log.debug("setCCL", e);
    }
  }
}
