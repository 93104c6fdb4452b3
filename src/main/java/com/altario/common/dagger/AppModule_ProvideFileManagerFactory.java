/*
 * Supplies FileManager through Dagger's Factory interface. get() takes a LocalFileManager from the
 * held provider, passes it through AppModule.provideFileManager and returns the result. A null
 * result throws NullPointerException.
 */
package com.altario.common.dagger;

import com.altario.access.persistence.FileManager;
import com.altario.access.persistence.LocalFileManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvideFileManagerFactory implements Factory<FileManager> {
  private final AppModule module;
  private final Provider<LocalFileManager> localFileManagerProvider;

  public AppModule_ProvideFileManagerFactory(
      AppModule module, Provider<LocalFileManager> localFileManagerProvider) {
    // These checks run only when Java assertions are enabled. Otherwise a null argument is stored
    // and fails at the first get().
    assert module != null;
    this.module = module;
    assert localFileManagerProvider != null;
    this.localFileManagerProvider = localFileManagerProvider;
  }

  @Override
  public FileManager get() {
    // Each call asks the provider again, so whether instances repeat depends on that provider.
    FileManager provided = module.provideFileManager(localFileManagerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<FileManager> create(
      AppModule module, Provider<LocalFileManager> localFileManagerProvider) {
    return new AppModule_ProvideFileManagerFactory(module, localFileManagerProvider);
  }
}
