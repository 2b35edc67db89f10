package com.ixsanex.sdk.internalmodel;

import com.ixsanex.sdk.model.IxsanexSetting;

/**
 * Settings the band cloud keeps for the app: the default user settings, and for trackers and
 * scales whether data is read from the device, whether it is saved to the server, whether a failed
 * device read falls back to the server, and the weakest signal accepted in a scan.
 */
public class DeveloperSettings {
    private IxsanexSetting generalSettings;
    private DeviceSettings trackerSettings;
    private DeviceSettings scaleSettings;

    public IxsanexSetting getGeneralSettings() {
        return generalSettings;
    }

    public DeviceSettings getTrackerSettings() {
        return trackerSettings;
    }

    public DeviceSettings getScaleSettings() {
        return scaleSettings;
    }

    public static class DeviceSettings {
        private boolean needToSyncWithDevice;
        private boolean needToSyncWithServer;
        private boolean continueIfSyncFailed;
        private int minRssi;

        public boolean getNeedToSyncWithDevice() {
            return needToSyncWithDevice;
        }

        public boolean getNeedToSyncWithServer() {
            return needToSyncWithServer;
        }

        public boolean getContinueIfSyncFailed() {
            return continueIfSyncFailed;
        }

        public int getMinRssi() {
            return minRssi;
        }
    }
}
