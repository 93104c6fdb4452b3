// Stand-in for the Tune marketing SDK's TuneDeeplinkListener: hears of a deferred deep link, or that none came.
package com.tune;

public interface TuneDeeplinkListener {

    void didReceiveDeeplink(String deeplink);

    void didFailDeeplink(String error);
}
