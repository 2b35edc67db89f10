package com.ixsanex.sdk.ble;

import android.bluetooth.BluetoothDevice;

/**
 * A device seen in a scan, with its name and latest signal strength. Two entries for the same
 * address are equal.
 */
public class BandDevice {
    private final BluetoothDevice device;
    private final String name;
    private int rssi;

    public BandDevice(BluetoothDevice device, String name, int rssi) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BandDevice && ((BandDevice) other).device.getAddress().equals(device.getAddress());
    }

    @Override
    public int hashCode() {
        return device.getAddress().hashCode();
    }
}
