/*
 * Checks DefaultEventBus through its Bus interface under Robolectric. A subscriber registers, one
 * String is posted, and a String that was never registered is unregistered; only the posted String
 * may be recorded.
 */
package com.altario.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultEventBusTest {

    /** A posted event reaches the registered subscriber; unregistering what is not registered posts nothing. */
    @Test
    public void onlyPostReachesTheSubscriber() {
        Bus bus = new DefaultEventBus();
        Subscriber subscriber = new Subscriber();
        bus.register(subscriber);

        bus.post("SUCCESS_LOGIN");
        bus.unregister("ERROR_UNKNOWN");

        assertEquals(1, subscriber.events.size());
        assertEquals("SUCCESS_LOGIN", subscriber.events.get(0));
        bus.unregister(subscriber);
    }

    public static class Subscriber {
        final List<String> events = new ArrayList<String>();

        /**
         * Each delivery appends here, so the size of events counts how many times the bus called
         * this method.
         */
        public void onEvent(String event) {
            events.add(event);
        }
    }
}
