/*
 * Clients bind, call initialize, then connect(address). The GATT callback sets the connected flag,
 * starts service discovery and enables notifications on one known notify characteristic. After
 * that, each reply packet and each write completion reaches the app only as a package-limited
 * broadcast. bluetoothGatt is replaced by connect and cleared by close. Unbinding closes the
 * connection.
 */
package com.ixsanex.sdk.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * Bound service holding the GATT connection to one device. It writes command packets and reports
 * what happens as broadcasts to BandManager: connection changes, discovered services, each
 * notification packet (ACTION_DATA_AVAILABLE with the bytes in EXTRA_DATA), completed writes
 * (SET_VERIFY_CODE and SET_TIME_OFFSET for those scale commands, ACTION_WRITE_CHARACTERISTICS for
 * the rest) and USER_CONNECTED once notifications are on and the device takes commands.
 */
public class BluetoothLeService extends Service {
    public static final String ACTION_GATT_CONNECTED = "com.ixsanex.sdk.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.ixsanex.sdk.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.ixsanex.sdk.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.ixsanex.sdk.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_WRITE_CHARACTERISTICS = "com.ixsanex.sdk.bluetooth.le.ACTION_WRITE_CHARACTERISTICS";
    public static final String USER_CONNECTED = "com.ixsanex.sdk.bluetooth.le.USER_CONNECTED";
    public static final String SET_TIME_OFFSET = "com.ixsanex.sdk.bluetooth.le.SET_TIME_OFFSET";
    public static final String SET_VERIFY_CODE = "com.ixsanex.sdk.bluetooth.le.SET_VERIFY_CODE";
    public static final String EXTRA_DATA = "com.ixsanex.sdk.bluetooth.le.EXTRA_DATA";

    /**
     * Notify characteristic of each device family, with its service.
     */
    private static final String[][] NOTIFY_UUIDS = {
            {BandUuids.JSTYLE_SERVICE_UUID, BandUuids.JSTYLE_NOTIFY_UUID},
            {BandUuids.JBAND_SERVICE_UUID, BandUuids.JBAND_NOTIFY_UUID},
            {BandUuids.JSCALE_SERVICE_UUID, BandUuids.JSCALE_NOTIFY_UUID}
    };

    /**
     * LocalBinder hands in-process clients this service instance directly, so they can call
     * connect and writeCharacteristic.
     */
    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    /**
     * Volatile because the GATT callback writes it and isConnected reads it on another thread. It
     * is true from STATE_CONNECTED onward, before notifications are enabled.
     */
    private volatile boolean connected;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                broadcast(ACTION_GATT_CONNECTED, null);
                // Discovery is started only after a connection; its result arrives in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The gatt object stays open here; only close releases it and clears
                // bluetoothGatt.
                connected = false;
                broadcast(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
            // Families are tried in table order, and the return stops at the first match. A device
            // exposing both the fff0 and ffe0 services gets only the JStyle notify enabled. If no
            // family matches, USER_CONNECTED is never sent.
            for (String[] uuids : NOTIFY_UUIDS) {
                BluetoothGattService service = gatt.getService(UUID.fromString(uuids[0]));
                BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(uuids[1]));
                if (characteristic != null) {
                    // This only turns on local delivery; the device starts notifying after the
                    // descriptor write below.
                    gatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(BandUuids.CLIENT_CONFIG_UUID));
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    } else {
                        // With no config descriptor there is no write to wait for, so readiness is
                        // reported at once.
                        broadcast(USER_CONNECTED, null);
                    }
                    return;
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Reported whatever the status. The config descriptor is the only descriptor this
            // service writes, so this marks the end of setup.
            broadcast(USER_CONNECTED, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcast(ACTION_DATA_AVAILABLE, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            // Only the first byte is compared, as two upper-case hex characters matching
            // CommandCodes. A packet starting 0x21 gives "21" and SET_TIME_OFFSET. A null or empty
            // value gives "", which falls to the generic broadcast.
            String header = value == null || value.length == 0 ? "" : BandPacketUtils.toHexString(value[0]);
            if (header.equals(CommandCodes.SET_VERIFY_CODE_COMMAND)) {
                broadcast(SET_VERIFY_CODE, null);
            } else if (header.equals(CommandCodes.SET_TIME_OFFSET_COMMAND)) {
                broadcast(SET_TIME_OFFSET, null);
            } else {
                broadcast(ACTION_WRITE_CHARACTERISTICS, null);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // A client that unbinds drops the device connection too.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Must succeed before connect, which returns false while the adapter is null.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        return bluetoothAdapter != null;
    }

    /**
     * Opens a GATT connection to the device; the outcome arrives as a broadcast.
     */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        // Releases any earlier connection first, so at most one gatt is held and connected
        // restarts as false.
        close();
        // autoConnect false makes one direct connection attempt instead of waiting in the
        // background for the device. getRemoteDevice throws IllegalArgumentException for a
        // malformed address.
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        // True only means the attempt started; the outcome comes as ACTION_GATT_CONNECTED or
        // ACTION_GATT_DISCONNECTED.
        return bluetoothGatt != null;
    }

    public void disconnect() {
        if (bluetoothGatt != null) {
            // Keeps the gatt object so the callback can still report STATE_DISCONNECTED; close is
            // needed afterwards to free it.
            bluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        // Reset here directly, since no disconnect callback is awaited after close.
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public BluetoothGattService getGattService(String uuid) {
        // Null before connect, after close, or while services are not yet discovered.
        return bluetoothGatt == null ? null : bluetoothGatt.getService(UUID.fromString(uuid));
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (bluetoothGatt == null || characteristic == null) {
            return false;
        }
        // The value is stored on the characteristic and the write is queued. False means no
        // connection, no characteristic or a write the stack did not accept. Completion arrives in
        // onCharacteristicWrite.
        characteristic.setValue(value);
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    private void broadcast(String action, byte[] data) {
        // setPackage limits delivery to receivers in this app.
        Intent intent = new Intent(action).setPackage(getPackageName());
        // Only notification packets carry data; the other actions are bare.
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }
}
