/*
 * These OSGi metatype settings choose, name and size the thread pool. The J2EE adapter reads
 * servermode to allow a fallback only in dev mode.
 */
package com.elnovio.execution.impl;

import com.elnovio.execution.Type;

import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition
public interface Config {
  
  Type threadpooltype();
  
  String workmanagerjndi();
  
  String threadpoolname();
  
  int threadpoolsize();
  
  boolean threadpooltrace();
  
  String servermode();
}
