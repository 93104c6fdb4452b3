/*
 * Fills DirectionsFragment's injected members by first running the injector for BaseFragment and
 * then setting locationModule from its provider. Each injectMembers call asks the provider for a
 * module, so whether fragments share one depends on the provider's binding.
 */
package com.altario.p2g.fragments;

import com.altario.common.fragments.BaseFragment;
import com.altario.p2g.misc.LocationModule;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects members for DirectionsFragment.
 */
public final class DirectionsFragment_MembersInjector implements MembersInjector<DirectionsFragment> {
  private final MembersInjector<BaseFragment> baseInjector;
  private final Provider<LocationModule> locationModuleProvider;

  public DirectionsFragment_MembersInjector(MembersInjector<BaseFragment> baseInjector, Provider<LocationModule> locationModuleProvider) {  
    // These null checks run only when Java assertions are enabled.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert locationModuleProvider != null;
    this.locationModuleProvider = locationModuleProvider;
  }

  @Override
  public void injectMembers(DirectionsFragment instance) {  
    // A null instance fails at once, before either injector step runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);      
    instance.locationModule = locationModuleProvider.get();
  }

  public static MembersInjector<DirectionsFragment> create(MembersInjector<BaseFragment> baseInjector, Provider<LocationModule> locationModuleProvider) {  
    return new DirectionsFragment_MembersInjector(baseInjector, locationModuleProvider);
  }
}
