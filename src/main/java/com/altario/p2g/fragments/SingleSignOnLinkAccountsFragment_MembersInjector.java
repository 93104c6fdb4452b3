/*
 * Fills the dependency fields of a SingleSignOnLinkAccountsFragment for Dagger. The static create
 * factory builds the injector from one members injector for BaseFragment and four providers.
 * injectMembers later writes one value from each provider into the fragment. The base injector
 * runs before the subclass fields are set, so inherited members are ready first. Providers are
 * held rather than values, so each injectMembers call asks every provider again.
 */
package com.altario.p2g.fragments;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.common.fragments.BaseFragment;
import com.altario.p2g.business.AuthenticationFlowResolver;
import com.altario.p2g.misc.SingleSignOnPlugins;
import com.altario.util.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SingleSignOnLinkAccountsFragment_MembersInjector implements MembersInjector<SingleSignOnLinkAccountsFragment> {
  private final MembersInjector<BaseFragment> baseMembersInjector;
  private final Provider<SingleSignOnPlugins> ssoPluginsProvider;
  private final Provider<ConfigurationManager> configurationManagerProvider;
  private final Provider<AuthenticationFlowResolver> authenticationFlowResolverProvider;
  private final Provider<Bus> busProvider;

  public SingleSignOnLinkAccountsFragment_MembersInjector(MembersInjector<BaseFragment> baseMembersInjector, Provider<SingleSignOnPlugins> ssoPluginsProvider, Provider<ConfigurationManager> configurationManagerProvider, Provider<AuthenticationFlowResolver> authenticationFlowResolverProvider, Provider<Bus> busProvider) {  
    // These asserts run only when the JVM has assertions enabled; otherwise a null argument is
    // stored and only fails once injectMembers calls it.
    assert baseMembersInjector != null;
    this.baseMembersInjector = baseMembersInjector;
    assert ssoPluginsProvider != null;
    this.ssoPluginsProvider = ssoPluginsProvider;
    assert configurationManagerProvider != null;
    this.configurationManagerProvider = configurationManagerProvider;
    assert authenticationFlowResolverProvider != null;
    this.authenticationFlowResolverProvider = authenticationFlowResolverProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public void injectMembers(SingleSignOnLinkAccountsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are injected first, then the four fields of this fragment, each taken
    // from its provider at this moment; whether a provider hands back a shared or a new object
    // depends on its binding.
    baseMembersInjector.injectMembers(instance);
    instance.singleSignOnPlugins = ssoPluginsProvider.get();
    instance.configurationManager = configurationManagerProvider.get();
    instance.authenticationFlowResolver = authenticationFlowResolverProvider.get();
    instance.bus = busProvider.get();
  }

  public static MembersInjector<SingleSignOnLinkAccountsFragment> create(MembersInjector<BaseFragment> baseMembersInjector, Provider<SingleSignOnPlugins> ssoPluginsProvider, Provider<ConfigurationManager> configurationManagerProvider, Provider<AuthenticationFlowResolver> authenticationFlowResolverProvider, Provider<Bus> busProvider) {  
      return new SingleSignOnLinkAccountsFragment_MembersInjector(baseMembersInjector, ssoPluginsProvider, configurationManagerProvider, authenticationFlowResolverProvider, busProvider);
  }
}
