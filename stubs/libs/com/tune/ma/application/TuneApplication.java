// Stand-in for the Tune marketing SDK's TuneApplication: the Application base class the app extends.
package com.tune.ma.application;

import android.app.Application;

public class TuneApplication extends Application {
}
