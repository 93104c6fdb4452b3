/*
 * Supplies AuthenticationFlowResolver through Dagger's Factory interface. get() takes an
 * AuthenticationFlowResolverImpl from the held provider, passes it through
 * AppModule.provideAuthenticationFlowResolver and returns it as the interface. A null result
 * throws NullPointerException instead of being injected.
 */
package com.altario.common.dagger;

import com.altario.p2g.business.AuthenticationFlowResolver;
import com.altario.p2g.business.AuthenticationFlowResolverImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvideSignInFlowResolverFactory
    implements Factory<AuthenticationFlowResolver> {
  private final AppModule module;
  private final Provider<AuthenticationFlowResolverImpl> authenticationFlowResolverProvider;

  public AppModule_ProvideSignInFlowResolverFactory(
      AppModule module,
      Provider<AuthenticationFlowResolverImpl> authenticationFlowResolverProvider) {
    // These checks run only when Java assertions are enabled. Otherwise a null module or provider
    // is stored and fails at the first get().
    assert module != null;
    this.module = module;
    assert authenticationFlowResolverProvider != null;
    this.authenticationFlowResolverProvider = authenticationFlowResolverProvider;
  }

  @Override
  public AuthenticationFlowResolver get() {
    // The provider is asked on every call, so whether callers share one resolver depends on that
    // provider, not on this factory.
    AuthenticationFlowResolver provided =
        module.provideAuthenticationFlowResolver(authenticationFlowResolverProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AuthenticationFlowResolver> create(
      AppModule module,
      Provider<AuthenticationFlowResolverImpl> authenticationFlowResolverProvider) {
    return new AppModule_ProvideSignInFlowResolverFactory(module, authenticationFlowResolverProvider);
  }
}
