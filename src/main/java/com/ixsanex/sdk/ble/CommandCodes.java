package com.ixsanex.sdk.ble;

/**
 * First bytes (two hex characters) of the packets exchanged with the devices.
 *
 * JStyle bands: each command is one byte followed by its arguments, padded to 15 bytes plus a
 * checksum byte; the reply starts with the same byte, or with the top bit set when the band
 * refuses. JBAND bands answer a command with the command byte plus 0x80 (0x12 steps -> 0x92,
 * 0x11 memory status -> 0x91, 0x17 device id -> 0x97), and settings with a plain ack. Scales send
 * their own headers (A0 password, A1 random number, 83 verified, C0 profile, weight, body mass); the
 * completion of the verify-code and time-offset writes is reported by BluetoothLeService.
 */
public class CommandCodes {
    // JStyle commands
    public static final String GET_DEVICE_TIME_COMMAND = "41";
    public static final String GET_STEP_COMMAND = "43";
    public static final String GET_DETAIL_STEP_COMMAND = "48";
    public static final String GET_SLEEP_DATA_COMMAND = "53";
    public static final String GET_DEVICE_ID_BASIC_COMMAND = "22";
    public static final String ALARM_SET_COMMAND = "23";
    public static final String GET_ALARM_COMMAND = "24";
    public static final String ENABLE_DISCONNECT_COMMAND = "29";
    public static final String CLEAR_ACTIVITY_COMMAND = "61";

    // JStyle replies
    public static final String SET_TIME_SUCCESS = "01";
    public static final String SET_TIME_FAILURE = "81";
    public static final String SET_USER_INFO_SUCCESS = "02";
    public static final String SET_DEVICE_ID_SUCCESS = "05";
    public static final String SET_CODE_SUCCESS = "06";
    public static final String SET_CODE_FAILURE = "86";
    public static final String SET_GOALS_SUCCESS = "0B";
    public static final String SET_GOALS_FAILURE = "8B";
    public static final String SET_DISTANCE_UNIT_SUCCESS = "0F";
    public static final String MEMORY_STATUS_RESPONSE = "13";
    public static final String SET_DEVICE_MODE_SUCCESS = "15";
    public static final String SET_24_HR_SUCCESS = "16";
    public static final String GET_DEVICE_ID_RESPONSE = GET_DEVICE_ID_BASIC_COMMAND;
    public static final String ALARM_SET_SUCCESS = ALARM_SET_COMMAND;
    public static final String GET_ALARM_RESPONSE = GET_ALARM_COMMAND;
    public static final String GET_VERSION_RESPONSE = "27";
    public static final String SET_VIBRATION_SUCCESS = "36";
    public static final String GET_DEVICE_TIME_RESPONSE = GET_DEVICE_TIME_COMMAND;
    public static final String GET_STEP_RESPONSE = GET_STEP_COMMAND;
    public static final String GET_DETAIL_STEP_RESPONSE = GET_DETAIL_STEP_COMMAND;
    public static final String GET_SLEEP_SUCCESS = "52";
    public static final String GET_SLEEP_DATA_RESPONSE = GET_SLEEP_DATA_COMMAND;
    public static final String SET_NOTIFICATION_SUCCESS = "4D";
    public static final String CLEAR_DATA_SUCCESS = CLEAR_ACTIVITY_COMMAND;
    public static final String CLEAR_DATA_ALT_SUCCESS = "62";

    // JBAND
    public static final String GET_DEVICE_ID_COMMAND = "17";
    public static final String JBAND_SUCCESS_RESPONSE = "80";
    public static final String JBAND_FAILURE_RESPONSE = "C0";

    // Scales
    public static final String SET_VERIFY_CODE_COMMAND = "20";
    public static final String SET_TIME_OFFSET_COMMAND = "21";
}
