/*
 * Dagger members injector that fills a StoreLocatorFragment: injectMembers rejects null, lets the
 * Fragment injector fill inherited members, then stores a LocationModule taken from the provider.
 */
package com.altario.s2g.fragments;

import android.support.v4.app.Fragment;

import com.altario.p2g.misc.LocationModule;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StoreLocatorFragment_MembersInjector implements MembersInjector<StoreLocatorFragment> {
  private final MembersInjector<Fragment> fragmentInjector;
  private final Provider<LocationModule> locationModuleProvider;

  public StoreLocatorFragment_MembersInjector(MembersInjector<Fragment> fragmentInjector, Provider<LocationModule> locationModuleProvider) {  
    assert fragmentInjector != null;
    this.fragmentInjector = fragmentInjector;
    assert locationModuleProvider != null;
    this.locationModuleProvider = locationModuleProvider;
  }

  @Override
  public void injectMembers(StoreLocatorFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited Fragment members are injected first, so the subclass field is set last.
    fragmentInjector.injectMembers(instance);
    // The provider is asked on every injection, so whether fragments share one LocationModule
    // depends on how the provider is bound.
    instance.locationModule = locationModuleProvider.get();
  }

  public static MembersInjector<StoreLocatorFragment> create(MembersInjector<Fragment> fragmentInjector, Provider<LocationModule> locationModuleProvider) {    
      return new StoreLocatorFragment_MembersInjector(fragmentInjector, locationModuleProvider);
  }
}
