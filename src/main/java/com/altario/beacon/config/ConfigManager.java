package com.altario.beacon.config;

import com.altario.beacon.core.ConfigurationHolder;
import com.altario.beacon.model.Configuration;

/**
 * Hands the proximity API classes the service address and credentials of the configuration the
 * kit was started with.
 */
public enum ConfigManager {
    INSTANCE;

    public Configuration getConfig() {
        return ConfigurationHolder.INSTANCE.getConfiguration();
    }
}
