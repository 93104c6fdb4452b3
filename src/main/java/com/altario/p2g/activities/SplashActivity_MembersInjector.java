/*
 * Fills SplashActivity's injected fields. The parent Activity injector runs first; then tune and
 * locationModule are set to whatever their providers return on that injectMembers call.
 */
package com.altario.p2g.activities;

import android.app.Activity;

import com.altario.p2g.misc.LocationModule;
import com.tune.Tune;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final MembersInjector<Activity> parentInjector;
  private final Provider<Tune> tuneProvider;
  private final Provider<LocationModule> locationModuleProvider;

  public SplashActivity_MembersInjector(
      MembersInjector<Activity> parentInjector,
      Provider<Tune> tuneProvider,
      Provider<LocationModule> locationModuleProvider) {
    // These asserts check only when Java assertions are enabled.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert tuneProvider != null;
    this.tuneProvider = tuneProvider;
    assert locationModuleProvider != null;
    this.locationModuleProvider = locationModuleProvider;
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // A null target fails with NullPointerException before any injector or provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    parentInjector.injectMembers(instance);
    instance.tune = tuneProvider.get();
    instance.locationModule = locationModuleProvider.get();
  }

  /**
   * Static factory that simply calls the constructor with the same three arguments.
   */
  public static MembersInjector<SplashActivity> create(
      MembersInjector<Activity> parentInjector,
      Provider<Tune> tuneProvider,
      Provider<LocationModule> locationModuleProvider) {
    return new SplashActivity_MembersInjector(parentInjector, tuneProvider, locationModuleProvider);
  }
}
