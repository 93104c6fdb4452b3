/*
 * Dagger members injector for RegisterFragment. It first runs the AuthenticationBaseFragment
 * injector and then sets three fields on the fragment from their providers. The providers are kept
 * and queried on each injectMembers call, so each injection receives whatever the providers return
 * at that moment. create is a static factory taking the same arguments as the constructor.
 */
package com.altario.p2g.fragments;

import com.altario.p2g.business.AuthenticationFlowResolver;
import com.altario.p2g.misc.LocationModule;
import com.altario.p2g.misc.SingleSignOnPlugins;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegisterFragment_MembersInjector implements MembersInjector<RegisterFragment> {
  private final MembersInjector<AuthenticationBaseFragment> authenticationBaseInjector;
  private final Provider<LocationModule> locationModuleProvider;
  private final Provider<AuthenticationFlowResolver> authenticationFlowResolverProvider;
  private final Provider<SingleSignOnPlugins> singleSignOnPluginsProvider;

  public RegisterFragment_MembersInjector(
      MembersInjector<AuthenticationBaseFragment> authenticationBaseInjector,
      Provider<LocationModule> locationModuleProvider,
      Provider<AuthenticationFlowResolver> authenticationFlowResolverProvider,
      Provider<SingleSignOnPlugins> singleSignOnPluginsProvider) {  
    // These asserts check only when assertions are enabled; otherwise a null argument is stored
    // and only fails when injectMembers uses it.
    assert authenticationBaseInjector != null;
    this.authenticationBaseInjector = authenticationBaseInjector;
    assert locationModuleProvider != null;
    this.locationModuleProvider = locationModuleProvider;
    assert authenticationFlowResolverProvider != null;
    this.authenticationFlowResolverProvider = authenticationFlowResolverProvider;
    assert singleSignOnPluginsProvider != null;
    this.singleSignOnPluginsProvider = singleSignOnPluginsProvider;
  }

  @Override
  public void injectMembers(RegisterFragment instance) {
    // A null target fails at once with an explicit message, before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class fields are injected before this fragment's own three fields.
    authenticationBaseInjector.injectMembers(instance);
    instance.locationModule = locationModuleProvider.get();
    instance.authenticationFlowResolver = authenticationFlowResolverProvider.get();
    instance.singleSignOnPlugins = singleSignOnPluginsProvider.get();
  }

  /**
   * Returns the concrete injector typed as MembersInjector, so callers depend only on the
   * interface.
   */
  public static MembersInjector<RegisterFragment> create(
      MembersInjector<AuthenticationBaseFragment> authenticationBaseInjector,
      Provider<LocationModule> locationModuleProvider,
      Provider<AuthenticationFlowResolver> authenticationFlowResolverProvider,
      Provider<SingleSignOnPlugins> singleSignOnPluginsProvider) {  
      return new RegisterFragment_MembersInjector(
      authenticationBaseInjector, locationModuleProvider, authenticationFlowResolverProvider, singleSignOnPluginsProvider);
  }
}
