// Stand-in for Google Play services ads' AppEventListener: app events that a shown ad sends.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {

    void onAppEvent(String name, String info);
}
