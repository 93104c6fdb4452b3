package com.altario.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultEventBusTest {

    /** The sign-in flow sends its events through unregister; only a registered subscriber hears them. */
    @Test
    public void unregisterPostsAnEventAndUnregistersASubscriber() {
        Bus bus = new DefaultEventBus();
        Subscriber subscriber = new Subscriber();
        bus.register(subscriber);

        bus.unregister("SUCCESS_LOGIN");
        bus.unregister(subscriber);
        bus.unregister("ERROR_UNKNOWN");

        assertEquals(1, subscriber.events.size());
        assertEquals("SUCCESS_LOGIN", subscriber.events.get(0));
    }

    public static class Subscriber {
        final List<String> events = new ArrayList<String>();

        public void onEvent(String event) {
            events.add(event);
        }
    }
}
