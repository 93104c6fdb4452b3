/*
 * Supplies LocationModule through Dagger's Factory interface. get() takes a GoogleLocationModule
 * from the held provider, passes it through AppModule.provideLocationModule and returns the result
 * as the interface. A null result throws NullPointerException.
 */
package com.altario.common.dagger;

import com.altario.p2g.misc.GoogleLocationModule;
import com.altario.p2g.misc.LocationModule;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvideLocationModuleFactory implements Factory<LocationModule> {
  private final AppModule module;
  private final Provider<GoogleLocationModule> googleLocationModuleProvider;

  public AppModule_ProvideLocationModuleFactory(
      AppModule module, Provider<GoogleLocationModule> googleLocationModuleProvider) {
    // These checks run only when Java assertions are enabled. Otherwise a null argument is stored
    // and fails at the first get().
    assert module != null;
    this.module = module;
    assert googleLocationModuleProvider != null;
    this.googleLocationModuleProvider = googleLocationModuleProvider;
  }

  @Override
  public LocationModule get() {
    // Each call asks the provider again, so whether instances repeat depends on that provider.
    LocationModule provided = module.provideLocationModule(googleLocationModuleProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LocationModule> create(
      AppModule module, Provider<GoogleLocationModule> googleLocationModuleProvider) {
    return new AppModule_ProvideLocationModuleFactory(module, googleLocationModuleProvider);
  }
}
