/*
 * Builds a new TargetPrerequisites on each get(), taking a store manager and a sign-in manager
 * from their providers at that moment, so no instance is cached here.
 */
package com.altario.util.deeplinking;

import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TargetPrerequisites_Factory
    implements Factory<TargetPrerequisites> {
  private final Provider<StoreManager> storeManagerProvider;
  private final Provider<SignInManager> signInManagerProvider;

  public TargetPrerequisites_Factory(Provider<StoreManager> storeManagerProvider,
      Provider<SignInManager> signInManagerProvider) {  
    assert storeManagerProvider != null;
    this.storeManagerProvider = storeManagerProvider;
    assert signInManagerProvider != null;
    this.signInManagerProvider = signInManagerProvider;
  }

  @Override
  public TargetPrerequisites get() {  
    // Argument order matters: the constructor takes the store manager first and the sign-in
    // manager second.
    return new TargetPrerequisites(storeManagerProvider.get(), signInManagerProvider.get());
  }

  /**
   * Static helper that wraps the two providers in a new factory.
   */
  public static Factory<TargetPrerequisites> create(Provider<StoreManager> storeManagerProvider,
      Provider<SignInManager> signInManagerProvider) {  
    return new TargetPrerequisites_Factory(storeManagerProvider, signInManagerProvider);
  }
}
