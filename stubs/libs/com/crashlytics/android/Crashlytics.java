// Stand-in for Crashlytics: the crash-reporting kit. No crash-reporting service is rebuilt here.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
