/*
 * Fills the sign-in fragment's injected field from a dependency injection graph. injectMembers
 * rejects null and lets the base-fragment injector fill inherited members first. It then sets
 * flowResolver from its provider on every call. create is a static factory around the constructor.
 */
package com.altario.p2g.fragments;

import com.altario.p2g.business.AuthenticationFlowResolver;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignInFragment_MembersInjector implements MembersInjector<SignInFragment> {
  private final MembersInjector<AuthenticationBaseFragment> supertypeInjector;
  private final Provider<AuthenticationFlowResolver> flowResolverProvider;

  /**
   * The null checks are assert statements, so they run only when the JVM has assertions enabled.
   */
  public SignInFragment_MembersInjector(MembersInjector<AuthenticationBaseFragment> supertypeInjector, Provider<AuthenticationFlowResolver> flowResolverProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert flowResolverProvider != null;
    this.flowResolverProvider = flowResolverProvider;
  }

  @Override
  public void injectMembers(SignInFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);  
    // Calls get once per injection; whether it returns a shared instance depends on the provider's
    // binding.
    instance.flowResolver = flowResolverProvider.get();
  }

  public static MembersInjector<SignInFragment> create(MembersInjector<AuthenticationBaseFragment> supertypeInjector, Provider<AuthenticationFlowResolver> flowResolverProvider) {  
    return new SignInFragment_MembersInjector(supertypeInjector, flowResolverProvider);
  }
}
