package com.altario.logging;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.altario.logging.access.VolleyWebServiceManager;
import com.altario.logging.utlis.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The logging class provider.
 */
public class LoggerUtils implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        LoggerDataSource {
    /**
     * Static, and captured only by the first getInstance call.
     */
    private static Context context;
    private static LoggerUtils instance;
    private static String location;
    private Map<String, String> apiData;

    private LoggerUtils() {
    }

    /**
     * Gets the logging access point.
     * @param ctx The current execution context, or application.
     * @return The logging object.
     */
    public static LoggerUtils getInstance(Context ctx) {
        // Only the first call stores the context and starts the location client. Contexts passed
        // on later calls are ignored.
        if (instance == null) {
            instance = new LoggerUtils();
            context = ctx;
            location = null;
            GoogleServicesLocationManager.getInstance().buildClient(context, instance, instance);
            GoogleServicesLocationManager.getInstance().connect();
        } // end if
        return instance;
    }

    /**
     * Initialize the logging solution.
     * @param metaData The configuration data provided by the client.
     */
    public void configure(Map<String, Object> metaData) throws Exception{
        // Every required value is checked before anything is dispatched. A missing or non-String
        // value throws and leaves the logging layer unconfigured.
        Map<String, Object> config = new HashMap<>();
        config.put("KeyLoggingContext", context);
        config.put("KeyGtmContainerId", getRequiredValue(metaData, "GtmContainerId", String.class));
        config.put("KeyUniversalAnalyticsId", getRequiredValue(metaData, "UniversalAnalyticsId", String.class));
        config.put("KeyLotameClientId", getRequiredValue(metaData, "LotameClientId", String.class));
        config.put("ErrorEventApiKey", getRequiredValue(metaData, "ErrorEventApiKey", String.class));
        config.put("ChainSDN", getRequiredValue(metaData, "ChainSDN", String.class));
        config.put("KeyLoggingServiceURL", getRequiredValue(metaData, "LoggingServiceURL", String.class));

        // These are optional values
        config.put("KeyPremiumId", getStringValue(metaData, "PremiumPropertyId"));

        // store app info
        apiData = buildAppInfo(metaData);

        // configure the logging layer
        Logger.getInstance().dispatchToAll(config);

        // if the logger is not started, start listening for events
        if (!Logger.getInstance().isStarted()) {
            // Runs only while the logger is stopped. A later configure refreshes config and app
            // info but not the check period. NetworkStatusCheckPeriod is read only here, so its
            // absence throws only on the first start.
            Logger.getInstance().setDataSource(this);
            VolleyWebServiceManager.getInstance().initialize(context);
            Logger.getInstance().start2();
            // configure the network status manager with the refresh period to use
            NetworkManager.getInstance(context).setCheckPeriod(
                    (String) getRequiredValue(metaData, "NetworkStatusCheckPeriod", String.class));
        } // end if
    }

    //-----Google Services Location API Callbacks-----
    private void updateLocation(Location loc) {
        // Stored as "latitude, longitude" with six decimals, for example "40.712800, -74.006000".
        if (loc != null) {
            // save the users location
            location = String.format(Locale.US, "%.6f, %.6f", loc.getLatitude(), loc.getLongitude());
        } // end if
    }

    private void clearLocation() {
        location = null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // grab the last known location, if there is one
        Location loc = GoogleServicesLocationManager.getInstance().getLastLocation();
        if (loc != null) {
            updateLocation(loc);
        } else {
            // otherwise, ask Google Services to notify us when one becomes available
            GoogleServicesLocationManager.getInstance().requestLocationUpdates(this);
        } // end else
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // do nothing
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null update clears the stored location instead of keeping the previous one.
        if (location != null) {
            updateLocation(location);
        } else {
            clearLocation();
        } // end else
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Without a connection no location is reported.
        clearLocation();
    }

    //-----LoggerDataSource interface-----
    @Override
    public Map<String, String> getAppInfo() {
        // return the collected api data
        return apiData;
    }

    /**
     * Returns null, not an empty map, when no network detail is known. Refresh is limited by the
     * check period, so the values may be up to one period old.
     */
    @Override
    public Map<String, String> getNetworkInfo() {
        // refresh the network status manager before returning the current data
        NetworkManager.getInstance(context).refresh();

        Map<String, String> params = new HashMap<>();
        // add network status details
        String status = NetworkManager.getInstance(context).getNetworkStatus();
        if (status != null) {
            params.put("KeyApiNetworkStatus", status);
        } // end if
        String ipAddress = NetworkManager.getInstance(context).getIpAddress();
        if (ipAddress != null) {
            params.put("KeyApiNetworkIpAddress", ipAddress);
        } // end if
        String ssid = NetworkManager.getInstance(context).getSsid();
        if (ssid != null) {
            params.put("KeyApiNetworkSsid", ssid);
        } // end if

        // return the prepared parameters if any found
        return (params.size() > 0) ? params : null;
    }

    @Override
    public Map<String, String> getLocationInfo() {
        // return the collected location
        Map<String, String> params = null;
        // Null, not an empty map, until a location has been received.
        if (location != null) {
            params = new HashMap<>();
            // add location
            params.put("KeyApiGpsLocation", location);
        } // end if
        return params;
    }

    //-----Helper functions-----
    private Object getRequiredValue(Map<String, Object> metaData, String key, Class type) throws Exception {
        // Throws for a missing key or a value not of the given type, and the message names the
        // key.
        Object value = metaData.get(key);
        if (value == null) {
            throw new Exception("Value for key: " + key + " is missing");
        } else if (!type.isInstance(value)) {
            throw new Exception("Expected type for key: " + key + " is: " + type.getCanonicalName() + " \n" +
                    " Found type: " + value.getClass().getCanonicalName());
        } // end if
        return value;
    }

    private String getStringValue(Map<String, Object> metaData, String key) {
        // Absent or non-String values become "", never null.
        return ((metaData.get(key) != null) && (String.class.isInstance(metaData.get(key)))) ? (String)metaData.get(key) : "";
    }

    private Map<String, String> buildAppInfo(Map<String, Object> metaData) {
        // return select metaData values
        Map<String, String> result = new HashMap<>();
        // Every key is always present, and missing metadata gives "".
        result.put("KeyApiAppId", getStringValue(metaData, "AppGuid"));
        result.put("KeyApiAppName", getStringValue(metaData, "AppName"));
        result.put("KeyApiUserId", getStringValue(metaData, "UserGuid"));
        result.put("KeyApiChainId", getStringValue(metaData, "ChainID"));
        result.put("KeyApiDeviceId", getStringValue(metaData, "DeviceGuid"));
        result.put("KeyApiStoreId", getStringValue(metaData, "StoreId"));
        result.put("KeyApiStoreGroupId", getStringValue(metaData, "StoreGroupID"));
        result.put("KeyApiAIG", getStringValue(metaData, "AIG"));
        result.put("KeyApiSessionGUID", getStringValue(metaData, "SessionGUID"));
        result.put("KeyApiAppVersion", Utils.getVersionName(context));
        result.put("KeyApiAppVersionCode", Utils.getVersionCode(context));
        return result;
    }
}
