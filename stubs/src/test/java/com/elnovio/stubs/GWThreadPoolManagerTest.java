package com.elnovio.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elnovio.execution.ThreadPool;
import com.elnovio.execution.adapter.CommonJAdapter;
import com.elnovio.execution.impl.GWThreadPoolManager;
import com.elnovio.integration.runtime.Environment.ServerType;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import javax.naming.NameNotFoundException;
import org.junit.Test;

/**
 * GWThreadPoolManager as the OSGi host joins it: both services set, then started with its
 * configuration.
 */
public class GWThreadPoolManagerTest {

  private static GWThreadPoolManager start(ServerType type, String... keysAndValues) {
    Map<String, Object> props = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      props.put(keysAndValues[i], keysAndValues[i + 1]);
    }
    GWThreadPoolManager manager = new GWThreadPoolManager();
    manager.setEnvironment(new StubEnvironment(type));
    manager.setJNDIContext(Activator.serverNaming());
    manager.startup(props);
    return manager;
  }

  /** The thread a task ran on, and the context class loader it saw there. */
  private static Object[] runTask(ThreadPool pool) throws Exception {
    CompletableFuture<Object[]> ran = new CompletableFuture<>();
    pool.execute(() -> ran.complete(new Object[] {Thread.currentThread(),
        Thread.currentThread().getContextClassLoader()}));
    return ran.get(5, TimeUnit.SECONDS);
  }

  private static Thread threadOfTask(ThreadPool pool) throws Exception {
    return (Thread) runTask(pool)[0];
  }

  @Test
  public void j2seWithNoConfigurationRunsTasksOnTheDefaultForkJoinPool() throws Exception {
    GWThreadPoolManager manager = start(ServerType.J2SE);

    assertEquals(ThreadPool.Type.FORKJOIN, manager.type());
    assertEquals("gw_default", manager.name());
    assertTrue(threadOfTask(manager).getName().startsWith("ForkJoinPool-"));
  }

  @Test
  public void configuredJavaPoolsRunTasksOnDaemonThreadsNamedAfterThePool() throws Exception {
    GWThreadPoolManager fixed = start(ServerType.J2SE,
        "gwthreadpooltype", "FIXED", "gwthreadpoolsize", "2", "gwthreadpoolname", "orders");
    Thread thread = threadOfTask(fixed);

    assertEquals(ThreadPool.Type.FIXED, fixed.type());
    assertEquals("orders", fixed.name());
    assertEquals("gw-orders-0", thread.getName());
    assertTrue(thread.isDaemon());

    for (ThreadPool.Type type : new ThreadPool.Type[] {ThreadPool.Type.CACHED, ThreadPool.Type.SINGLE}) {
      GWThreadPoolManager manager = start(ServerType.J2SE,
          "gwthreadpooltype", type.name(), "gwthreadpoolname", "p");
      assertEquals(type, manager.type());
      assertEquals("gw-p-0", threadOfTask(manager).getName());
    }
  }

  @Test
  public void fixedPoolWithoutSizeFailsTheStart() {
    assertThrows(NullPointerException.class, () -> start(ServerType.J2SE, "gwthreadpooltype", "FIXED"));
  }

  @Test
  public void stopShutsThePoolDown() throws Exception {
    GWThreadPoolManager manager = start(ServerType.J2SE,
        "gwthreadpooltype", "FIXED", "gwthreadpoolsize", "1", "gwthreadpoolname", "s");
    Thread thread = threadOfTask(manager);

    manager.stop();

    thread.join(5000);
    assertFalse(thread.isAlive());
  }

  @Test
  public void commonjServersRunTasksThroughTheWorkManagerWithTheApplicationLoader() throws Exception {
    ClassLoader caller = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], null));
    try {
      for (ServerType type : new ServerType[] {ServerType.WebSphere, ServerType.WebLogic}) {
        GWThreadPoolManager manager = start(type);
        Object[] ran = runTask(manager);

        assertEquals(ThreadPool.Type.COMMONJ, manager.type());
        assertTrue(((Thread) ran[0]).getName().startsWith("work-"));
        assertSame(new StubEnvironment(type).getAppEnv(), ran[1]);
      }
    } finally {
      Thread.currentThread().setContextClassLoader(caller);
    }
  }

  @Test
  public void commonjAdapterLooksUpTheWorkManagerOnItsFirstTask() throws Exception {
    ThreadPool lazy = new CommonJAdapter("lazy", new StubEnvironment(ServerType.WebSphere),
        Activator.serverNaming()) {
      public String getWorkMgrJNDI() {
        return "wm/default";
      }
    };

    assertTrue(threadOfTask(lazy).getName().startsWith("work-"));
  }

  @Test
  public void unboundWorkManagerNameFailsTheStart() {
    RuntimeException e = assertThrows(RuntimeException.class,
        () -> start(ServerType.WebSphere, "workmanagerjndi", "wm/missing"));

    assertTrue(e.getMessage().startsWith("Unable to initialize the CommonJ runtime thread pool."));
    assertTrue(e.getCause() instanceof NameNotFoundException);
  }

  @Test
  public void jbossWrapsTheConfiguredJavaPool() throws Exception {
    GWThreadPoolManager manager = start(ServerType.JBoss7,
        "gwthreadpooltype", "SINGLE", "gwthreadpoolname", "jb");

    assertEquals(ThreadPool.Type.JBOSS, manager.type());
    assertEquals("gw-jb-0", threadOfTask(manager).getName());
  }

  @Test
  public void traceConfiguredAtStartTracesTheTasks() throws Exception {
    assertTrue(traced(start(ServerType.J2SE, "gwthreadpootrace", "true")));
    assertFalse(traced(start(ServerType.J2SE)));
  }

  /** Whether a task's ThreadMonitor line, naming this pool, reaches the log. */
  private static boolean traced(ThreadPool pool) throws Exception {
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log, true));
    try {
      runTask(pool);
    } finally {
      System.setErr(err);
    }
    return Pattern.compile(" - run .* " + pool.getID() + " ").matcher(log.toString()).find();
  }
}
