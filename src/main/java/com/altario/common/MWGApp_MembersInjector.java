/*
 * Fills the three injected fields of MWGApp after first running the injector for its
 * TuneApplication superclass. Each field takes a value from its own Provider at injection time.
 * The fields are assigned directly, which works because they are package-private in the same
 * package.
 */
package com.altario.common;

import com.altario.access.persistence.FileManager;
import com.altario.p2g.misc.LocationModule;
import com.tune.Tune;
import com.tune.ma.application.TuneApplication;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MWGApp_MembersInjector implements MembersInjector<MWGApp> {
  private final MembersInjector<TuneApplication> tuneApplicationInjector;
  private final Provider<FileManager> fileManagerProvider;
  private final Provider<Tune> tuneProvider;
  private final Provider<LocationModule> locationModuleProvider;

  public MWGApp_MembersInjector(
      MembersInjector<TuneApplication> tuneApplicationInjector,
      Provider<FileManager> fileManagerProvider,
      Provider<Tune> tuneProvider,
      Provider<LocationModule> locationModuleProvider) {
    // These null checks run only when Java assertions are enabled.
    assert tuneApplicationInjector != null;
    this.tuneApplicationInjector = tuneApplicationInjector;
    assert fileManagerProvider != null;
    this.fileManagerProvider = fileManagerProvider;
    assert tuneProvider != null;
    this.tuneProvider = tuneProvider;
    assert locationModuleProvider != null;
    this.locationModuleProvider = locationModuleProvider;
  }

  @Override
  public void injectMembers(MWGApp instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are injected before this class's own fields.
    tuneApplicationInjector.injectMembers(instance);
    instance.fileManager = fileManagerProvider.get();
    instance.tune = tuneProvider.get();
    instance.locationModule = locationModuleProvider.get();
  }

  /**
   * Static factory equivalent to calling the constructor.
   */
  public static MembersInjector<MWGApp> create(
      MembersInjector<TuneApplication> tuneApplicationInjector,
      Provider<FileManager> fileManagerProvider,
      Provider<Tune> tuneProvider,
      Provider<LocationModule> locationModuleProvider) {
    return new MWGApp_MembersInjector(
        tuneApplicationInjector, fileManagerProvider, tuneProvider, locationModuleProvider);
  }
}
