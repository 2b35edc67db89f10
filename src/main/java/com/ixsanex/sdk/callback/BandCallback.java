/*
 * Subclasses override only the results they need, and any result left unhandled is dropped
 * silently. The methods cover scanning and connection, band reads and settings, and scale
 * exchanges: password, random number, profile, time offset, user data, weight and body mass. The
 * position of the success flag varies: onSteps takes the list first, while onDeviceId takes the
 * flag first.
 */
package com.ixsanex.sdk.callback;

import com.ixsanex.sdk.ble.BandDevice;
import com.ixsanex.sdk.ble.BandManager;
import com.ixsanex.sdk.internalmodel.ActivityBandData;
import com.ixsanex.sdk.internalmodel.AlarmItem;
import com.ixsanex.sdk.internalmodel.UserWeightData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Receives every result BandManager reports; each method does nothing unless overridden.
 */
public abstract class BandCallback {
    /**
     * foundDevice is passed separately from success and from the contents of the device set.
     */
    public void onScanDevices(boolean success, Set<BandDevice> devices, boolean foundDevice) {
    }

    public void onConnectStatus(BandManager.BLUETOOH_STATUS status, boolean success, String address) {
    }

    public void onUserConnected(boolean success) {
    }

    public void onDeviceId(boolean success, String deviceId) {
    }

    public void onDeviceTime(boolean success, int year, int month, int day) {
    }

    /**
     * One ActivityBandData per day, with calories and distance in the band's hundredths.
     */
    public void onSteps(ArrayList<ActivityBandData> steps, boolean success) {
    }

    public void onSleepData(ArrayList<String> sleepData, boolean success) {
    }

    public void onBatteryLevel(boolean success, int level) {
    }

    public void onVersion(boolean success, String version, String model) {
    }

    public void onAlarmList(List<AlarmItem> alarms, boolean success) {
    }

    public void onAlarmSet(boolean success) {
    }

    public void onNotificationSet(boolean success) {
    }

    /**
     * mode uses BandManager's DEVICE_MODE values.
     */
    public void onSleepMode(BandManager.DEVICE_MODE mode, boolean success) {
    }

    public void onActivityResult(BandManager.ACTIVITY_TYPE type, boolean success) {
    }

    public void onClearActivityData(boolean success) {
    }

    public void onUserInfoSet(boolean success) {
    }

    public void onTargetSet(boolean success) {
    }

    public void onPassword(boolean success, String password) {
    }

    public void onRandomNum(boolean success, String randomNum) {
    }

    public void onUserProfileSet(boolean success) {
    }

    public void onTimeOffsetSet(boolean success) {
    }

    public void onUserData(boolean success, ArrayList<String> userData) {
    }

    /**
     * Weight and body-mass results share the UserWeightData type; the body-composition fields are
     * in the latter.
     */
    public void onWeight(boolean success, UserWeightData weight) {
    }

    public void onBodyMass(boolean success, UserWeightData weight) {
    }
}
