package com.ixsanex.sdk.model;

import com.ixsanex.sdk.IxsanexManager;

import java.util.List;

/**
 * A tracker or scale registered to the user at the band cloud. A scale arrives with its MAC
 * address, pairing password and the users set up on it.
 */
public class IxsanexDevice {
    private String deviceId;
    private String macAddress;
    private String version;
    private String firmwareVersion;
    private String password;
    private String productCode;
    private List<SenseUser> senseUsers;
    private IxsanexManager.IxsanexDeviceType ixsanexDeviceType;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getPassword() {
        return password;
    }

    public String getProductCode() {
        return productCode;
    }

    public List<SenseUser> getSenseUsers() {
        return senseUsers;
    }

    public void setIxsanexDeviceType(IxsanexManager.IxsanexDeviceType ixsanexDeviceType) {
        this.ixsanexDeviceType = ixsanexDeviceType;
    }

    /**
     * A person set up on a scale.
     */
    public static class SenseUser {
        private String accountID;
        private double height;

        public String getAccountID() {
            return accountID;
        }

        public double getHeight() {
            return height;
        }
    }
}
