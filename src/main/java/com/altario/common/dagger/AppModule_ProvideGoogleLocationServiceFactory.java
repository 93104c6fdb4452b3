/*
 * Supplies GoogleLocationAPIClient by calling AppModule.provideGoogleLocationAPIClient. That
 * method builds a new client, so each get() here returns a separate instance. A null result throws
 * NullPointerException.
 */
package com.altario.common.dagger;

import com.altario.p2g.business.GoogleLocationAPIClient;

import dagger.internal.Factory;

public final class AppModule_ProvideGoogleLocationServiceFactory
    implements Factory<GoogleLocationAPIClient> {
  private final AppModule module;

  public AppModule_ProvideGoogleLocationServiceFactory(AppModule module) {
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public GoogleLocationAPIClient get() {
    GoogleLocationAPIClient provided = module.provideGoogleLocationAPIClient();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<GoogleLocationAPIClient> create(AppModule module) {
    return new AppModule_ProvideGoogleLocationServiceFactory(module);
  }
}
