/*
 * Writes the SingleSignOnPlugins dependency into a SingleSignOnLinkOptionsFragment for Dagger,
 * after the BaseFragment injector has set the inherited members. The provider is asked again on
 * every injectMembers call.
 */
package com.altario.p2g.fragments;

import com.altario.common.fragments.BaseFragment;
import com.altario.p2g.misc.SingleSignOnPlugins;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SingleSignOnLinkOptionsFragment_MembersInjector implements MembersInjector<SingleSignOnLinkOptionsFragment> {
  private final MembersInjector<BaseFragment> baseMembersInjector;
  private final Provider<SingleSignOnPlugins> ssoPluginsProvider;

  public SingleSignOnLinkOptionsFragment_MembersInjector(MembersInjector<BaseFragment> baseMembersInjector, Provider<SingleSignOnPlugins> ssoPluginsProvider) {  
    assert baseMembersInjector != null;
    this.baseMembersInjector = baseMembersInjector;
    assert ssoPluginsProvider != null;
    this.ssoPluginsProvider = ssoPluginsProvider;
  }

  @Override
  public void injectMembers(SingleSignOnLinkOptionsFragment instance) {
    // A null target is refused before any injector runs, whereas the constructor's asserts check
    // arguments only when assertions are enabled.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseMembersInjector.injectMembers(instance);
    instance.ssoPlugins = ssoPluginsProvider.get();
  }

  public static MembersInjector<SingleSignOnLinkOptionsFragment> create(MembersInjector<BaseFragment> baseMembersInjector, Provider<SingleSignOnPlugins> ssoPluginsProvider) {  
      return new SingleSignOnLinkOptionsFragment_MembersInjector(baseMembersInjector, ssoPluginsProvider);
  }
}
