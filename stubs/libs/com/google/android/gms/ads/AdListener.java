// Stand-in for Google Play services ads' AdListener: the ad view's callbacks (no ad service is rebuilt here).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
