/*
 * Checks that GeofenceManager.INSTANCE.connect() calls reconnect on its Google API client, not
 * connect, when the client already reports itself connected. The test uses reflection to place a
 * ConnectedClient in the singleton's private client field. It then calls connect once and reads
 * the two counters the client keeps.
 */
package com.altario.beacon.managers;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Store geofencing: leaving the outer region calls connect on the service's client, which
 * Play services has already connected; it must reconnect, so that onConnected rebuilds the fences.
 */
public class GeofenceManagerTest {

    @Test
    public void connectingAConnectedClientReconnectsIt() throws Exception {
        ConnectedClient client = new ConnectedClient();
        // The private client field on the shared INSTANCE is replaced, so connect below works on
        // this client rather than on one built by Play services.
        Field field = GeofenceManager.class.getDeclaredField("client");
        field.setAccessible(true);
        field.set(GeofenceManager.INSTANCE, client);

        GeofenceManager.INSTANCE.connect();

        // Exactly one reconnect and no plain connect: a client that is already connected has to be
        // reconnected, not connected again.
        assertEquals(1, client.reconnects);
        assertEquals(0, client.connects);
    }

    /** A client already connected, counting the calls that (re)connect it. */
    private static class ConnectedClient extends GoogleApiClient {
        int connects;
        int reconnects;

        /**
         * The client always reports itself connected and never connecting.
         */
        @Override public boolean isConnected() { return true; }
        @Override public boolean isConnecting() { return false; }
        /**
         * connect and reconnect only count their calls; nothing really connects.
         */
        @Override public void connect() { connects++; }
        @Override public void reconnect() { reconnects++; }
        @Override public boolean hasConnectedApi(Api<?> api) { return true; }
        /**
         * The remaining abstract methods return null or false, or do nothing, so connect and
         * reconnect are the only calls that leave a trace.
         */
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return null; }
        @Override public ConnectionResult blockingConnect() { return null; }
        @Override public ConnectionResult blockingConnect(long timeout, TimeUnit unit) { return null; }
        @Override public void disconnect() { }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { return null; }
        @Override public void stopAutoManage(FragmentActivity activity) { }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) { return false; }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return false; }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
    }
}
