/*
 * Fills the injectable fields of an AuthenticationBaseFragment. injectMembers first runs the
 * BaseFragment injector, then sets bus from its provider, which is queried on each call. A null
 * instance throws NullPointerException. The constructor's null checks are assertions, so they run
 * only when assertions are enabled.
 */
package com.altario.p2g.fragments;

import com.altario.common.fragments.BaseFragment;
import com.altario.util.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthenticationBaseFragment_MembersInjector implements MembersInjector<AuthenticationBaseFragment> {
  private final MembersInjector<BaseFragment> baseInjector;

  private final Provider<Bus> busProvider;

  public AuthenticationBaseFragment_MembersInjector(
      MembersInjector<BaseFragment> baseInjector,
      Provider<Bus> busProvider) {
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public void injectMembers(AuthenticationBaseFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    instance.bus = busProvider.get();
  }

  public static MembersInjector<AuthenticationBaseFragment> create(
      MembersInjector<BaseFragment> baseInjector,
      Provider<Bus> busProvider) {
    return new AuthenticationBaseFragment_MembersInjector(baseInjector, busProvider);
  }
}
