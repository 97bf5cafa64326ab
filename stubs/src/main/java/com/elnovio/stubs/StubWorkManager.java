package com.elnovio.stubs;

import commonj.work.Work;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the application server's CommonJ work manager: each scheduled work runs on a
 * thread of its own, a daemon when the work says so. The members the thread pool never calls
 * refuse.
 */
public class StubWorkManager implements WorkManager {

  private final AtomicInteger _count = new AtomicInteger();

  @Override
  public WorkItem schedule(Work work) {
    Thread thread = new Thread(work, "work-" + _count.getAndIncrement());
    thread.setDaemon(work.isDaemon());
    thread.start();
    return new Item();
  }

  @Override
  public WorkItem schedule(Work work, WorkListener listener) {
    throw new UnsupportedOperationException("schedule with a listener");
  }

  @Override
  public boolean waitForAll(Collection workItems, long timeout) {
    throw new UnsupportedOperationException("waitForAll");
  }

  @Override
  public Collection waitForAny(Collection workItems, long timeout) {
    throw new UnsupportedOperationException("waitForAny");
  }

  /**
   * The work item handed back; the thread pool never reads it.
   */
  private static class Item implements WorkItem {
    @Override
    public Work getResult() {
      throw new UnsupportedOperationException("getResult");
    }

    @Override
    public int getStatus() {
      throw new UnsupportedOperationException("getStatus");
    }

    @Override
    public int compareTo(Object o) {
      throw new UnsupportedOperationException("compareTo");
    }
  }
}
