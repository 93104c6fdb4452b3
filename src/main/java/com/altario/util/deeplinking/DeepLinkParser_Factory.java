/*
 * Single-constant enum factory: every get() builds a fresh DeepLinkParser, while create() always
 * returns the one INSTANCE.
 */
package com.altario.util.deeplinking;

import dagger.internal.Factory;

public enum DeepLinkParser_Factory implements Factory<DeepLinkParser> {
  INSTANCE;

  @Override
  public DeepLinkParser get() {  
    return new DeepLinkParser();
  }

  public static Factory<DeepLinkParser> create() {
    return INSTANCE;
  }
}
