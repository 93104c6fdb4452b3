/*
 * Sets the location client on a new GoogleLocationModule, writing the package-visible field
 * directly since both classes share a package. Each injection asks the provider for a value again.
 */
package com.altario.p2g.misc;

import com.altario.p2g.business.GoogleLocationAPIClient;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets GoogleLocationModule's location client, after the supertype injector has run.
 */
public final class GoogleLocationModule_MembersInjector implements MembersInjector<GoogleLocationModule> {
  private final MembersInjector<Object> supertypeInjector;
  private final Provider<GoogleLocationAPIClient> locationClientProvider;

  public GoogleLocationModule_MembersInjector(MembersInjector<Object> supertypeInjector, Provider<GoogleLocationAPIClient> locationClientProvider) {
    // The asserts check only when assertions are enabled; otherwise a null argument shows up as a
    // NullPointerException at the first injectMembers call.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert locationClientProvider != null;
    this.locationClientProvider = locationClientProvider;
  }

  @Override
  public void injectMembers(GoogleLocationModule instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype's members are injected before this class's own field.
    supertypeInjector.injectMembers(instance);
    instance.locationClient = locationClientProvider.get();
  }

  public static MembersInjector<GoogleLocationModule> create(MembersInjector<Object> supertypeInjector, Provider<GoogleLocationAPIClient> locationClientProvider) {
    return new GoogleLocationModule_MembersInjector(supertypeInjector, locationClientProvider);
  }
}
