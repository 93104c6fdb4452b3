/*
 * Sets the fileManager field of an existing ShoppingListManager from a Provider, implementing
 * Dagger's MembersInjector interface so the injector can fill that field after construction.
 */
package com.altario.p2g.business;

import com.altario.access.persistence.FileManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShoppingListManager_MembersInjector implements MembersInjector<ShoppingListManager> {
  private final Provider<FileManager> fileManagerProvider;

  public ShoppingListManager_MembersInjector(Provider<FileManager> fileManagerProvider) {  
    assert fileManagerProvider != null;
    this.fileManagerProvider = fileManagerProvider;
  }

  @Override
  public void injectMembers(ShoppingListManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on each injectMembers call.
    instance.fileManager = fileManagerProvider.get();
  }

  public static MembersInjector<ShoppingListManager> create(Provider<FileManager> fileManagerProvider) {  
      return new ShoppingListManager_MembersInjector(fileManagerProvider);
  }
}
