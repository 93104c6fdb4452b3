/*
 * Supplies the SingleSignOnPlugins binding by passing an implementation obtained from an injected
 * Provider to AppModule.provideSingleSignOnPlugins. A null result from the module is turned into a
 * NullPointerException.
 */
package com.altario.common.dagger;

import com.altario.p2g.misc.SingleSignOnPlugins;
import com.altario.p2g.misc.SingleSignOnPluginsImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvideSingleSignOnPluginsFactory implements Factory<SingleSignOnPlugins> {
  private final AppModule module;
  private final Provider<SingleSignOnPluginsImpl> provider;

  public AppModule_ProvideSingleSignOnPluginsFactory(AppModule module, Provider<SingleSignOnPluginsImpl> provider) {
    assert module != null;
    this.module = module;
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public SingleSignOnPlugins get() {
    // Each call takes a value from the provider before calling the module. In DaggerAppComponent
    // that provider is unscoped, but this factory is wrapped in ScopedProvider, so it runs at most
    // once per component.
    SingleSignOnPlugins provided = module.provideSingleSignOnPlugins(provider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SingleSignOnPlugins> create(AppModule module, Provider<SingleSignOnPluginsImpl> provider) {
    return new AppModule_ProvideSingleSignOnPluginsFactory(module, provider);
  }
}
