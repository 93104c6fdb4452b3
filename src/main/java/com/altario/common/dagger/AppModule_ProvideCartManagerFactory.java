/*
 * Supplies CartManager by calling AppModule.provideCartManager on each get(), which returns
 * CartManager.getInstance(). A null result throws NullPointerException instead of being injected.
 */
package com.altario.common.dagger;

import com.altario.s2g.business.CartManager;

import dagger.internal.Factory;

public final class AppModule_ProvideCartManagerFactory implements Factory<CartManager> {
  private final AppModule module;

  public AppModule_ProvideCartManagerFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CartManager get() {
    CartManager provided = module.provideCartManager();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static alternative to the constructor that takes the same argument.
   */
  public static Factory<CartManager> create(AppModule module) {
    return new AppModule_ProvideCartManagerFactory(module);
  }
}
