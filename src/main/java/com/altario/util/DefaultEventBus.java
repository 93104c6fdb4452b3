/*
 * Implements Bus by forwarding each call to greenrobot's EventBus default instance, so every
 * DefaultEventBus shares one process-wide bus.
 */
package com.altario.util;

import de.greenrobot.event.EventBus;

public class DefaultEventBus implements Bus
{
    @Override
    public void post(final Object event)
    {
        EventBus.getDefault().post(event);
    }

    @Override
    public void register(final Object event)
    {
        EventBus.getDefault().register(event);
    }

    @Override
    public void unregister(final Object event)
    {
        EventBus.getDefault().unregister(event);
    }
}
