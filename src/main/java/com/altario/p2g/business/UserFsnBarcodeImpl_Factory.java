/*
 * Dagger factory that builds UserFsnBarcodeImpl. The context, configuration and file manager
 * providers are held from construction. Each get() reads their current values, passes them to the
 * constructor, and then runs the members injector on the new object. The static create method is a
 * second way to build the same factory from the same four arguments.
 */
package com.altario.p2g.business;

import android.content.Context;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.persistence.FileManager;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A {@link Factory} class for injection into the {@link UserFsnBarcodeImpl}
 */
public final class UserFsnBarcodeImpl_Factory implements Factory<UserFsnBarcodeImpl> {

    /**
     * {@link MembersInjector} instance
     */
    private final MembersInjector<UserFsnBarcodeImpl> membersInjector;

    /**
     * {@link javax.inject.Provider} for {@link Context}
     */
    private final Provider<Context> contextProvider;

    /**
     * {@link javax.inject.Provider} for {@link ConfigurationManager}
     */
    private final Provider<ConfigurationManager> configurationManagerProvider;

    /**
     * {@link javax.inject.Provider} for {@link FileManager}
     */
    private final Provider<FileManager> fileManagerProvider;

    public UserFsnBarcodeImpl_Factory(
            MembersInjector<UserFsnBarcodeImpl> membersInjector,
            Provider<Context> contextProvider,
            Provider<ConfigurationManager> configurationManagerProvider,
            Provider<FileManager> fileManagerProvider) {
        // These checks run only when JVM assertions are enabled. Otherwise a null provider is
        // stored, and the failure shows up later when createInstance calls it.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert configurationManagerProvider != null;
        this.configurationManagerProvider = configurationManagerProvider;
        assert fileManagerProvider != null;
        this.fileManagerProvider = fileManagerProvider;
    }

    @Override
    public UserFsnBarcodeImpl get() {
        // Nothing is cached here, so every get() returns a new UserFsnBarcodeImpl built from fresh
        // provider values.
        return createInstance();
    }

    public UserFsnBarcodeImpl createInstance() {
        UserFsnBarcodeImpl instance = new UserFsnBarcodeImpl(
                contextProvider.get(),
                configurationManagerProvider.get(),
                fileManagerProvider.get()
        );
        // The constructor already calls the app component's inject on itself, so member injection
        // runs there and again here after construction.
        membersInjector.injectMembers(instance);
        return instance;
    }

    /**
     * Produces a factory exactly as the constructor would, with the same non-null requirements on
     * all four arguments.
     */
    public static Factory<UserFsnBarcodeImpl> create(
            MembersInjector<UserFsnBarcodeImpl> membersInjector,
            Provider<Context> contextProvider,
            Provider<ConfigurationManager> configurationManagerProvider,
            Provider<FileManager> fileManagerProvider
    ) {
        return new UserFsnBarcodeImpl_Factory(membersInjector,
                contextProvider,
                configurationManagerProvider,
                fileManagerProvider);
    }


}
