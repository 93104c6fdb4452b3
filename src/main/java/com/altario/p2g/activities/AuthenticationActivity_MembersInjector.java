/*
 * Fills the dependencies of AuthenticationActivity for Dagger. injectMembers first runs the
 * injector for the ModalActivity base class and then sets singleSignOnPlugins from its provider,
 * so the subclass field is set after the parent's fields. create builds an injector from those two
 * dependencies. A null instance raises NullPointerException instead of being skipped.
 */
package com.altario.p2g.activities;

import com.altario.common.activities.ModalActivity;
import com.altario.p2g.misc.SingleSignOnPlugins;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthenticationActivity_MembersInjector implements MembersInjector<AuthenticationActivity> {
  private final MembersInjector<ModalActivity> modalActivityInjector;
  private final Provider<SingleSignOnPlugins> singleSignOnPluginsProvider;

  public AuthenticationActivity_MembersInjector(
      MembersInjector<ModalActivity> modalActivityInjector,
      Provider<SingleSignOnPlugins> singleSignOnPluginsProvider) {  
    // These null checks use assert, so they run only when assertions are enabled.
    assert modalActivityInjector != null;
    this.modalActivityInjector = modalActivityInjector;
    assert singleSignOnPluginsProvider != null;
    this.singleSignOnPluginsProvider = singleSignOnPluginsProvider;
  }

  @Override
  public void injectMembers(AuthenticationActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    modalActivityInjector.injectMembers(instance);
    instance.singleSignOnPlugins = singleSignOnPluginsProvider.get();
  }

  public static MembersInjector<AuthenticationActivity> create(
      MembersInjector<ModalActivity> modalActivityInjector,
      Provider<SingleSignOnPlugins> singleSignOnPluginsProvider) {  
      return new AuthenticationActivity_MembersInjector(modalActivityInjector, singleSignOnPluginsProvider);
  }
}
