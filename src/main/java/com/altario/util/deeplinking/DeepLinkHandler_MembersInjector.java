/*
 * Fills the fields of a DeepLinkHandler. It first runs the Activity members injector on the
 * handler, then sets eight fields (config, sign-in, payment, store, recipes, prerequisites, parser
 * and cart), each from its own Provider. The constructor and create() only store the nine sources.
 * Providers are asked for values only inside injectMembers, once per field on every call, so
 * injecting two handlers calls each get() twice.
 */
package com.altario.util.deeplinking;

import android.app.Activity;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.p2g.business.RecipesManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.PaymentManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeepLinkHandler_MembersInjector
    implements MembersInjector<DeepLinkHandler> {
  /**
   * This Activity injector and the eight providers below are fixed at construction, with one
   * provider per handler field, and are shared by every injectMembers call.
   */
  private final MembersInjector<Activity> activityInjector;
  private final Provider<ConfigurationManager> configurationManagerProvider;
  private final Provider<SignInManager> signInManagerProvider;
  private final Provider<PaymentManager> paymentManagerProvider;
  private final Provider<StoreManager> storeManagerProvider;
  private final Provider<RecipesManager> recipesManagerProvider;
  private final Provider<TargetPrerequisites> targetPrerequisitesProvider;
  private final Provider<DeepLinkParser> deepLinkParserProvider;
  private final Provider<CartManager> cartManagerProvider;

  /**
   * Keeps the nine sources for later use. The assert checks run only when Java assertions are
   * enabled; otherwise a null source is kept and fails on the first injection.
   */
  public DeepLinkHandler_MembersInjector(MembersInjector<Activity> activityInjector,
      Provider<ConfigurationManager> configurationManagerProvider,
      Provider<SignInManager> signInManagerProvider,
      Provider<PaymentManager> paymentManagerProvider,
      Provider<StoreManager> storeManagerProvider,
      Provider<RecipesManager> recipesManagerProvider,
      Provider<TargetPrerequisites> targetPrerequisitesProvider,
      Provider<DeepLinkParser> deepLinkParserProvider,
      Provider<CartManager> cartManagerProvider) {  
    assert activityInjector != null;
    this.activityInjector = activityInjector;
    assert configurationManagerProvider != null;
    this.configurationManagerProvider = configurationManagerProvider;
    assert signInManagerProvider != null;
    this.signInManagerProvider = signInManagerProvider;
    assert paymentManagerProvider != null;
    this.paymentManagerProvider = paymentManagerProvider;
    assert storeManagerProvider != null;
    this.storeManagerProvider = storeManagerProvider;
    assert recipesManagerProvider != null;
    this.recipesManagerProvider = recipesManagerProvider;
    assert targetPrerequisitesProvider != null;
    this.targetPrerequisitesProvider = targetPrerequisitesProvider;
    assert deepLinkParserProvider != null;
    this.deepLinkParserProvider = deepLinkParserProvider;
    assert cartManagerProvider != null;
    this.cartManagerProvider = cartManagerProvider;
  }

  @Override
  public void injectMembers(DeepLinkHandler instance) {
    // A null handler is rejected before any injector or provider is touched, so nothing is
    // resolved for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited Activity members are injected before the handler's own fields are assigned.
    activityInjector.injectMembers(instance);
    // Each field receives whatever its provider returns at this moment, and no null check is made
    // on the values.
    instance.configManager = configurationManagerProvider.get();
    instance.signInManager = signInManagerProvider.get();
    instance.paymentManager = paymentManagerProvider.get();
    instance.storeManager = storeManagerProvider.get();
    instance.recipesManager = recipesManagerProvider.get();
    instance.prerequisites = targetPrerequisitesProvider.get();
    instance.parser = deepLinkParserProvider.get();
    instance.cartManager = cartManagerProvider.get();
  }

  /**
   * Static entry point equal to calling the constructor with the same arguments. It returns the
   * MembersInjector interface type, so callers need not name this class.
   */
  public static MembersInjector<DeepLinkHandler> create(
      MembersInjector<Activity> activityInjector,
      Provider<ConfigurationManager> configurationManagerProvider,
      Provider<SignInManager> signInManagerProvider,
      Provider<PaymentManager> paymentManagerProvider,
      Provider<StoreManager> storeManagerProvider,
      Provider<RecipesManager> recipesManagerProvider,
      Provider<TargetPrerequisites> targetPrerequisitesProvider,
      Provider<DeepLinkParser> deepLinkParserProvider,
      Provider<CartManager> cartManagerProvider) {  
    return new DeepLinkHandler_MembersInjector(activityInjector,
        configurationManagerProvider,
        signInManagerProvider,
        paymentManagerProvider,
        storeManagerProvider,
        recipesManagerProvider,
        targetPrerequisitesProvider,
        deepLinkParserProvider,
        cartManagerProvider);
  }
}
