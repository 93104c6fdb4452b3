/*
 * Supplies ConfigurationManager by calling AppModule.provideConfigurationManager on each get(),
 * which returns ConfigurationManager.getInstance(). A null result throws NullPointerException
 * rather than being injected.
 */
package com.altario.common.dagger;

import com.altario.CircularConfiguration.ConfigurationManager;

import dagger.internal.Factory;

public final class AppModule_ProvideConfigurationManagerFactory
    implements Factory<ConfigurationManager> {
  private final AppModule module;

  public AppModule_ProvideConfigurationManagerFactory(AppModule module) {
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public ConfigurationManager get() {
    ConfigurationManager provided = module.provideConfigurationManager();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ConfigurationManager> create(AppModule module) {
    return new AppModule_ProvideConfigurationManagerFactory(module);
  }
}
