/*
 * Fills an AuthenticationChoiceFragment's injected fields from providers. The superclass injector
 * runs first, then the plugin set and the flow resolver are assigned. create is a static factory
 * that takes the same three collaborators as the constructor.
 */
package com.altario.p2g.fragments;

import com.altario.p2g.business.AuthenticationFlowResolver;
import com.altario.p2g.misc.SingleSignOnPlugins;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthenticationChoiceFragment_MembersInjector implements MembersInjector<AuthenticationChoiceFragment> {
  private final MembersInjector<AuthenticationBaseFragment> superMembersInjector;
  private final Provider<SingleSignOnPlugins> singleSignOnPluginsProvider;
  private final Provider<AuthenticationFlowResolver> authenticationFlowResolverProvider;

  public AuthenticationChoiceFragment_MembersInjector(
      MembersInjector<AuthenticationBaseFragment> superMembersInjector,
      Provider<SingleSignOnPlugins> singleSignOnPluginsProvider,
      Provider<AuthenticationFlowResolver> authenticationFlowResolverProvider) {  
    // These asserts only run when the JVM has assertions enabled, so a null argument otherwise
    // goes unnoticed until injectMembers.
    assert superMembersInjector != null;
    this.superMembersInjector = superMembersInjector;  
    assert singleSignOnPluginsProvider != null;
    this.singleSignOnPluginsProvider = singleSignOnPluginsProvider;  
    assert authenticationFlowResolverProvider != null;
    this.authenticationFlowResolverProvider = authenticationFlowResolverProvider;
  }

  @Override
  public void injectMembers(AuthenticationChoiceFragment instance) {  
    // A null instance is rejected with an explicit NullPointerException before any provider is
    // consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are injected before this class's fields, matching the order of the class
    // hierarchy.
    superMembersInjector.injectMembers(instance);
    // get() is called on every injection, so whether instances are shared depends on each
    // provider's scope.
    instance.singleSignOnPlugins = singleSignOnPluginsProvider.get();
    instance.authenticationFlowResolver = authenticationFlowResolverProvider.get();
  }

  public static MembersInjector<AuthenticationChoiceFragment> create(
      MembersInjector<AuthenticationBaseFragment> superMembersInjector,
      Provider<SingleSignOnPlugins> singleSignOnPluginsProvider,
      Provider<AuthenticationFlowResolver> authenticationFlowResolverProvider) {  
    return new AuthenticationChoiceFragment_MembersInjector(
        superMembersInjector, singleSignOnPluginsProvider, authenticationFlowResolverProvider);
  }
}
