/*
 * Turns logger event maps into colon-separated segment strings and sends them through one shared
 * CrowdControl client. initialize must succeed first: it builds the client from a context and a
 * numeric client id given as a string, and until then trackEvent does nothing. trackEvent asks
 * buildSegment for a segment, adds it (plus user id fields for sign-in events), then posts the
 * submit to the main looper. release drops pending posts on the latest handler and clears the
 * client, which the posted runnable rechecks before submitting.
 */
package com.altario.logging;

import android.content.Context;
import android.os.Handler;

import com.lotame.android.CrowdControl;

import java.util.Map;

class LoggerLotame {
    private static LoggerLotame instance = new LoggerLotame();
    CrowdControl crowdControl;
    private Handler handler;

    private LoggerLotame() {
    }

    static LoggerLotame getInstance() {
        return instance;
    }

    void initialize(Map metaData) {
        // The null check makes creation a one-time step; later calls keep the first client until
        // release clears it.
        if (crowdControl == null) {
            Object context = metaData.get("KeyLoggingContext");
            Object clientId = metaData.get("KeyLotameClientId");
            if (context != null && context instanceof Context &&
                    clientId != null && clientId instanceof String) {
                try {
                    // create object of CrowdControl Class specifying context & client ID
                    int cid = Integer.parseInt((String)clientId);
                    // A non-numeric id such as "abc" throws here, leaving the client null so every
                    // later trackEvent is skipped.
                    crowdControl = new CrowdControl((Context)context, cid, CrowdControl.Protocol.HTTPS);
                } catch (NumberFormatException e) {
                    // do nothing
                } // end try
            } // end if
        } // end if
    }

    void stop() {
        if (crowdControl != null) {
            crowdControl.startSession();
        } // end if
    }

    void release() {
        // The null token removes every pending post on this handler, but only the most recent one,
        // since each tracked event replaces the field.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        } // end if
        crowdControl = null;
    }

    void trackEvent(Map eventData) {
        if (crowdControl != null) {
            String segment = buildSegment(eventData);
            // A null segment means an unknown event type or missing required fields, so nothing is
            // added or sent.
            if (segment != null) {
                // set tracking pixel parameters
                Object ev = eventData.get("KeyEventId");
                // Only sign-in events carry user id fields, and only when KeyLotameUserId is
                // present.
                if (ev != null && ev instanceof LoggerEventId &&
                        (LoggerEventId)ev == LoggerEventId.LOTAME_SIGNED_IN) {
                    // we are logging in, set the unique user id
                    String userId = (String)eventData.get("KeyLotameUserId");
                    if (userId != null) {
                        crowdControl.add("tp", "EXAMPLE");
                        crowdControl.add("tpid", userId);
                    } // end if
                } // end if
                crowdControl.add("seg", segment);

                // force Lotame to use the main thread handler
                handler = new Handler(crowdControl.getContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because release may clear the client between posting and
                        // running.
                        if(crowdControl != null) {
                            // submit the tracking pixel
                            crowdControl.bcpAsync();
                        } //end if
                    } //end run

                }); // end post

            } // end if
        } // end if
    }

    /**
     * Returns null for a null or empty map, a missing or non-LoggerEventId KeyEventId, or a case
     * lacking its required fields.
     */
    private String buildSegment(Map eventData) {
        String segment = null;
        if (eventData != null && eventData.size() > 0) {
            Object ev = eventData.get("KeyEventId");
            if (ev != null && ev instanceof LoggerEventId) {
                // get the relevant data from eventData passed in
                String chainId = (String)eventData.get("KeyLotameChainId");
                String categoryId = (String)eventData.get("KeyLotameCategoryId");
                // Blank category and brand become "N/A", so cart, list and circular browse always
                // yield a segment; add-to-cart with no category and brand "12" gives
                // "AppAndroid:Cart:N/A:12".
                if (categoryId == null || categoryId.equals("")) {
                    categoryId = "N/A";
                } // end if
                String brandId = (String)eventData.get("KeyLotameBrandId");
                if (brandId == null || brandId.equals("")) {
                    brandId = "N/A";
                } // end if
                switch ((LoggerEventId) ev) {
                    case LOTAME_SIGNED_IN:
                        // Sign-in needs a chain id: chain "7" gives "AppAndroid:7:SignedIn".
                        if (chainId != null) {
                            segment = String.format("%s:%s:%s", "AppAndroid", chainId, "SignedIn");
                        } // end if
                        break;
                    case LOTAME_REGISTERED:
                        if (chainId != null) {
                            segment = String.format("%s:%s:%s", "AppAndroid", chainId, "Registered");
                        } // end if
                        break;
                    case LOTAME_BROWSE_CIRCULAR:
                        segment = String.format("%s:%s:%s", "AppAndroid", "Browse", categoryId);
                        break;
                    case LOTAME_BROWSE_APP:
                        String appScreenName = (String)eventData.get("KeyLotameScreenName");
                        // Both values are required; with chain "7" and screen "Home" the result is
                        // "AppAndroid:7:Browse:Home".
                        if (appScreenName != null && chainId != null) {
                            segment = String.format("%s:%s:%s:%s", "AppAndroid", chainId, "Browse", appScreenName);
                        } // end if
                        break;
                    case LOTAME_ADD_TO_CART:
                        segment = String.format("%s:%s:%s:%s", "AppAndroid", "Cart", categoryId, brandId);
                        break;
                    case LOTAME_ADD_TO_LIST:
                        segment = String.format("%s:%s:%s:%s", "AppAndroid", "List", categoryId, brandId);
                        break;
                    case LOTAME_SEARCH:
                        String searchTerm = (String)eventData.get("KeyLotameSearchTerm");
                        if (searchTerm != null) {
                            segment = String.format("%s:%s:%s", "AppAndroid", "Search", searchTerm);
                        } // end if
                        break;
                    default:
                        break;
                } // end switch
            } // end if
        } // end if
        return segment;
    }
}
