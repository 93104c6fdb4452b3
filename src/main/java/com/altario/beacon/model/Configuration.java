package com.altario.beacon.model;

import android.content.Context;
import android.content.Intent;

import com.altario.beacon.Utils;
import com.altario.beacon.core.ConfigurationHolder;
import com.altario.beacon.services.GeofencingService;

import java.io.Serializable;

/**
 * The proximity kit's settings. It is saved to a file (Utils.loadConfiguration), so the services
 * find it again when Android restarts them without the app.
 */
public class Configuration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Play services registers at most 100 geofences per app; one of them is the outer region.
     */
    private static final int MAX_GEOFENCES = 99;

    private final String chainId;
    private final String deviceId;
    private final String notificationAction;
    private String proximityApiKey;
    private String serviceUrl;
    private boolean beaconEnabled;
    private boolean geofenceEnabled;
    private String userGuid;
    private String outerRadiusKm = "2";
    private transient Context context;

    private Configuration(ConfigurationBuilder builder) {
        chainId = builder.chainId;
        deviceId = builder.deviceId;
        notificationAction = builder.packageName;
        proximityApiKey = builder.proximityApiKey;
        serviceUrl = builder.serviceUrl;
        beaconEnabled = builder.beaconEnabled;
        geofenceEnabled = builder.geoEnabled;
        userGuid = builder.userGuid;
        if (builder.outerRegionRadius != null) {
            outerRadiusKm = builder.outerRegionRadius;
        }
        context = builder.context;
    }

    /**
     * Makes this the kit's configuration, saves it and starts GeofencingService, which also
     * removes the fences of an earlier start when beacons and geofences are both off now.
     */
    public void start() {
        ConfigurationHolder.INSTANCE.setConfiguration(this);
        Utils.loadConfiguration(context, true);
        context.startService(new Intent(context, GeofencingService.class));
    }

    public String getChainId() {
        return chainId;
    }

    /**
     * The user the proximity API keeps notifications for: the signed-in user, else this device.
     */
    public String getUserId() {
        return userGuid != null && !userGuid.isEmpty() ? userGuid : deviceId;
    }

    /**
     * The package name of the app: notifications are broadcast under it (Utils.buildNotificationIntent).
     */
    public String getNotificationAction() {
        return notificationAction;
    }

    public String getAuthorization() {
        return proximityApiKey;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public boolean isBeaconEnabled() {
        return beaconEnabled;
    }

    public boolean isGeofenceEnabled() {
        return geofenceEnabled;
    }

    public String getOuterRadiusKm() {
        return outerRadiusKm;
    }

    public int getMaxGeofences() {
        return MAX_GEOFENCES;
    }

    public static class ConfigurationBuilder {
        private final String chainId;
        private final String deviceId;
        private final String packageName;
        private final Context context;
        private String proximityApiKey;
        private String serviceUrl;
        private boolean beaconEnabled;
        private boolean geoEnabled;
        private String userGuid;
        private String outerRegionRadius;

        public ConfigurationBuilder(String chainId, String deviceId, String packageName, Context context) {
            this.chainId = chainId;
            this.deviceId = deviceId;
            this.packageName = packageName;
            this.context = context;
        }

        public ConfigurationBuilder setProximityApiKey(String proximityApiKey) {
            this.proximityApiKey = proximityApiKey;
            return this;
        }

        public ConfigurationBuilder setServiceUrl(String serviceUrl) {
            this.serviceUrl = serviceUrl;
            return this;
        }

        public ConfigurationBuilder setBeaconEnabled(boolean beaconEnabled) {
            this.beaconEnabled = beaconEnabled;
            return this;
        }

        public ConfigurationBuilder setGeoEnabled(boolean geoEnabled) {
            this.geoEnabled = geoEnabled;
            return this;
        }

        public ConfigurationBuilder setUserGuid(String userGuid) {
            this.userGuid = userGuid;
            return this;
        }

        /**
         * Radius in kilometres of the region whose exit refreshes the store fences.
         */
        public ConfigurationBuilder setOuterRegionRadius(String outerRegionRadius) {
            this.outerRegionRadius = outerRegionRadius;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
