/*
 * Supplies UserFsnBarcode through Dagger's Factory interface. get() takes a UserFsnBarcodeImpl
 * from the held provider, passes it through AppModule.provideUserFsnBarcode and returns the
 * result. A null result throws NullPointerException.
 */
package com.altario.common.dagger;

import com.altario.p2g.business.UserFsnBarcode;
import com.altario.p2g.business.UserFsnBarcodeImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvideBarcodeManagerFactory implements Factory<UserFsnBarcode> {
  private final AppModule module;
  private final Provider<UserFsnBarcodeImpl> userFsnBarcodeProvider;

  public AppModule_ProvideBarcodeManagerFactory(
      AppModule module, Provider<UserFsnBarcodeImpl> userFsnBarcodeProvider) {
    // These checks run only when Java assertions are enabled. Otherwise a null argument is stored
    // and fails at the first get().
    assert module != null;
    this.module = module;
    assert userFsnBarcodeProvider != null;
    this.userFsnBarcodeProvider = userFsnBarcodeProvider;
  }

  @Override
  public UserFsnBarcode get() {
    // Each call asks the provider again, so whether instances repeat depends on that provider.
    UserFsnBarcode provided = module.provideUserFsnBarcode(userFsnBarcodeProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UserFsnBarcode> create(
      AppModule module, Provider<UserFsnBarcodeImpl> userFsnBarcodeProvider) {
    return new AppModule_ProvideBarcodeManagerFactory(module, userFsnBarcodeProvider);
  }
}
