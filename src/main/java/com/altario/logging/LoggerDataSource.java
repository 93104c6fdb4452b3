package com.altario.logging;

import java.util.Map;

/**
 * Supplies the app, network and location details that the loggers add to each event. Each method
 * may return null when nothing is known.
 */
public interface LoggerDataSource {

    Map<String, String> getAppInfo();

    Map<String, String> getNetworkInfo();

    Map<String, String> getLocationInfo();
}
