/*
 * Gives each pool thread a name of the form gw-<name>-<n> and makes it a daemon, so pool threads
 * never keep the JVM running.
 */
package com.elnovio.execution.impl;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DefaultThreadFactory implements ThreadFactory {
  
  final String _name;
  
  final ThreadFactory gwTF;
  
  DefaultThreadFactory(String name) {
    _name = name;
    // Guava's %d counter starts at 0 for each factory. For the name "io", the threads are gw-io-0,
    // gw-io-1 and so on.
    gwTF = new ThreadFactoryBuilder()
        .setThreadFactory(Executors.defaultThreadFactory())
        .setNameFormat("gw-" + name + "-%d")
        .setDaemon(true)
        .build();
  }

  @Override
  public Thread newThread(Runnable r) {
    return gwTF.newThread(r);
  }

  public static ThreadFactory getDefaultThreadFactory(String name) {
    return new DefaultThreadFactory(name);
  }

  @Override
  public String toString() {
    return "ThreadFactory [" + _name + "]";
  }
}
