// Stand-in for the PLM platform's REST base classes: an application made of its services.
package com.lanvebex.platform.restServices;

import jakarta.ws.rs.core.Application;

import java.util.Set;

public abstract class ModelerBase extends Application {
  public abstract Class<?>[] getServices();

  @Override
  public Set<Class<?>> getClasses() {
    return Set.of(getServices());
  }
}
