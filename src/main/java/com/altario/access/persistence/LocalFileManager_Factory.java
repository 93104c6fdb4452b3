package com.altario.access.persistence;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A factory for {@link LocalFileManager} instances.
 */
public final class LocalFileManager_Factory implements Factory {

    /**
     * Queried on every createInstance call, so every get returns a new LocalFileManager.
     */
    private final Provider<Context> contextProvider;

    /**
     * Creates a factory for {@link LocalFileManager} instances.
     */
    public LocalFileManager_Factory(Provider<Context> contextProvider) {
        // Checked only when assertions are enabled. Otherwise a null provider fails later, in
        // createInstance.
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        return createInstance();
    }

    /**
     * Creates a {@link LocalFileManager} instance.
     */
    public LocalFileManager createInstance() {
        return new LocalFileManager(contextProvider.get());
    }
    
    /**
     * Creates a factory for {@link LocalFileManager} instances.
     */
    public static Factory<LocalFileManager> create(Provider<Context> contextProvider) {
        return new LocalFileManager_Factory(contextProvider);
    }
}
