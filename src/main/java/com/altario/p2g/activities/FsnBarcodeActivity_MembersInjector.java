/*
 * Dagger members injector for FsnBarcodeActivity. It first runs the P2GSlideMainActivity injector
 * on the instance and then sets userFsnBarcode from the provider, so inherited fields are filled
 * before this class's own field.
 */
package com.altario.p2g.activities;

import com.altario.p2g.business.UserFsnBarcode;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FsnBarcodeActivity_MembersInjector implements MembersInjector<FsnBarcodeActivity> {
  private final MembersInjector<P2GSlideMainActivity> injector;

  public FsnBarcodeActivity_MembersInjector(MembersInjector<P2GSlideMainActivity> injector, Provider<UserFsnBarcode> provider) {
    // These asserts check anything only when Java assertions are enabled; otherwise null arguments
    // are stored unchecked.
    assert injector != null;
    this.injector = injector;
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public void injectMembers(FsnBarcodeActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass injection must stay first so that inherited members are ready before the
    // subclass field is set.
    injector.injectMembers(instance);
    instance.userFsnBarcode = provider.get();
  }

  public static MembersInjector<FsnBarcodeActivity> create(MembersInjector<P2GSlideMainActivity> injector, Provider<UserFsnBarcode> provider) {
    return new FsnBarcodeActivity_MembersInjector(injector, provider);
  }

  private final Provider<UserFsnBarcode> provider;
}
