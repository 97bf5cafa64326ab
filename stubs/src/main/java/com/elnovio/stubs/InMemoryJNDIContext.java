package com.elnovio.stubs;

import com.elnovio.integration.jndi.JNDIContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.naming.NameNotFoundException;

/**
 * Stand-in for the application server's naming service: a map from names to bound objects.
 */
public class InMemoryJNDIContext implements JNDIContext {

  private final Map<String, Object> _bindings = new ConcurrentHashMap<>();

  public void bind(String name, Object obj) {
    _bindings.put(name, obj);
  }

  @Override
  public Object lookup(String name) throws NameNotFoundException {
    Object obj = _bindings.get(name);
    if (obj == null) {
      throw new NameNotFoundException(name + " is not bound");
    }
    return obj;
  }
}
