/*
 * Builds the app's object graph from one AppModule and offers inject methods that fill the fields
 * of activities, fragments and a few other objects. Callers use builder(), set the module and call
 * build(), which runs initialize once to wire every Provider and MembersInjector in dependency
 * order. Bindings wrapped in ScopedProvider are created on their first get() and then reused for
 * the life of the component, while the others run their factory on every request. Nothing is
 * constructed until an object is injected or a provider is asked.
 */
package com.altario.common.dagger;

import android.content.Context;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.persistence.FileManager;
import com.altario.access.persistence.LocalFileManager;
import com.altario.access.persistence.LocalFileManager_Factory;
import com.altario.common.MWGApp;
import com.altario.common.MWGApp_MembersInjector;
import com.altario.p2g.activities.AuthenticationActivity;
import com.altario.p2g.activities.AuthenticationActivity_MembersInjector;
import com.altario.p2g.activities.FsnBarcodeActivity;
import com.altario.p2g.activities.FsnBarcodeActivity_MembersInjector;
import com.altario.p2g.activities.SplashActivity;
import com.altario.p2g.activities.SplashActivity_MembersInjector;
import com.altario.p2g.business.AuthenticationFlowResolver;
import com.altario.p2g.business.AuthenticationFlowResolverImpl;
import com.altario.p2g.business.AuthenticationFlowResolverImpl_Factory;
import com.altario.p2g.business.GoogleLocationAPIClient;
import com.altario.p2g.business.RecipesManager;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.ShoppingListManager_MembersInjector;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.SpecialsListManager_MembersInjector;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.UserFsnBarcode;
import com.altario.p2g.business.UserFsnBarcodeImpl;
import com.altario.p2g.business.UserFsnBarcodeImpl_Factory;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.fragments.AddTextItemFragment;
import com.altario.p2g.fragments.AuthenticationBaseFragment;
import com.altario.p2g.fragments.AuthenticationBaseFragment_MembersInjector;
import com.altario.p2g.fragments.AuthenticationChoiceFragment;
import com.altario.p2g.fragments.AuthenticationChoiceFragment_MembersInjector;
import com.altario.p2g.fragments.DirectionsFragment;
import com.altario.p2g.fragments.DirectionsFragment_MembersInjector;
import com.altario.p2g.fragments.RegisterFragment;
import com.altario.p2g.fragments.RegisterFragment_MembersInjector;
import com.altario.p2g.fragments.SignInFragment;
import com.altario.p2g.fragments.SignInFragment_MembersInjector;
import com.altario.p2g.fragments.SingleSignOnLinkAccountsFragment;
import com.altario.p2g.fragments.SingleSignOnLinkAccountsFragment_MembersInjector;
import com.altario.p2g.fragments.SingleSignOnLinkOptionsFragment;
import com.altario.p2g.fragments.SingleSignOnLinkOptionsFragment_MembersInjector;
import com.altario.p2g.misc.GoogleLocationModule;
import com.altario.p2g.misc.GoogleLocationModule_Factory;
import com.altario.p2g.misc.GoogleLocationModule_MembersInjector;
import com.altario.p2g.misc.LocationModule;
import com.altario.p2g.misc.SingleSignOnPlugins;
import com.altario.p2g.misc.SingleSignOnPluginsImpl;
import com.altario.p2g.misc.SingleSignOnPluginsImpl_Factory;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.PaymentManager_Factory;
import com.altario.s2g.fragments.StoreLocatorFragment;
import com.altario.s2g.fragments.StoreLocatorFragment_MembersInjector;
import com.altario.util.Bus;
import com.altario.util.DefaultEventBus_Factory;
import com.altario.util.deeplinking.DeepLinkHandler;
import com.altario.util.deeplinking.DeepLinkHandler_MembersInjector;
import com.altario.util.deeplinking.DeepLinkParser_Factory;
import com.altario.util.deeplinking.TargetPrerequisites;
import com.altario.util.deeplinking.TargetPrerequisites_Factory;
import com.tune.Tune;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Every field is set only inside initialize, which the private constructor calls, so a component
 * is fully wired before build() returns it.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Scoped Context shared with LocalFileManager, SingleSignOnPluginsImpl, UserFsnBarcodeImpl and
   * SpecialsListManager.
   */
  private Provider<Context> provideContextProvider;
  /**
   * Unscoped; in this class it is used only as input to the scoped FileManager binding below.
   */
  private Provider<LocalFileManager> localFileManagerProvider;
  private Provider<FileManager> provideFileManagerProvider;
  /**
   * Scoped Tune instance shared by the MWGApp and SplashActivity injectors.
   */
  private Provider<Tune> provideTuneProvider;
  private Provider<GoogleLocationAPIClient> provideGoogleLocationServiceProvider;
  private MembersInjector<GoogleLocationModule> googleLocationModuleMembersInjector;
  private Provider<GoogleLocationModule> googleLocationModuleProvider;
  /**
   * Not wrapped in ScopedProvider, so each get() runs the location module factory again instead of
   * reusing a stored result. The MWGApp, splash, register, directions and store-locator injectors
   * each ask for it when they inject.
   */
  private Provider<LocationModule> provideLocationModuleProvider;
  private MembersInjector<MWGApp> mwgAppMembersInjector;
  private MembersInjector<SplashActivity> splashActivityMembersInjector;
  /**
   * Also unscoped: each get() runs AppModule's bus factory with the factory from
   * DefaultEventBus_Factory.getInstance() as input.
   */
  private Provider<Bus> provideBusProvider;
  private MembersInjector<AuthenticationBaseFragment> authenticationBaseFragmentMembersInjector;
  /**
   * Scoped configuration manager reused by the plugins, the link-accounts fragment, the barcode
   * implementation and the deep-link handler.
   */
  private Provider<ConfigurationManager> provideConfigurationManagerProvider;
  private Provider<SingleSignOnPluginsImpl> singleSignOnPluginsImplProvider;
  /**
   * Scoped plugins. The same instance reaches the flow resolver and five injectors: the choice,
   * link-accounts, link-options and register fragments and AuthenticationActivity.
   */
  private Provider<SingleSignOnPlugins> provideSingleSignOnPluginsProvider;
  private Provider<UserManager> provideUserManagerProvider;
  private Provider<AuthenticationFlowResolverImpl> authenticationFlowResolverImplProvider;
  /**
   * Scoped resolver shared by the choice, link-accounts, sign-in and register fragment injectors.
   */
  private Provider<AuthenticationFlowResolver> provideSignInFlowResolverProvider;
  private MembersInjector<AuthenticationChoiceFragment> authenticationChoiceFragmentMembersInjector;
  private MembersInjector<SingleSignOnLinkAccountsFragment> singleSignOnLinkAccountsFragmentMembersInjector;
  private Provider<UserFsnBarcodeImpl> userFsnBarcodeImplProvider;
  private Provider<UserFsnBarcode> provideBarcodeManagerProvider;
  private MembersInjector<FsnBarcodeActivity> fsnBarcodeActivityMembersInjector;
  private MembersInjector<SingleSignOnLinkOptionsFragment> singleSignOnLinkOptionsFragmentMembersInjector;
  private MembersInjector<AuthenticationActivity> authenticationActivityMembersInjector;
  private MembersInjector<ShoppingListManager> shoppingListManagerMembersInjector;
  private MembersInjector<SpecialsListManager> specialsListManagerMembersInjector;
  private MembersInjector<SignInFragment> signInFragmentMembersInjector;
  private MembersInjector<RegisterFragment> registerFragmentMembersInjector;
  private MembersInjector<DirectionsFragment> directionsFragmentMembersInjector;
  private MembersInjector<StoreLocatorFragment> storeLocatorFragmentMembersInjector;
  private Provider<SignInManager> provideSignInManagerProvider;
  private Provider<StoreManager> provideStoreManagerProvider;
  private Provider<RecipesManager> provideRecipesManagerProvider;
  private Provider<TargetPrerequisites> targetPrerequisitesProvider;
  private Provider<CartManager> provideCartManagerProvider;
  private MembersInjector<DeepLinkHandler> deepLinkHandlerMembersInjector;

  /**
   * Private, so instances come only from Builder.build(), which has already checked that a module
   * was set.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each create call captures the provider fields passed to it at that moment.
   * A provider must therefore be assigned on an earlier line than any binding that uses it. Moving
   * a line above its dependency would hand null to a factory. The shown AppModule factories assert
   * non-null only when assertions are enabled; otherwise the failure appears later, at get().
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Context is the root of the graph. Nothing is built yet, because ScopedProvider defers the
    // module call until the first get().
    this.provideContextProvider = ScopedProvider.create(AppModule_ProvideContextFactory.create(builder.appModule));
    this.localFileManagerProvider = LocalFileManager_Factory.create(provideContextProvider);
    // The scoped file manager is shared by MWGApp, UserFsnBarcodeImpl, ShoppingListManager and
    // SpecialsListManager.
    this.provideFileManagerProvider = ScopedProvider.create(AppModule_ProvideFileManagerFactory.create(builder.appModule, localFileManagerProvider));
    this.provideTuneProvider = ScopedProvider.create(AppModule_ProvideTuneFactory.create(builder.appModule));
    this.provideGoogleLocationServiceProvider = ScopedProvider.create(AppModule_ProvideGoogleLocationServiceFactory.create(builder.appModule));
    // noOp() is passed as the supertype injector, so only this injector's own field, the location
    // service, is filled.
    this.googleLocationModuleMembersInjector = GoogleLocationModule_MembersInjector.create(MembersInjectors.noOp(), provideGoogleLocationServiceProvider);
    // The factory receives the members injector, so each GoogleLocationModule it builds is
    // injected with the scoped location service before it is returned.
    this.googleLocationModuleProvider = GoogleLocationModule_Factory.create(googleLocationModuleMembersInjector);
    this.provideLocationModuleProvider = AppModule_ProvideLocationModuleFactory.create(builder.appModule, googleLocationModuleProvider);
    this.mwgAppMembersInjector = MWGApp_MembersInjector.create(MembersInjectors.noOp(), provideFileManagerProvider, provideTuneProvider, provideLocationModuleProvider);
    this.splashActivityMembersInjector = SplashActivity_MembersInjector.create(MembersInjectors.noOp(), provideTuneProvider, provideLocationModuleProvider);
    this.provideBusProvider = AppModule_ProvideBusFactory.create(builder.appModule, DefaultEventBus_Factory.getInstance());
    // Fills the bus field of the base fragment. It is reused below as the supertype injector of
    // the choice, sign-in and register fragments, so those fragments get the bus as well.
    this.authenticationBaseFragmentMembersInjector = AuthenticationBaseFragment_MembersInjector.create(MembersInjectors.noOp(), provideBusProvider);
    this.provideConfigurationManagerProvider = ScopedProvider.create(AppModule_ProvideConfigurationManagerFactory.create(builder.appModule));
    // Context, configuration manager and bus must already be assigned, which they are on the
    // earlier lines.
    this.singleSignOnPluginsImplProvider = SingleSignOnPluginsImpl_Factory.create(provideContextProvider, provideConfigurationManagerProvider, provideBusProvider);
    this.provideSingleSignOnPluginsProvider = ScopedProvider.create(AppModule_ProvideSingleSignOnPluginsFactory.create(builder.appModule, singleSignOnPluginsImplProvider));
    this.provideUserManagerProvider = ScopedProvider.create(AppModule_ProvideUserManagerFactory.create(builder.appModule));
    // Both the user manager and the plugins are scoped, so every resolver built here shares them;
    // the scoped wrapper on the next line keeps a single resolver.
    this.authenticationFlowResolverImplProvider = AuthenticationFlowResolverImpl_Factory.create(provideUserManagerProvider, provideBusProvider, provideSingleSignOnPluginsProvider);
    this.provideSignInFlowResolverProvider = ScopedProvider.create(AppModule_ProvideSignInFlowResolverFactory.create(builder.appModule, authenticationFlowResolverImplProvider));
    this.authenticationChoiceFragmentMembersInjector = AuthenticationChoiceFragment_MembersInjector.create(authenticationBaseFragmentMembersInjector, provideSingleSignOnPluginsProvider, provideSignInFlowResolverProvider);
    this.singleSignOnLinkAccountsFragmentMembersInjector = SingleSignOnLinkAccountsFragment_MembersInjector.create(MembersInjectors.noOp(), provideSingleSignOnPluginsProvider, provideConfigurationManagerProvider, provideSignInFlowResolverProvider, provideBusProvider);
    // Unlike the other constructor factories, this one also takes a no-op members injector, so
    // construction fills no extra fields.
    this.userFsnBarcodeImplProvider = UserFsnBarcodeImpl_Factory.create(MembersInjectors.noOp(), provideContextProvider, provideConfigurationManagerProvider, provideFileManagerProvider);
    this.provideBarcodeManagerProvider = ScopedProvider.create(AppModule_ProvideBarcodeManagerFactory.create(builder.appModule, userFsnBarcodeImplProvider));
    this.fsnBarcodeActivityMembersInjector = FsnBarcodeActivity_MembersInjector.create(MembersInjectors.noOp(), provideBarcodeManagerProvider);
    this.singleSignOnLinkOptionsFragmentMembersInjector = SingleSignOnLinkOptionsFragment_MembersInjector.create(MembersInjectors.noOp(), provideSingleSignOnPluginsProvider);
    this.authenticationActivityMembersInjector = AuthenticationActivity_MembersInjector.create(MembersInjectors.noOp(), provideSingleSignOnPluginsProvider);
    this.shoppingListManagerMembersInjector = ShoppingListManager_MembersInjector.create(provideFileManagerProvider);
    this.specialsListManagerMembersInjector = SpecialsListManager_MembersInjector.create(provideFileManagerProvider, provideContextProvider);
    this.signInFragmentMembersInjector = SignInFragment_MembersInjector.create(authenticationBaseFragmentMembersInjector, provideSignInFlowResolverProvider);
    this.registerFragmentMembersInjector = RegisterFragment_MembersInjector.create(authenticationBaseFragmentMembersInjector, provideLocationModuleProvider, provideSignInFlowResolverProvider, provideSingleSignOnPluginsProvider);
    this.directionsFragmentMembersInjector = DirectionsFragment_MembersInjector.create(MembersInjectors.noOp(), provideLocationModuleProvider);
    this.storeLocatorFragmentMembersInjector = StoreLocatorFragment_MembersInjector.create(MembersInjectors.noOp(), provideLocationModuleProvider);
    // The sign-in, store, recipes and cart managers come straight from AppModule with no inputs,
    // and each is kept as one shared instance.
    this.provideSignInManagerProvider = ScopedProvider.create(AppModule_ProvideSignInManagerFactory.create(builder.appModule));
    this.provideStoreManagerProvider = ScopedProvider.create(AppModule_ProvideStoreManagerFactory.create(builder.appModule));
    this.provideRecipesManagerProvider = ScopedProvider.create(AppModule_ProvideRecipesManagerFactory.create(builder.appModule));
    // Unscoped, so each deep-link injection gets a new TargetPrerequisites built from the shared
    // store and sign-in managers.
    this.targetPrerequisitesProvider = TargetPrerequisites_Factory.create(provideStoreManagerProvider, provideSignInManagerProvider);
    this.provideCartManagerProvider = ScopedProvider.create(AppModule_ProvideCartManagerFactory.create(builder.appModule));
    // Eight values are taken on each injection. The PaymentManager_Factory and
    // DeepLinkParser_Factory values are not wrapped in ScopedProvider here, and noOp() means no
    // superclass fields are filled.
    this.deepLinkHandlerMembersInjector = DeepLinkHandler_MembersInjector.create(MembersInjectors.noOp(), provideConfigurationManagerProvider, provideSignInManagerProvider, PaymentManager_Factory.create(), provideStoreManagerProvider, provideRecipesManagerProvider, targetPrerequisitesProvider, DeepLinkParser_Factory.create(), provideCartManagerProvider);
  }

  @Override
  public void inject(MWGApp mwgApp) {
    // Gives MWGApp the shared file manager and Tune, plus a location module from the unscoped
    // binding.
    mwgAppMembersInjector.injectMembers(mwgApp);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    splashActivityMembersInjector.injectMembers(splashActivity);
  }

  @Override
  public void inject(AuthenticationChoiceFragment frag) {
    authenticationChoiceFragmentMembersInjector.injectMembers(frag);
  }

  @Override
  public void inject(UserFsnBarcodeImpl userFsnBarcode) {
    // Uses a no-op injector, so the call leaves the object unchanged. Instances built by the graph
    // get their inputs through UserFsnBarcodeImpl_Factory instead.
    MembersInjectors.<UserFsnBarcodeImpl>noOp().injectMembers(userFsnBarcode);
  }

  @Override
  public void inject(SingleSignOnLinkAccountsFragment frag) {
    singleSignOnLinkAccountsFragmentMembersInjector.injectMembers(frag);
  }

  @Override
  public void inject(FsnBarcodeActivity fsnBarcodeActivity) {
    fsnBarcodeActivityMembersInjector.injectMembers(fsnBarcodeActivity);
  }

  @Override
  public void inject(SingleSignOnLinkOptionsFragment frag) {
    singleSignOnLinkOptionsFragmentMembersInjector.injectMembers(frag);
  }

  @Override
  public void inject(AuthenticationActivity authenticationActivity) {
    authenticationActivityMembersInjector.injectMembers(authenticationActivity);
  }

  /**
   * This injector was created without a supertype injector and sets only the shared file manager.
   */
  @Override
  public void inject(ShoppingListManager shoppingListManager) {
    shoppingListManagerMembersInjector.injectMembers(shoppingListManager);
  }

  @Override
  public void inject(SpecialsListManager specialsListManager) {
    // Sets the shared file manager and the scoped Context.
    specialsListManagerMembersInjector.injectMembers(specialsListManager);
  }

  @Override
  public void inject(AddTextItemFragment addTextItemFragment) {
    // Also a no-op: this component has no injector for AddTextItemFragment, so nothing is set.
    MembersInjectors.<AddTextItemFragment>noOp().injectMembers(addTextItemFragment);
  }

  @Override
  public void inject(SignInFragment signInFragment) {
    signInFragmentMembersInjector.injectMembers(signInFragment);
  }

  @Override
  public void inject(RegisterFragment frag) {
    registerFragmentMembersInjector.injectMembers(frag);
  }

  @Override
  public void inject(AuthenticationBaseFragment baseAuthenticationFragment) {
    // Fills only the bus field. The overloads for the choice, sign-in and register fragments also
    // run this injector through their supertype link.
    authenticationBaseFragmentMembersInjector.injectMembers(baseAuthenticationFragment);
  }

  @Override
  public void inject(DirectionsFragment frag) {
    directionsFragmentMembersInjector.injectMembers(frag);
  }

  @Override
  public void inject(StoreLocatorFragment frag) {
    storeLocatorFragmentMembersInjector.injectMembers(frag);
  }

  @Override
  public void inject(GoogleLocationModule googleLocationModule) {
    // Fills an existing GoogleLocationModule with the scoped location service, the same step
    // GoogleLocationModule_Factory applies to the modules it builds.
    googleLocationModuleMembersInjector.injectMembers(googleLocationModule);
  }

  @Override
  public void inject(DeepLinkHandler deepLinkHandler) {
    // Draws fresh unscoped values such as TargetPrerequisites on every call, while the managers
    // and the configuration manager are the shared scoped instances.
    deepLinkHandlerMembersInjector.injectMembers(deepLinkHandler);
  }

  /**
   * Holds the one required AppModule. Each build() call wires a separate component with its own
   * scoped instances, so calling it twice gives two independent graphs.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public AppComponent build() {
      // The missing module is rejected here rather than letting initialize pass null into every
      // factory.
      if (appModule == null) {
        throw new IllegalStateException("appModule must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Null is refused at once. A second call replaces the stored module, and build() uses only
      // the last one.
      if (appModule == null) {
        throw new NullPointerException("appModule");
      }
      this.appModule = appModule;
      return this;
    }
  }
}
