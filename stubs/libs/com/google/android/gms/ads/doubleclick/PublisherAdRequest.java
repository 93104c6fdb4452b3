// Stand-in for Google Play services ads' PublisherAdRequest: an ad request with its network extras.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;

public final class PublisherAdRequest {

    private final List<NetworkExtras> networkExtras;

    private PublisherAdRequest(List<NetworkExtras> networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static final class Builder {

        private final List<NetworkExtras> networkExtras = new ArrayList<NetworkExtras>();

        /**
         * This stub keeps only network extras, unlike the real request's keywords and targeting.
         */
        public Builder addNetworkExtras(NetworkExtras extras) {
            networkExtras.add(extras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new ArrayList<NetworkExtras>(networkExtras));
        }
    }
}
