/*
 * Exposes AppModule.provideTune as a Dagger Factory for Tune. get() calls the module on every
 * request and throws a NullPointerException if it returns null.
 */
package com.altario.common.dagger;

import com.tune.Tune;

import dagger.internal.Factory;

public final class AppModule_ProvideTuneFactory implements Factory<Tune> {
  private final AppModule module;

  public AppModule_ProvideTuneFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Tune get() {
    Tune provided = module.provideTune();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Tune> create(AppModule module) {
    return new AppModule_ProvideTuneFactory(module);
  }
}
