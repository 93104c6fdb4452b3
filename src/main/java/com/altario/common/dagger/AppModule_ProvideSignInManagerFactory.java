/*
 * Adapts AppModule.provideSignInManager to Dagger's Factory interface so the component can ask for
 * a SignInManager through a Provider. Each get() calls the module again, and a null result becomes
 * a NullPointerException.
 */
package com.altario.common.dagger;

import com.altario.p2g.business.SignInManager;

import dagger.internal.Factory;

public final class AppModule_ProvideSignInManagerFactory implements Factory<SignInManager> {
  private final AppModule module;

  public AppModule_ProvideSignInManagerFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SignInManager get() {
    SignInManager provided = module.provideSignInManager();
    // The assert in the constructor is checked only when assertions are enabled, so a null module
    // would instead surface here as a NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SignInManager> create(AppModule module) {
    return new AppModule_ProvideSignInManagerFactory(module);
  }
}
