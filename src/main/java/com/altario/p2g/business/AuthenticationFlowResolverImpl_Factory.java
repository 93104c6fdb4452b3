/*
 * Dagger factory that builds AuthenticationFlowResolverImpl from three providers. Each get call
 * draws a UserManager, a Bus and a SingleSignOnPlugins from them and returns a new instance, with
 * no caching here.
 */
package com.altario.p2g.business;

import com.altario.p2g.misc.SingleSignOnPlugins;
import com.altario.util.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthenticationFlowResolverImpl_Factory implements Factory<AuthenticationFlowResolverImpl> {
    private final Provider<UserManager> userManagerProvider;
    private final Provider<Bus> busProvider;
    private final Provider<SingleSignOnPlugins> ssoPluginsProvider;

    public AuthenticationFlowResolverImpl_Factory(Provider<UserManager> userManagerProvider, Provider<Bus> busProvider,
                                                  Provider<SingleSignOnPlugins> ssoPluginsProvider) {
        // Java assertions run only when enabled with -ea; otherwise a null provider is stored and
        // throws NullPointerException when get calls it.
        assert userManagerProvider != null;
        this.userManagerProvider = userManagerProvider;
        assert busProvider != null;
        this.busProvider = busProvider;
        assert ssoPluginsProvider != null;
        this.ssoPluginsProvider = ssoPluginsProvider;
    }

    @Override
    public AuthenticationFlowResolverImpl get() {
        return new AuthenticationFlowResolverImpl(
                userManagerProvider.get(), busProvider.get(), ssoPluginsProvider.get());
    }

    /**
     * Static entry point that returns the factory typed as Factory, so wiring code needs no
     * knowledge of this class.
     */
    public static Factory<AuthenticationFlowResolverImpl> create(Provider<UserManager> userManagerProvider,
                                                                 Provider<Bus> busProvider, Provider<SingleSignOnPlugins> ssoPluginsProvider) {
        return new AuthenticationFlowResolverImpl_Factory(userManagerProvider, busProvider, ssoPluginsProvider);
    }
}
