package com.ixsanex.sdk.utils;

import com.ixsanex.sdk.internalmodel.DeveloperSettings;

/**
 * Holds the developer settings loaded by IxsanexManager for the life of the process.
 */
public class SettingsStore {
    private static final SettingsStore instance = new SettingsStore();
    private volatile DeveloperSettings developerSettings;

    public static SettingsStore getInstance() {
        return instance;
    }

    public DeveloperSettings getDeveloperSettings() {
        return developerSettings;
    }

    public void setDeveloperSettings(DeveloperSettings developerSettings) {
        this.developerSettings = developerSettings;
    }
}
