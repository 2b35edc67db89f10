package ellanor;

/**
 * Told by BluetoothManager once Bluetooth is on, with the payload given to initializeBluetooth.
 */
public interface IBluetoothManagerObserver {
    void onBluetoothReady(Object payload);
}
