/*
 * Adapts AppModule.provideUserManager to Dagger's Factory for UserManager. Each get() calls the
 * module again, and null is turned into a NullPointerException so that no null user manager is
 * handed to dependents.
 */
package com.altario.common.dagger;

import com.altario.p2g.business.UserManager;

import dagger.internal.Factory;

public final class AppModule_ProvideUserManagerFactory implements Factory<UserManager> {
  private final AppModule module;

  public AppModule_ProvideUserManagerFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UserManager get() {
    UserManager provided = module.provideUserManager();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UserManager> create(AppModule module) {
    return new AppModule_ProvideUserManagerFactory(module);
  }
}
