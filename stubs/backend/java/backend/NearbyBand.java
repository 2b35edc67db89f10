// Stand-in for the band device (a JStyle tracker) within the app's Bluetooth LE reach: it advertises the
// band's service to the scan and answers at the GATT level, below the project's own BluetoothLeService,
// through Robolectric's Bluetooth shadows.
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixsanex.sdk.ble.BandPacketUtils;
import com.ixsanex.sdk.ble.BandUuids;
import com.ixsanex.sdk.ble.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The band of the seed's "band_nearby": it takes BandManager's JStyle command packets (16 bytes, the
 * last the checksum of the others) on its write characteristic and answers each on its notify
 * characteristic as the band would. Day records are kept by index: 0 is today, 1 yesterday, and so on.
 */
public class NearbyBand {
    /** Steps, calories, distance and active time of each day index (calories and distance in hundredths). */
    public final Map<Integer, int[]> days = new HashMap<>();
    public final String address;
    public final String deviceId;
    /** When set, step requests get this header back instead of their own. */
    public Integer wrongStepHeader;

    private NearbyBand(String address, String deviceId) {
        this.address = address;
        this.deviceId = deviceId;
    }

    /** Puts the seeded band within the app's reach: Bluetooth on, the band in the scan, the project's BluetoothLeService to bind. */
    public static NearbyBand install(Backend backend) {
        JsonObject seed = backend.db.getAsJsonObject("band_nearby");
        NearbyBand band = new NearbyBand(seed.get("address").getAsString(), seed.get("deviceId").getAsString());
        for (JsonElement element : seed.getAsJsonArray("days")) {
            JsonObject day = element.getAsJsonObject();
            band.days.put(day.get("days_ago").getAsInt(), new int[]{day.get("steps").getAsInt(), day.get("calories").getAsInt(),
                    day.get("distance").getAsInt(), day.get("activeTime").getAsInt()});
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(band.address);
        shadowOf(device).setGattConnectionInterceptor(band::connected);
        // The advertisement: the complete list of 16-bit service UUIDs, the band's service alone.
        int service = Integer.parseInt(BandUuids.JSTYLE_SERVICE_UUID.substring(4, 8), 16);
        ScanRecord record = ScanRecord.parseFromBytes(new byte[]{3, 3, (byte) service, (byte) (service >> 8)});
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -60, 0));
        BluetoothLeService bound = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), bound.onBind(null));
        return band;
    }

    /** A new GATT connection to the band: its service is offered for discovery, and each write is answered on the notify characteristic. */
    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BandUuids.JSTYLE_SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(BandUuids.JSTYLE_WRITE_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(BandUuids.JSTYLE_NOTIFY_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BandUuids.CLIENT_CONFIG_UUID), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        // The shadow hands a write only to onCharacteristicWrite: the band's answers go to the app's callback after it.
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(gatt, characteristic, status);
                for (byte[] packet : answer(characteristic.getValue())) {
                    notify.setValue(packet);
                    app.onCharacteristicChanged(gatt, notify);
                }
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
    }

    /** The band's answer to one command packet: a packet with the error bit for a bad one, none for an unknown command. */
    private List<byte[]> answer(byte[] value) {
        List<byte[]> answer = new ArrayList<>();
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            sum += value[i] & 0xFF;
        }
        int command = value[0] & 0xFF;
        if (value.length != 16 || (byte) sum != value[15]) {
            answer.add(new byte[]{(byte) (command | 0x80)});
            return answer;
        }
        int index = value[1] & 0xFF;
        int[] day = days.getOrDefault(index, new int[4]);
        if (command == 0x22) {
            byte[] packet = new byte[16];
            packet[0] = 0x22;
            System.arraycopy(BandPacketUtils.toBytes(deviceId), 0, packet, 6, 6);
            answer.add(packet);
        } else if (command == 0x48) {
            answer.add(packet(0x48, 1, day[0], 7, day[1], 10, day[2], 13, day[3]));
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
            answer.add(first);
            answer.add(second);
        }
        return answer;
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
}
