/*
 * Supplies Bus through Dagger's Factory interface by passing the DefaultEventBus from its provider
 * through AppModule.provideBus. A null result from the module becomes a NullPointerException.
 */
package com.altario.common.dagger;

import com.altario.util.Bus;
import com.altario.util.DefaultEventBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvideBusFactory implements Factory<Bus> {
  private final AppModule module;
  private final Provider<DefaultEventBus> defaultEventBusProvider;

  public AppModule_ProvideBusFactory(
      AppModule module, Provider<DefaultEventBus> defaultEventBusProvider) {
    // These checks run only when assertions are enabled, so a null otherwise surfaces at the first
    // get().
    assert module != null;
    this.module = module;
    assert defaultEventBusProvider != null;
    this.defaultEventBusProvider = defaultEventBusProvider;
  }

  @Override
  public Bus get() {
    // The provider is asked again on every call.
    Bus provided = module.provideBus(defaultEventBusProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Bus> create(
      AppModule module, Provider<DefaultEventBus> defaultEventBusProvider) {
    return new AppModule_ProvideBusFactory(module, defaultEventBusProvider);
  }
}
