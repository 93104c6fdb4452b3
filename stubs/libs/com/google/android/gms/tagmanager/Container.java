// Stand-in for Google Tag Manager's Container: its id and when it was last refreshed.
package com.google.android.gms.tagmanager;

public class Container {

    private final String containerId;
    private long lastRefreshTime;

    Container(String containerId) {
        this.containerId = containerId;
        refreshed();
    }

    void refreshed() {
        lastRefreshTime = System.currentTimeMillis();
    }

    public String getContainerId() {
        return containerId;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }
}
