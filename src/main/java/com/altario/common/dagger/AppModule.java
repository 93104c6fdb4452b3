/*
 * Supplies the bindings the injection component draws on. Methods that take an implementation,
 * such as LocalFileManager or DefaultEventBus, return it unchanged as its interface, so the graph
 * builds the implementation itself. Manager types come from their getInstance methods. The
 * Application given to the constructor is returned as the Context.
 */
package com.altario.common.dagger;

import android.app.Application;
import android.content.Context;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.persistence.FileManager;
import com.altario.access.persistence.LocalFileManager;
import com.altario.p2g.business.AuthenticationFlowResolver;
import com.altario.p2g.business.AuthenticationFlowResolverImpl;
import com.altario.p2g.business.GoogleLocationAPIClient;
import com.altario.p2g.business.RecipesManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.UserFsnBarcode;
import com.altario.p2g.business.UserFsnBarcodeImpl;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.misc.GoogleLocationModule;
import com.altario.p2g.misc.LocationModule;
import com.altario.p2g.misc.SingleSignOnPlugins;
import com.altario.p2g.misc.SingleSignOnPluginsImpl;
import com.altario.s2g.business.CartManager;
import com.altario.util.Bus;
import com.altario.util.DefaultEventBus;
import com.tune.Tune;

public class AppModule {
    /**
     * Set once by the constructor and never changed afterwards.
     */
    private Application application;

    /**
     * The module needs the Application before any binding can be provided, because provideContext
     * returns it.
     */
    public AppModule(Application application) {
        this.application = application;
    }

    /**
     * Anything that asks for a Context receives the Application, not an activity.
     */
    Context provideContext() {
        return application;
    }

    ConfigurationManager provideConfigurationManager() {
        return ConfigurationManager.getInstance();
    }

    SingleSignOnPlugins provideSingleSignOnPlugins(SingleSignOnPluginsImpl singleSignOnPlugins) {
        return singleSignOnPlugins;
    }

    FileManager provideFileManager(LocalFileManager localFileManager) {
        return localFileManager;
    }

    UserFsnBarcode provideUserFsnBarcode(UserFsnBarcodeImpl userFsnBarcode) {
        return userFsnBarcode;
    }

    AuthenticationFlowResolver provideAuthenticationFlowResolver(AuthenticationFlowResolverImpl authenticationFlowResolver) {
        return authenticationFlowResolver;
    }

    UserManager provideUserManager() {
        return UserManager.getInstance();
    }

    /**
     * Bus is bound to DefaultEventBus, so every Bus injection gets the object the graph builds for
     * DefaultEventBus.
     */
    Bus provideBus(DefaultEventBus defaultEventBus) {
        return defaultEventBus;
    }

    LocationModule provideLocationModule(GoogleLocationModule locationModule) {
        return locationModule;
    }

    /**
     * Builds a new client on each call.
     */
    GoogleLocationAPIClient provideGoogleLocationAPIClient() {
        return new GoogleLocationAPIClient();
    }

    Tune provideTune() {
        return Tune.getInstance();
    }

    StoreManager provideStoreManager() {
        return StoreManager.getInstance();
    }

    SignInManager provideSignInManager() {
        return SignInManager.getInstance();
    }

    RecipesManager provideRecipesManager() {
        return RecipesManager.getInstance();
    }

    CartManager provideCartManager() {
        return CartManager.getInstance();
    }
}
