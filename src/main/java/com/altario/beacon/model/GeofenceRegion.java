/*
 * Holds a fixed description of a circular region and turns it into a Play services Geofence on
 * demand; the id becomes the geofence's request id.
 */
package com.altario.beacon.model;

import com.google.android.gms.location.Geofence;

/**
 * A circular region to watch, turned into a Play services Geofence. An expiration of -1
 * (Geofence.NEVER_EXPIRE) keeps it until it is removed.
 */
public class GeofenceRegion {

    private final String id;
    private final double latitude;
    private final double longitude;
    /**
     * Radius in metres, the unit that Geofence.Builder.setCircularRegion takes.
     */
    private final float radius;
    private final long expirationDuration;
    /**
     * Bit mask of the Geofence.GEOFENCE_TRANSITION_ENTER, EXIT and DWELL flags, passed as is to
     * setTransitionTypes.
     */
    private final int transitionType;

    public GeofenceRegion(String id, double latitude, double longitude, float radius,
            long expirationDuration, int transitionType) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionType = transitionType;
    }

    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expirationDuration)
                .setTransitionTypes(transitionType)
                .build();
    }
}
