package com.elnovio.integration.jndi;

import javax.naming.NamingException;

/**
 * The platform's naming service, handed to the thread pool as an OSGi service.
 */
public interface JNDIContext {

  /**
   * Gives the object bound to the name; fails when nothing is bound to it.
   */
  Object lookup(String name) throws NamingException;
}
