package com.ixsanex.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The band's side of the connection: it takes BandManager's JStyle command packets (16 bytes, the
 * last the checksum of the others), and answers each as the band would, through the service's
 * broadcasts. Day records are kept by index: 0 is today, 1 yesterday, and so on.
 */
public class FakeBand extends BluetoothLeService {
    /** Steps, calories, distance and active time of each day index. */
    public final Map<Integer, int[]> days = new HashMap<>();
    public String deviceId = "A1B2C3D4E5F6";
    /** When set, step requests get this header back instead of their own. */
    public Integer wrongStepHeader;
    private boolean connected;

    @Override
    public boolean initialize() {
        return true;
    }

    @Override
    public boolean connect(String address) {
        connected = true;
        send(ACTION_GATT_CONNECTED, null);
        send(USER_CONNECTED, null);
        return true;
    }

    @Override
    public void close() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public BluetoothGattService getGattService(String uuid) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BandUuids.JSTYLE_WRITE_UUID), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    @Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            sum += value[i] & 0xFF;
        }
        int command = value[0] & 0xFF;
        if (value.length != 16 || (byte) sum != value[15]) {
            reply(new byte[]{(byte) (command | 0x80)});
            return true;
        }
        int index = value[1] & 0xFF;
        int[] day = days.getOrDefault(index, new int[4]);
        if (command == 0x22) {
            byte[] packet = new byte[16];
            packet[0] = 0x22;
            System.arraycopy(BandPacketUtils.toBytes(deviceId), 0, packet, 6, 6);
            reply(packet);
        } else if (command == 0x48) {
            reply(packet(0x48, 1, day[0], 7, day[1], 10, day[2], 13, day[3]));
        } else if (command == 0x43) {
            byte[] first = packet(0x43, 6, day[0], 12, day[1], 0, 0, 0, 0);
            byte[] second = packet(0x43, 6, day[2], 9, day[3] << 8, 0, 0, 0, 0);
            second[1] = 1;
            if (days.containsKey(index)) {
                LocalDate date = LocalDate.now().minusDays(index);
                for (byte[] packet : new byte[][]{first, second}) {
                    packet[3] = digits(date.getYear() % 100);
                    packet[4] = digits(date.getMonthValue());
                    packet[5] = digits(date.getDayOfMonth());
                }
            }
            reply(first);
            reply(second);
        }
        return true;
    }

    /** The number's decimal digits read as hex: 26 becomes 0x26, as the band writes dates. */
    private static byte digits(int value) {
        return (byte) Integer.parseInt(String.valueOf(value), 16);
    }

    /** A packet with three-byte big-endian values at the given offsets (the last one two bytes). */
    private byte[] packet(int header, int at1, int v1, int at2, int v2, int at3, int v3, int at4, int v4) {
        byte[] packet = new byte[16];
        packet[0] = (byte) (wrongStepHeader != null ? wrongStepHeader : header);
        int[][] fields = {{at1, v1}, {at2, v2}, {at3, v3}};
        for (int[] field : fields) {
            if (field[0] > 0) {
                packet[field[0]] = (byte) (field[1] >> 16);
                packet[field[0] + 1] = (byte) (field[1] >> 8);
                packet[field[0] + 2] = (byte) field[1];
            }
        }
        if (at4 > 0) {
            packet[at4] = (byte) (v4 >> 8);
            packet[at4 + 1] = (byte) v4;
        }
        return packet;
    }

    private void reply(byte[] packet) {
        send(ACTION_DATA_AVAILABLE, packet);
    }

    private void send(String action, byte[] data) {
        Intent intent = new Intent(action).setPackage(getPackageName());
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }
}
