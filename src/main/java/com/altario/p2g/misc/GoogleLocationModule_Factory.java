/*
 * Builds GoogleLocationModule: its constructor takes nothing, so the location client is filled in
 * afterwards by the members injector.
 */
package com.altario.p2g.misc;

import dagger.MembersInjector;
import dagger.internal.Factory;

/**
 * Dagger factory. Every get() builds a new GoogleLocationModule and injects its members.
 */
public final class GoogleLocationModule_Factory implements Factory<GoogleLocationModule> {
  private final MembersInjector<GoogleLocationModule> membersInjector;

  public GoogleLocationModule_Factory(MembersInjector<GoogleLocationModule> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public GoogleLocationModule get() {
    GoogleLocationModule instance = new GoogleLocationModule();
    // Injection must follow construction; without it locationClient stays null.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<GoogleLocationModule> create(MembersInjector<GoogleLocationModule> membersInjector) {
    return new GoogleLocationModule_Factory(membersInjector);
  }
}
