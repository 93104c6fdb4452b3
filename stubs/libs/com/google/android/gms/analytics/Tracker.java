// Stand-in for Google Analytics' Tracker: no analytics service is rebuilt here, so sent hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void send(Map<String, String> params) {
    }
}
