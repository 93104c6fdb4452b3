/*
 * Creates SingleSignOnPluginsImpl by taking a context, a configuration manager and a bus from
 * their providers and passing them to the constructor. Each get() makes a new instance, so the
 * configuration flag is read again and a new Facebook plugin is built whenever it is set.
 */
package com.altario.p2g.misc;

import android.content.Context;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.util.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory. Every get() builds new plugins from the current values of the three providers.
 */
public final class SingleSignOnPluginsImpl_Factory implements Factory<SingleSignOnPluginsImpl> {
  private final Provider<Context> contextProvider;
  private final Provider<ConfigurationManager> configurationManagerProvider;
  private final Provider<Bus> busProvider;

  public SingleSignOnPluginsImpl_Factory(Provider<Context> contextProvider, Provider<ConfigurationManager> configurationManagerProvider, Provider<Bus> busProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider fails at the
    // first get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert configurationManagerProvider != null;
    this.configurationManagerProvider = configurationManagerProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public SingleSignOnPluginsImpl get() {
    // Arguments are passed in the constructor's order: context, configuration manager, bus.
    return new SingleSignOnPluginsImpl(contextProvider.get(), configurationManagerProvider.get(), busProvider.get());
  }

  public static Factory<SingleSignOnPluginsImpl> create(Provider<Context> contextProvider, Provider<ConfigurationManager> configurationManagerProvider, Provider<Bus> busProvider) {
    // Same as calling the constructor, typed as the Factory interface.
    return new SingleSignOnPluginsImpl_Factory(contextProvider, configurationManagerProvider, busProvider);
  }
}
