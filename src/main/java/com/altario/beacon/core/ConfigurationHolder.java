package com.altario.beacon.core;

import com.altario.beacon.model.Configuration;

/**
 * Holds the proximity kit's configuration for the process. Configuration.start sets it; the
 * services fill it from the saved copy through Utils.loadConfiguration when the process was
 * restarted without the app.
 */
public enum ConfigurationHolder {
    INSTANCE;

    private Configuration configuration;

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }
}
