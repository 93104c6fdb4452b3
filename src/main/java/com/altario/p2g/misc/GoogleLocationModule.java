/*
 * Finds one device location for an attached fragment. attachTo stores the fragment and uses it as
 * the result listener. requestLocation first checks that the GPS or network provider is on; if
 * neither is, it shows a dialog and returns false. Otherwise it connects the client with this
 * object as its callbacks, asks for updates once connected, and on the first update stops them,
 * caches the location and hands it to the fragment. A failed connection is reported as
 * onLocationError.
 */
package com.altario.p2g.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.altario.AcmeCircular.R;
import com.altario.p2g.business.GoogleLocationAPIClient;

import javax.inject.Inject;

/**
 * LocationModule on Google's fused location provider: each request connects the client, takes one
 * update and disconnects.
 */
public class GoogleLocationModule implements LocationModule, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Filled in by the members injector after construction, so it is null until injection has run.
     */
    @Inject
    GoogleLocationAPIClient locationClient;

    private Fragment fragment;
    private GetLocationListener getLocationListener;
    private ProviderDisabledDialogListener providerDisabledDialogListener;
    private Location lastLocation;

    @Inject
    public GoogleLocationModule() {
    }

    @Override
    public void attachTo(Fragment fragment) {
        this.fragment = fragment;
        // The cast throws ClassCastException at once when the fragment does not implement
        // GetLocationListener, rather than failing later when a result arrives.
        getLocationListener = (GetLocationListener) fragment;
    }

    @Override
    public void setProviderDisabledDialogListener(ProviderDisabledDialogListener listener) {
        providerDisabledDialogListener = listener;
    }

    @Override
    public boolean requestLocation() {
        // attachTo must have been called first, since fragment is dereferenced here; a fragment
        // with no activity makes the request end with false and no dialog.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only when both providers are off is the request refused; either one alone is enough to
        // go on.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            showProviderDisabledDialog(activity);
            return false;
        }
        // This object is passed twice, as connection callbacks and as failure listener, so
        // onConnected and onConnectionFailed below are the two ways the connect can end.
        locationClient.initClient(activity, this, this);
        locationClient.connect();
        // True only means the connection was started; the location itself arrives later through
        // onLocationReceived.
        return true;
    }

    @Override
    public void stopLocationUpdates() {
        locationClient.removeLocationUpdates(this);
    }

    @Override
    public Location getLastLocation() {
        // The location this module received last wins; only when none has arrived is the client
        // asked.
        return lastLocation != null ? lastLocation : locationClient.getLastLocation();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates are asked for only after the connection is up, not in requestLocation.
        locationClient.requestLocationUpdates(this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (getLocationListener != null) {
            getLocationListener.onLocationError();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are removed on the first fix, so each request delivers a single location to the
        // listener.
        stopLocationUpdates();
        lastLocation = location;
        if (getLocationListener != null) {
            getLocationListener.onLocationReceived(location);
        }
    }

    private void showProviderDisabledDialog(final Activity activity) {
        // Not cancelable, so the dialog closes only through one of its two buttons, and each
        // button tells the listener when one is set.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.location_services_disabled)
                .setPositiveButton(R.string.location_services_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The allowed callback runs right after the settings screen is started,
                        // not when the user comes back from it.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        if (providerDisabledDialogListener != null) {
                            providerDisabledDialogListener.onProviderDialogAllowed();
                        }
                    }
                })
                .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (providerDisabledDialogListener != null) {
                            providerDisabledDialogListener.onProviderDialogDenied();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }
}
