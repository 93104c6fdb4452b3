// Stand-in for Google Play services ads' NetworkExtras: extra parameters an ad request carries for one ad network.
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
