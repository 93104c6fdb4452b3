/*
 * Adapts AppModule.provideStoreManager to Dagger's Factory so the component can request a
 * StoreManager. Each get() calls the module again, and a null result is rejected with a
 * NullPointerException instead of being injected.
 */
package com.altario.common.dagger;

import com.altario.p2g.business.StoreManager;

import dagger.internal.Factory;

public final class AppModule_ProvideStoreManagerFactory implements Factory<StoreManager> {
  private final AppModule module;

  public AppModule_ProvideStoreManagerFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public StoreManager get() {
    StoreManager provided = module.provideStoreManager();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<StoreManager> create(AppModule module) {
    return new AppModule_ProvideStoreManagerFactory(module);
  }
}
