package com.altario.util.logging.tune;

import android.net.Uri;

import com.facebook.Profile;
import com.altario.p2g.misc.LocationModule;
import com.altario.util.DataUtils;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;

import java.util.Collections;

public class TuneLogger {

    private static Tune tuneClient;
    private static LocationModule locationModule;

    /**
     * Must run before any track or clear call, since every one of them uses tuneClient and most
     * also use locationModule. Missing preferences give "", the same ids clearUserIds sets.
     */
    public static void initialize(Tune client, LocationModule locationModule) {
        TuneLogger.tuneClient = client;
        TuneLogger.locationModule = locationModule;
        tuneClient.setUserId(DataUtils.getAppPreferences().getString("UserGuid", ""));
        tuneClient.setFacebookUserId(DataUtils.getAppPreferences().getString("UserFacebookId", ""));
    }

    /**
     * Track Tune registration when user registers
     *
     * @param guid user guid
     */
    public static void trackRegistration(String guid) {
        updateLocation();
        tuneClient.setUserId(guid);
        tuneClient.measureEvent("registration");
    }

    /**
     * Track Tune login when user logins
     *
     * @param guid user guid
     */
    public static void trackLogin(String guid) {
        updateLocation();
        tuneClient.setUserId(guid);
        tuneClient.measureEvent("login");
    }

    /**
     * Track Tune facebook login
     *
     * @param guid   user guid
     * @param fbGuid facebook guid
     */
    public static void trackFacebookLogin(String guid, String fbGuid) {
        // Set before trackLogin so the login event carries the Facebook id.
        tuneClient.setFacebookUserId(fbGuid);
        trackLogin(guid);
    }

    /**
     * Track Tune Content view
     *
     * @param category    category name
     * @param contentInfo varargs for the event item attributes
     */
    public static void trackContentView(String category, String... contentInfo) {
        updateLocation();
        tuneClient.measureEvent(new TuneEvent("content_view").withEventItems(Collections.singletonList(buildEventItem(category, contentInfo))));
    }

    /**
     * Track Tune search
     *
     * @param searchedItemName item name of the event item
     * @param currentUIPage    search string reported with the event
     * @param otherInfo        varargs for the event item attributes
     */
    public static void trackSearch(String searchedItemName,
                                   String currentUIPage,
                                   String... otherInfo) {
        updateLocation();
        tuneClient.measureEvent(new TuneEvent("search")
                .withSearchString(currentUIPage)
                .withEventItems(Collections.singletonList(buildEventItem(searchedItemName, otherInfo))));
    }


    /**
     * Track Tune add to cart event
     *
     * @param note        item name of the event item
     * @param contentInfo varargs for the event item attributes
     */
    public static void trackAddToCart(String note, String... contentInfo) {
        updateLocation();

        tuneClient.measureEvent(new TuneEvent("add_to_cart").withEventItems(Collections.singletonList(buildEventItem(note, contentInfo))));
    }

    /**
     * Track Tune with URI
     *
     * @param guid        user guid
     * @param uri         Uri
     * @param contentInfo values
     */
    public static void trackUriEvent(String guid, Uri uri, String contentInfo) {
        updateLocation();
        // A null guid keeps the current user id instead of clearing it.
        if (guid != null) {
            tuneClient.setUserId(guid);
        }

        // The Facebook id is only updated when Profile.getCurrentProfile() is non-null; otherwise the last one set
        // stays.
        if (Profile.getCurrentProfile() != null) {
            tuneClient.setFacebookUserId(Profile.getCurrentProfile().getId());
        }

        // uri must not be null; its text becomes attribute 1.
        tuneClient.measureEvent(new TuneEvent("Advanced Event Functionality")
                .withEventItems(Collections.singletonList(buildEventItem(contentInfo, new String[]{uri.toString()}))));
    }

    /**
     * Track a generic Tune event
     *
     * @param actionname  item name of the event item
     * @param contentInfo varargs for the event item attributes
     */
    public static void trackAdvancedEvent(String actionname, String... contentInfo) {
        updateLocation();
        tuneClient.measureEvent(new TuneEvent("Advanced Event Functionality").withEventItems(Collections.singletonList(buildEventItem(actionname, contentInfo))));
    }

    /**
     * Clear user id
     */
    public static void clearUserIds() {
        // Empties both ids so later events are not tied to the previous user.
        tuneClient.setUserId("");
        tuneClient.setFacebookUserId("");
    }

    private static TuneEventItem buildEventItem(String itemName, String[] otherInfo) {

        TuneEventItem eventItem = new TuneEventItem(itemName);
        // Attribute 3 records whether a user id is set when the item is built, so callers set the
        // id first; otherInfo entries cannot fill it.
        eventItem.withAttribute3(DataUtils.isBlank(tuneClient.getUserId()) ? "N" : "Y");

        if (otherInfo != null) {
            for (int i = 0, l = otherInfo.length; i < l; i++) {
                // Index 2 has no case, so otherInfo[2] and anything past index 4 are dropped.
                // Indexes 3 and 4 map to attributes 4 and 5, e.g. {"a","b","c","d"} sets
                // attributes 1, 2 and 4.
                switch (i) {
                    case 0:
                        eventItem.withAttribute1(otherInfo[i]);
                        break;
                    case 1:
                        eventItem.withAttribute2(otherInfo[i]);
                        break;
                    //The 3rd Attribute already has information about user
                    case 3:
                        eventItem.withAttribute4(otherInfo[i]);
                        break;
                    case 4:
                        eventItem.withAttribute5(otherInfo[i]);
                        break;
                }
            }
        }
        return eventItem;
    }

    /**
     * Runs before each event so it carries the latest fix. With no last location, the client keeps
     * whatever was last set.
     */
    private static void updateLocation() {
        if (locationModule.getLastLocation() != null) {
            tuneClient.setAltitude(locationModule.getLastLocation().getAltitude());
            tuneClient.setLongitude(locationModule.getLastLocation().getLongitude());
            tuneClient.setLatitude(locationModule.getLastLocation().getLatitude());
        }
    }
}
