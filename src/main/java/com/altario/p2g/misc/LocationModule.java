package com.altario.p2g.misc;

import android.location.Location;
import android.support.v4.app.Fragment;

/**
 * Finds the device's location for a screen. A fragment attaches itself, asks with requestLocation
 * and hears the result through its listeners.
 */
public interface LocationModule {

    /**
     * Receives the location found after requestLocation, or hears that none could be found.
     */
    interface GetLocationListener {
        void onLocationReceived(Location location);

        void onLocationError();
    }

    /**
     * Hears the user's answer when location services are off.
     */
    interface ProviderDisabledDialogListener {
        void onProviderDialogAllowed();

        void onProviderDialogDenied();
    }

    /**
     * The fragment must implement GetLocationListener; its activity shows the dialogs.
     */
    void attachTo(Fragment fragment);

    void setProviderDisabledDialogListener(ProviderDisabledDialogListener listener);

    /**
     * @return true when a location request started, false when location services are off (the
     * user is then asked to turn them on)
     */
    boolean requestLocation();

    void stopLocationUpdates();

    /**
     * @return the last location found, or null when none is known
     */
    Location getLastLocation();
}
