package com.ixsanex.sdk.ble;

/**
 * GATT service and characteristic UUIDs of each device family, in lower case as UUID.toString()
 * writes them (the legacy scan compares against that form).
 */
public class BandUuids {
    public static final String JSTYLE_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String JSTYLE_WRITE_UUID = "0000fff6-0000-1000-8000-00805f9b34fb";
    public static final String JSTYLE_NOTIFY_UUID = "0000fff7-0000-1000-8000-00805f9b34fb";

    public static final String JBAND_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String JBAND_WRITE_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String JBAND_NOTIFY_UUID = "0000ffe2-0000-1000-8000-00805f9b34fb";

    public static final String JSCALE_SERVICE_UUID = "0000ffb0-0000-1000-8000-00805f9b34fb";
    public static final String JSCALE_WRITE_UUID = "0000ffb1-0000-1000-8000-00805f9b34fb";
    public static final String JSCALE_NOTIFY_UUID = "0000ffb2-0000-1000-8000-00805f9b34fb";

    /**
     * Client characteristic configuration descriptor, written to turn notifications on.
     */
    public static final String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";
}
