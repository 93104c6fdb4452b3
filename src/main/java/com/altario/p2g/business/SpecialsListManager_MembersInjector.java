/*
 * Copies a FileManager and a Context from their providers into the package-visible fileManager and
 * context fields of a SpecialsListManager, reading each provider once per injectMembers call.
 */
package com.altario.p2g.business;

import android.content.Context;

import com.altario.access.persistence.FileManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SpecialsListManager_MembersInjector implements MembersInjector<SpecialsListManager> {
  private final Provider<FileManager> fileManagerProvider;
  private final Provider<Context> contextProvider;

  public SpecialsListManager_MembersInjector(Provider<FileManager> fileManagerProvider, Provider<Context> contextProvider) {  
    // These checks run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails later, when injectMembers calls get on it.
    assert fileManagerProvider != null;
    this.fileManagerProvider = fileManagerProvider;  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public void injectMembers(SpecialsListManager instance) {  
    // A null target throws before either provider is read, so no field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.fileManager = fileManagerProvider.get();
    instance.context = contextProvider.get();
  }

  public static MembersInjector<SpecialsListManager> create(Provider<FileManager> fileManagerProvider, Provider<Context> contextProvider) {  
      return new SpecialsListManager_MembersInjector(fileManagerProvider, contextProvider);
  }
}
