package com.ixsanex.sdk.ble;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Hex and packet helpers for the band protocol. Hex strings are upper case, two characters per
 * byte.
 */
public class BandPacketUtils {

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(toHexString(b));
        }
        return sb.toString();
    }

    public static String toHexString(byte value) {
        return String.format("%02X", value);
    }

    /**
     * The value in hex with at least two characters: 2 gives "02", 3600 gives "E10".
     */
    public static String toHexString(int value) {
        return String.format("%02X", value);
    }

    /**
     * Reads a hex string (even length) into bytes.
     */
    public static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Pads value with pad up to length characters, on the left when left is set, else on the right.
     */
    public static String padHex(String value, String pad, int length, boolean left) {
        StringBuilder sb = new StringBuilder(value);
        while (sb.length() < length) {
            if (left) {
                sb.insert(0, pad);
            } else {
                sb.append(pad);
            }
        }
        return sb.toString();
    }

    /**
     * The low byte of the sum of the packet's bytes, as two hex characters.
     */
    public static String checksum(String hex) {
        int sum = 0;
        for (byte b : toBytes(hex)) {
            sum += b & 0xFF;
        }
        return toHexString((byte) sum);
    }

    /**
     * Reverses the byte order of a hex string (little-endian to big-endian and back):
     * "0E1000" gives "00100E".
     */
    public static String reverseHex(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        StringBuilder sb = new StringBuilder(hex.length());
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /**
     * XOR of two hex strings, as long as the longer of them: "D" and "F" give "2".
     */
    public static String combineHex(String first, String second) {
        int length = Math.max(first.length(), second.length());
        String xor = new BigInteger(first, 16).xor(new BigInteger(second, 16)).toString(16).toUpperCase(Locale.US);
        return padHex(xor, "0", length, true);
    }

    /**
     * Reads the advertised service UUIDs and the device name from a BLE advertisement: a run of
     * [length][type][data] structures.
     */
    public static ScanRecord parseScanRecord(byte[] scanRecord) {
        List<UUID> serviceUuids = new ArrayList<UUID>();
        String deviceName = null;
        int pos = 0;
        while (scanRecord != null && pos < scanRecord.length) {
            int length = scanRecord[pos] & 0xFF;
            int end = pos + 1 + length;
            if (length == 0 || end > scanRecord.length) {
                break;
            }
            int type = scanRecord[pos + 1] & 0xFF;
            int start = pos + 2;
            if (type == 0x02 || type == 0x03) {
                for (int i = start; i + 2 <= end; i += 2) {
                    int shortUuid = (scanRecord[i] & 0xFF) | ((scanRecord[i + 1] & 0xFF) << 8);
                    serviceUuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid)));
                }
            } else if (type == 0x06 || type == 0x07) {
                for (int i = start; i + 16 <= end; i += 16) {
                    long msb = 0;
                    long lsb = 0;
                    for (int j = 0; j < 8; j++) {
                        lsb |= (scanRecord[i + j] & 0xFFL) << (8 * j);
                        msb |= (scanRecord[i + 8 + j] & 0xFFL) << (8 * j);
                    }
                    serviceUuids.add(new UUID(msb, lsb));
                }
            } else if (type == 0x08 || type == 0x09) {
                deviceName = new String(scanRecord, start, end - start);
            }
            pos = end;
        }
        return new ScanRecord(serviceUuids, deviceName);
    }

    /**
     * What parseScanRecord read from one advertisement.
     */
    public static class ScanRecord {
        private final List<UUID> serviceUuids;
        private final String deviceName;

        public ScanRecord(List<UUID> serviceUuids, String deviceName) {
            this.serviceUuids = serviceUuids;
            this.deviceName = deviceName;
        }

        public List<UUID> getServiceUuids() {
            return serviceUuids;
        }

        public String getDeviceName() {
            return deviceName;
        }
    }
}
