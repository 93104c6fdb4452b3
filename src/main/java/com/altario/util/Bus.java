/*
 * Event bus interface with post, register and unregister; DefaultEventBus implements it.
 */
package com.altario.util;

public interface Bus
{
    void post(final Object event);

    void register(final Object event);

    void unregister(final Object event);
}
