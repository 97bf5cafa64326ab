package com.elnovio.stubs;

import commonj.work.Work;
import commonj.work.WorkEvent;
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
    Item item = new Item(work);
    Thread thread = new Thread(item, "work-" + _count.getAndIncrement());
    thread.setDaemon(work.isDaemon());
    thread.start();
    return item;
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

  private static class Item implements WorkItem, Runnable {
    private final Work _work;
    private volatile int _status = WorkEvent.WORK_ACCEPTED;

    Item(Work work) {
      _work = work;
    }

    @Override
    public void run() {
      _status = WorkEvent.WORK_STARTED;
      try {
        _work.run();
      } finally {
        _status = WorkEvent.WORK_COMPLETED;
      }
    }

    @Override
    public Work getResult() {
      return _work;
    }

    @Override
    public int getStatus() {
      return _status;
    }

    @Override
    public int compareTo(Object o) {
      throw new UnsupportedOperationException("compareTo");
    }
  }
}
