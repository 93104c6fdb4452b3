/*
 * Dagger factory written as a single-element enum. Each get() returns a new DefaultEventBus,
 * though all of them forward to the same EventBus.
 */
package com.altario.util;

import dagger.internal.Factory;

public enum DefaultEventBus_Factory implements Factory<DefaultEventBus> {
  INSTANCE;

  @Override public DefaultEventBus get() {  
    return newEventBus();
  }

  public DefaultEventBus newEventBus() {  
    return new DefaultEventBus();
  }

  public static Factory<DefaultEventBus> getInstance() {  
    return INSTANCE;
  }
}
