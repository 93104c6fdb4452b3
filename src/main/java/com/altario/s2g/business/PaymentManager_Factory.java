/*
 * Supplies Dagger with PaymentManager objects, building a new one on every get() instead of
 * reusing the getInstance object.
 */
package com.altario.s2g.business;

import dagger.internal.Factory;

public enum PaymentManager_Factory implements Factory {
    INSTANCE;

    @Override
    public Object get() {
        return newInstance();
    }

    public static Factory<PaymentManager> create() {
        return INSTANCE;
    }

    public PaymentManager newInstance() {
        return new PaymentManager();
    }
}
