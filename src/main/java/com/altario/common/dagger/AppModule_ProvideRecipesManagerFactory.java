/*
 * Supplies RecipesManager by calling AppModule.provideRecipesManager on each get(), which returns
 * RecipesManager.getInstance(). A null result throws NullPointerException rather than being
 * injected.
 */
package com.altario.common.dagger;

import com.altario.p2g.business.RecipesManager;

import dagger.internal.Factory;

public final class AppModule_ProvideRecipesManagerFactory implements Factory<RecipesManager> {
  private final AppModule module;

  public AppModule_ProvideRecipesManagerFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RecipesManager get() {
    RecipesManager provided = module.provideRecipesManager();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static alternative to the constructor that takes the same argument.
   */
  public static Factory<RecipesManager> create(AppModule module) {
    return new AppModule_ProvideRecipesManagerFactory(module);
  }
}
