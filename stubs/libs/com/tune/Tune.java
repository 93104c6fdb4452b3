// Stand-in for the Tune marketing SDK's Tune. No attribution service is rebuilt here: the user ids are
// kept, events are measured into nothing, and no deferred deep link ever arrives for the listener.
package com.tune;

import android.content.Context;
import android.location.Location;

public class Tune {

    private static Tune instance;

    private String userId;
    private String facebookUserId;
    private TuneDeeplinkListener deeplinkListener;

    private Tune() {
    }

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        if (instance == null) {
            instance = new Tune();
        }
        return instance;
    }

    /** Null until init has run. */
    public static synchronized Tune getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public void setExistingUser(boolean existingUser) {
    }

    public void setGoogleAdvertisingId(String advertisingId, boolean limitAdTracking) {
    }

    public void setLocation(Location location) {
    }

    public void setAltitude(double altitude) {
    }

    public void setLatitude(double latitude) {
    }

    public void setLongitude(double longitude) {
    }

    public void measureEvent(String eventName) {
    }

    public void measureEvent(TuneEvent event) {
    }

    public void registerDeeplinkListener(TuneDeeplinkListener listener) {
        this.deeplinkListener = listener;
    }
}
