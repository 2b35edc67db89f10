/*
 * Runs one BLE connection to a band or scale: it scans for advertising devices, binds
 * BluetoothLeService to connect, writes encoded command packets to a GATT write characteristic,
 * and turns the reply bytes into calls on a single registered BandCallback. Every request method
 * sets currentAction before writing. The broadcast receiver sends each ACTION_DATA_AVAILABLE
 * payload to parseHexResponse, parseCommand or parseJScaleData according to the static bandType,
 * and those parsers read the reply according to currentAction. Multi-packet reads (steps, alarms,
 * sleep data, clearing) form chains: each reply handler writes the next request and advances an
 * index field until a limit is reached, then fires the final callback. All of this state lives in
 * one shared instance, so a reply is always read against whichever action was set last.
 */
package com.ixsanex.sdk.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;

import com.ixsanex.sdk.IxsanexManager;
import com.ixsanex.sdk.callback.BandCallback;
import com.ixsanex.sdk.internalmodel.ActivityBandData;
import com.ixsanex.sdk.internalmodel.AlarmItem;
import com.ixsanex.sdk.internalmodel.UserWeightData;
import com.ixsanex.sdk.utils.CurrentDate;
import com.ixsanex.sdk.utils.Logger;
import com.ixsanex.sdk.utils.SettingsStore;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;


/**
 * Holds the Bluetooth handles, the timers, the per-sequence indexes and the parsed results for the
 * one connected device; the static block creates the single instance that getInstance returns.
 */
public class BandManager
{
    /**
     * Created eagerly in the static block and never replaced in this class, so every caller shares
     * the same scan, connection and command state.
     */
    public static BandManager instance;
    public static Logger logger;
    public UserWeightData userWeight;
    /**
     * Filled by addDevice from both scan callbacks, handed to onScanDevices when a scan ends, and
     * then cleared; it is static, so it outlives any single scan request.
     */
    public static Set<BandDevice> scannedDevices;
    /**
     * Milliseconds after which scanLeDevices posts the stop runnable; scanDevices replaces a zero
     * argument with the 5000 ms default.
     */
    public static long scanTimeout;
    /**
     * Set by scanDevices, which turns a zero argument into 1000 ms; no scan step in this class
     * reads it.
     */
    public static long scanInterval;
    /**
     * Static selector for the reply parser, the scan filters, the advertised-UUID check in the
     * legacy scan callback and the GATT service looked up before each command; scanDevices
     * overwrites it, so it follows the most recent scan.
     */
    public static BAND_TYPE bandType;
    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Remote address that onServiceConnected passes to connect; startBleService and connectDevice
     * must set it before the service binds, or connect receives a stale or null address.
     */
    public String deviceAddress;
    public BluetoothGatt bluetoothGatt;
    /**
     * Both are refreshed by isBluetoothServiceValid on every command for the current bandType, so
     * code that writes through writeCharacteristic depends on that check having just succeeded.
     */
    public BluetoothGattService gattService;
    public BluetoothLeService bluetoothService;
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothLeScanner leScanner;
    /**
     * Each timer is cancelled by the matching fire...Callback before the result is delivered; only
     * stepsTimer is created in this class, by requestSteps.
     */
    public CountDownTimer connectTimer;
    public CountDownTimer commandTimer;
    public CountDownTimer getDeviceIdTimer;
    public CountDownTimer setDeviceIdTimer;
    public CountDownTimer stepsTimer;
    public ScanSettings scanSettings;
    public BandCallback callback;
    public ArrayList<ScanFilter> scanFilters;
    public final int maxRetries;
    /**
     * Index of the next step record to request; requestDetailStep and requestNextStep increment it
     * after each write, and the chain ends once it reaches maxStep.
     */
    public int stepIndex;
    /**
     * Slot position for setNextAlarm and getNextAlarm; each write advances it by one and both
     * chains stop at maxAlarms.
     */
    public int alarmIndex;
    /**
     * Fallback of 15 records; requestSteps uses it when it is given a zero maxStep on the
     * non-JStyle path.
     */
    public final int defaultMaxStep;
    public int maxStep;
    public int maxAlarms;
    /**
     * Last date reported by the device, stored by fireGetDeviceTimeCallback; on a failed read all
     * three become 0.
     */
    public int deviceYear;
    public int deviceMonth;
    public int deviceDay;
    /**
     * Next activity slot to clear; clearActivityDataStep walks it from 0 through 29, one slot per
     * acknowledged reply.
     */
    public int clearIndex;
    /**
     * Sleep packet index requested next; requestSleepData counts it down and hands over the
     * collected list once it is negative.
     */
    public int sleepIndex;
    /**
     * Tells the JStyle and JBAND parsers how to read the next reply; it must be set before the
     * matching write, because the reply can arrive as soon as the write goes out.
     */
    public ACTION_TYPE currentAction;
    public Boolean connectedFlag;
    public ScanCallback scanCallback;
    public Handler scanHandler;
    public Handler mainHandler;
    /**
     * True from the start of scanLeDevices(true) until the stop runnable or scanLeDevices(false)
     * clears it; scanDevices refuses to start a second scan while it is set.
     */
    public boolean scanning;
    /**
     * Cleared by scanDevices and release; the legacy scan callback sets it when a result arrives
     * while scanning, and it is forwarded as the third argument of onScanDevices.
     */
    public boolean scanFoundDevice;
    public long stepInterval;
    /**
     * Timing defaults: stepsTimeout and stepsTick configure the CountDownTimer that requestSteps
     * starts, and stepInterval can be overridden per request.
     */
    public long setTimeout;
    public long stepsTimeout;
    public long stepsTick;
    public boolean connecting;
    public boolean syncing;
    /**
     * Set by callDetailGetStep so that the device-time reply continues into requestDetailStep
     * instead of ending with onDeviceTime alone.
     */
    public boolean detailStepPending;
    /**
     * Accumulates the day records for the current step read; requestDetailStep and the non-JStyle
     * requestSteps path clear it, and every completion callback receives this same list object.
     */
    public ArrayList<ActivityBandData> stepHistory;
    public ArrayList<HashMap<String, Integer>> stepMaps;
    public List<AlarmItem> alarms;
    /**
     * Raw hex strings of sleep packets whose second byte is F0, kept in arrival order.
     */
    public ArrayList<String> sleepData;
    /**
     * Untyped map rebuilt for each individual-step read: the type-0 packet starts a new map with
     * "steps", and the following packet adds "date" and "time".
     */
    public HashMap stepMap;
    public long lastTimestamp;
    /**
     * Start out with the JStyle UUID strings; scanDevices switches them to the JBAND set and
     * leaves them unchanged for the other types.
     */
    public String serviceUuid;
    public String writeUuid;
    public String notifyUuid;
    /**
     * Mode reported back through onSleepMode; no method in this class changes it from its initial
     * SLEEP.
     */
    public DEVICE_MODE deviceMode;
    
    /**
     * These three are built once in the constructor and reused, so the same receiver object is
     * registered and unregistered and the same scan callback is started and stopped.
     */
    public final ServiceConnection serviceConnection;
    public final BroadcastReceiver gattReceiver;
    public final BluetoothAdapter.LeScanCallback leScanCallback;
    
    /**
     * Sets defaults for every field and builds the service connection, the GATT broadcast receiver
     * and the legacy scan callback; both handlers use the main looper, so the delayed scan-stop
     * runnable runs on the main thread.
     */
    public BandManager() {
        this.maxRetries = 30;
        this.stepIndex = 0;
        this.alarmIndex = 0;
        this.defaultMaxStep = 15;
        this.maxStep = 15;
        this.maxAlarms = 5;
        this.deviceYear = 0;
        this.deviceMonth = 0;
        this.deviceDay = 0;
        this.clearIndex = 0;
        this.sleepIndex = 0;
        this.currentAction = ACTION_TYPE.COMMAND_INIT;
        this.connectedFlag = false;
        this.scanHandler = new Handler(Looper.getMainLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.scanning = false;
        this.scanFoundDevice = false;
        this.stepInterval = 200L;
        this.setTimeout = 20000L;
        this.stepsTimeout = 30000L;
        this.stepsTick = 1000L;
        this.connecting = false;
        this.syncing = false;
        this.detailStepPending = false;
        this.stepHistory = new ArrayList<ActivityBandData>();
        this.stepMaps = new ArrayList<HashMap<String, Integer>>();
        this.alarms = new ArrayList<AlarmItem>();
        this.sleepData = new ArrayList<String>();
        this.stepMap = new HashMap();
        this.lastTimestamp = 0L;
        this.serviceUuid = BandUuids.JSTYLE_SERVICE_UUID;
        this.writeUuid = BandUuids.JSTYLE_WRITE_UUID;
        this.notifyUuid = BandUuids.JSTYLE_NOTIFY_UUID;
        this.bluetoothManager = null;
        this.bluetoothAdapter = null;
        this.deviceAddress = null;
        this.bluetoothGatt = null;
        this.gattService = null;
        this.writeCharacteristic = null;
        this.scanFilters = new ArrayList<ScanFilter>();
        this.deviceMode = DEVICE_MODE.SLEEP;
        // Binding is what triggers the connection: as soon as the service is bound it is
        // initialised and asked to connect to deviceAddress, so that field must be set before
        // bindService is called.
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                BandManager.this.bluetoothService = ((BluetoothLeService.LocalBinder)binder).getService();
                // A failed initialize is only logged; the connect call below still runs.
                if (!BandManager.this.bluetoothService.initialize()) {
                    BandManager.this.logWithLevel("Unable to initialize Bluetooth", "e");
                }
                BandManager.this.logWithLevel("wearsdk", "On service connected: " + BandManager.this.deviceAddress);
                BandManager.this.bluetoothService.connect(BandManager.this.deviceAddress);
            }
            
            @Override
            public void onServiceDisconnected(final ComponentName componentName) {
                // Dropping the reference makes isServiceBound return false and makes connectDevice
                // ignore requests until the service is bound again.
                BandManager.this.bluetoothService = null;
            }
        };
        // Translates service broadcasts into callbacks: connect and disconnect report status, data
        // payloads go to the parser chosen by bandType, and the remaining actions acknowledge OTA
        // writes, user connection, profile, time offset and verify-code steps.
        this.gattReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                    BandManager.logger.log("wearsdk", "Connected");
                    BandManager.this.fireConnectCallback(true, BandManager.this.deviceAddress, false);
                }
                else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                    BandManager.logger.log("wearsdk", "Disconnected");
                    BandManager.this.fireDisconnectCallback(false);
                }
                else {
                    // ACTION_GATT_SERVICES_DISCOVERED passes every test in this block and does
                    // nothing; the characteristic lookup happens later, in
                    // isBluetoothServiceValid.
                    if (!BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                        if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                            final byte[] packet = intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA);
                            BandManager.logger.log("wearsdk", "Action Data Avaiable");
                            // The parser is chosen from the static bandType at the moment the
                            // reply arrives, not from the type that was active when the command
                            // was sent.
                            if (BandManager.bandType.equals(BAND_TYPE.JStyle)) {
                                BandManager.this.parseHexResponse(packet);
                            }
                            else if (BandManager.bandType.equals(BAND_TYPE.JBAND)) {
                                BandManager.this.parseCommand(packet);
                            }
                            else if (BandManager.bandType.equals(BAND_TYPE.JSCALE)) {
                                BandManager.this.parseJScaleData(packet);
                            }
                        }
                        else if (BluetoothLeService.ACTION_WRITE_CHARACTERISTICS.equals(action)) {
                            BandManager.this.fireSetOtaCallback(true);
                        }
                        else if (BluetoothLeService.USER_CONNECTED.equals(action)) {
                            BandManager.this.fireConnectUserCallback(true);
                        }
                        else {
                            // SET_USER_PROFILE and SET_VERIFY_CODE both fall through to
                            // fireSetUserProfileCallback; SET_TIME_OFFSET fires its own callback
                            // and returns; any other action returns without a callback.
                            if (!"com.ixsanex.sdk.bluetooth.le.SET_USER_PROFILE".equals(action)) {
                                if (BluetoothLeService.SET_TIME_OFFSET.equals(action)) {
                                    BandManager.this.fireSetTimeOffsetCallback(true);
                                    return;
                                }
                                if (!BluetoothLeService.SET_VERIFY_CODE.equals(action)) {
                                    return;
                                }
                            }
                            BandManager.this.fireSetUserProfileCallback(true);
                        }
                    }
                }
            }
        };
        // Scan callback for API levels below 21. A device already in scannedDevices only has its
        // RSSI refreshed. A new device is added only if the first advertised service UUID in its
        // scan record equals the service UUID of the current bandType.
        this.leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecordBytes) {
                bluetoothDevice.getName();
                final BandPacketUtils.ScanRecord scanRecord = BandPacketUtils.parseScanRecord(scanRecordBytes);
                final List<UUID> serviceUuids = scanRecord.getServiceUuids();
                final String deviceName = scanRecord.getDeviceName();
                BandDevice bandDevice = null;
                // Matches by address with a linear search, so refreshing the RSSI does not depend
                // on how BandDevice defines equality.
                final Iterator<BandDevice> iterator = BandManager.scannedDevices.iterator();
                while (iterator.hasNext()) {
                    final BandDevice candidate = iterator.next();
                    if (candidate.getDevice().getAddress().equals(bluetoothDevice.getAddress())) {
                        bandDevice = candidate;
                        break;
                    }
                }
                if (bandDevice != null) {
                    bandDevice.setRssi(rssi);
                }
                else if (serviceUuids.size() > 0) {
                    BandManager.this.logMessage("UUID " + serviceUuids.get(0));
                    if (BandManager.bandType.equals(BAND_TYPE.JStyle) && serviceUuids.get(0).toString().equals(BandUuids.JSTYLE_SERVICE_UUID)) {
                        BandManager.this.addDevice(new BandDevice(bluetoothDevice, deviceName, rssi));
                    }
                    else if (BandManager.bandType.equals(BAND_TYPE.JBAND) && serviceUuids.get(0).toString().equals(BandUuids.JBAND_SERVICE_UUID)) {
                        BandManager.this.addDevice(new BandDevice(bluetoothDevice, deviceName, rssi));
                    }
                    else if (BandManager.bandType.equals(BAND_TYPE.JSCALE) && serviceUuids.get(0).toString().equals(BandUuids.JSCALE_SERVICE_UUID)) {
                        BandManager.this.addDevice(new BandDevice(bluetoothDevice, deviceName, rssi));
                    }
                }
                BandManager.this.logWithLevel("ScanAllDevice | Scanned :" + deviceName + "[" + bluetoothDevice.getAddress() + "] | RSSI: " + rssi, "i");
                // A result that arrives during an active scan sets this flag.
                if (BandManager.this.scanning) {
                    BandManager.this.scanFoundDevice = true;
                }
            }
        };
    }
    
    /**
     * Returns the eagerly created instance; it is never null once the class has been initialised.
     */
    public static BandManager getInstance() {
        return BandManager.instance;
    }
    
    static {
        BandManager.logger = Logger.getInstance();
        BandManager.instance = new BandManager();
        BandManager.scannedDevices = new HashSet<BandDevice>();
        BandManager.bandType = BAND_TYPE.JStyle;
        BandManager.scanTimeout = 5000L;
        BandManager.scanInterval = 1000L;
    }
    
    /**
     * Begins a step read on the non-JStyle path: if stepIndex has already reached maxStep the
     * current history is delivered as complete; otherwise the device time is read first, and its
     * reply triggers requestDetailStep through detailStepPending. The interval argument does not
     * influence either branch.
     */
    private void callDetailGetStep(final long interval) {
        this.logWithLevel("CallDetailGetStep | stepIndex: " + this.stepIndex + " | maxStep: " + this.maxStep, "ti");
        if (this.stepIndex >= this.maxStep) {
            this.fireDetailStepsCallback(true, this.stepHistory);
        }
        else {
            // the detail step request is sent once the device time has been read
            this.detailStepPending = true;
            this.getDeviceTime();
        }
    }
    
    /**
     * Delivers the battery level parsed from a memory-status reply; the JBAND parser reads it from
     * byte 3 and the JStyle parser from byte 1.
     */
    private void fireBatteryCallback(final boolean success, final int level) {
        this.logMessage("fireBatteryCallback");
        if (this.callback != null) {
            this.callback.onBatteryLevel(success, level);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | BattCallback has not been initialized. Please register battCallback event.");
        }
    }
    
    /**
     * Stores the date before calling back, even when success is false and the values are zeros. If
     * a step read is waiting, it then goes on to requestDetailStep, and it does so for failed
     * reads as well.
     */
    private void fireGetDeviceTimeCallback(final boolean success, final int year, final int month, final int day) {
        this.logWithLevel("fireGetDeviceTimeCallback | device date is updated.", "i");
        this.deviceYear = year;
        this.deviceMonth = month;
        this.deviceDay = day;
        if (this.callback != null) {
            this.callback.onDeviceTime(success, year, month, day);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | fireGetDeviceTimeCallback has not been initialized. Please register fireGetDeviceTimeCallback event.");
        }
        if (this.detailStepPending) {
            this.requestDetailStep();
        }
    }
    
    /**
     * The command timer is cancelled only when a callback is registered; with no callback the
     * timer is left to run and the weight is only logged.
     */
    private void fireGetWeightCallback(final boolean success, final UserWeightData userWeightData) {
        this.logMessage("fireGetWeightCallback");
        if (this.callback != null) {
            if (this.commandTimer != null) {
                this.commandTimer.cancel();
            }
            this.callback.onWeight(success, userWeightData);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | Callback has not been initialized. Please register GetWeightCallback event.");
        }
    }
    
    /**
     * Cancels getDeviceIdTimer before reporting; a null deviceId comes with every failure path.
     */
    private void fireGetDeviceIdCallback(final boolean success, final String deviceId) {
        this.logMessage("fireGetDeviceIdCallback | success: " + success + " | deviceid: " + deviceId);
        if (this.callback != null) {
            if (this.getDeviceIdTimer != null) {
                this.getDeviceIdTimer.cancel();
            }
            this.callback.onDeviceId(success, deviceId);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | GetDeviceIdCallback has not been initialized. Please register GetDeviceIdCallback event.");
        }
    }
    
    private void fireGetVersionCallback(final boolean success, final String version, final String model) {
        this.logMessage("fireGetVersionCallback | success: " + success + " | Version: " + version);
        if (this.callback != null) {
            this.callback.onVersion(success, version, model);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | GetVersionCallback has not been initialized. Please register GetVersionCallback event.");
        }
    }
    
    /**
     * Synchronized because it runs both from the broadcast receiver and from timeout paths. It
     * always clears connecting, cancels any connect timer, and disconnects the service only when
     * the connection failed and the caller asked for it; the receiver passes false, so a
     * successful GATT connect never disconnects.
     */
    private synchronized void fireConnectCallback(final boolean connected, final String address, final boolean disconnectOnFailure) {
        this.logMessage("fireConnectCallback --- " + connected);
        this.connecting = false;
        if (this.callback != null) {
            if (this.connectTimer != null) {
                this.connectTimer.cancel();
            }
            if (!connected && disconnectOnFailure) {
                this.bluetoothService.disconnect();
            }
            this.logMessage("fireConnectCallback -- send callback");
            this.callback.onConnectStatus(BLUETOOH_STATUS.CONNECT, connected, address);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | connectCallback has not been initialized. Please register connectCallback event.");
        }
    }
    
    /**
     * Passes the whole accumulated stepHistory on every call, so a JBAND caller receives a growing
     * list, one record longer per packet.
     */
    private void fireStepsCallback(final boolean success, final ArrayList<ActivityBandData> list) {
        this.logMessage("fireStepsCallback");
        if (this.callback != null) {
            this.callback.onSteps(list, success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | StepsCallback has not been initialized. Please register stepsCallback event.");
        }
    }
    
    private void fireStepMapCallback(final boolean success, final HashMap stepMap) {
        this.logMessage("fireStepsCallback");
    }
    
    /**
     * Delivers the alarms read so far; on failure the list is partial rather than empty.
     */
    private void fireAlarmListCallback(final boolean success, final List<AlarmItem> list) {
        this.logMessage("fireSetTimeCallback");
        if (this.callback != null) {
            this.callback.onAlarmList(list, success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | timeCallback has not been initialized. Please register timeCallback event.");
        }
    }
    
    /**
     * Parses JBAND replies. The header is the first byte formatted as two upper-case hex digits (a
     * byte of value -110 becomes "92"), and each case reads fixed offsets, so a shorter packet
     * throws ArrayIndexOutOfBoundsException.
     */
    private void parseCommand(final byte[] packet) {
        final String header = String.format("%02X", packet[0]);
        switch (this.currentAction) {
            case COMMAND_GET_STEP: {
                this.logWithLevel("parseCommand | Get Steps", "i");
                if (header.equals("92")) {
                    // The year byte is signed and added to 2000, so 24 gives 2024; month and day
                    // are used as raw byte values.
                    final int year = packet[2] + 2000;
                    final byte month = packet[3];
                    final byte day = packet[4];
                    // BigInteger reads the bytes as a big-endian two's-complement number:
                    // {0,0,0x27,0x10} gives 10000, while a leading byte of 0x80 or above makes the
                    // result negative.
                    final int steps = new BigInteger(new byte[] { packet[5], packet[6], packet[7], packet[8] }).intValue();
                    final int time = new BigInteger(new byte[] { packet[9], packet[10] }).intValue();
                    final int calories = new BigInteger(new byte[] { packet[11], packet[12] }).intValue();
                    final int distance = new BigInteger(new byte[] { packet[13], packet[14] }).intValue();
                    this.logMessage("Steps: " + steps);
                    this.logMessage("Time: " + time);
                    // The constructor receives date, time, steps, then distance before calories;
                    // the record is appended and the whole list is reported after every packet.
                    this.stepHistory.add(new ActivityBandData(year, month, day, time, steps, distance, calories));
                    this.fireStepsCallback(true, this.stepHistory);
                    break;
                }
                this.logWithLevel("parseCommand | Return command not recognized.", "e");
                break;
            }
            case COMMAND_SET_TIME: {
                this.logWithLevel("parseCommand | Set time", "i");
                if (header.equals(CommandCodes.JBAND_SUCCESS_RESPONSE)) {
                    this.fireSetTimeCallback(true);
                    break;
                }
                if (header.equals(CommandCodes.JBAND_FAILURE_RESPONSE)) {
                    this.fireSetTimeCallback(false);
                    break;
                }
                break;
            }
            case COMMAND_GET_MEMORY_STATUS: {
                if (header.equals("91")) {
                    // The level is byte 3 taken as a signed byte, so values up to 127 arrive
                    // unchanged.
                    this.fireBatteryCallback(true, packet[3]);
                    break;
                }
                this.fireBatteryCallback(false, 0);
                break;
            }
            case COMMAND_SET_DEVICE_ID: {
                if (header.equals(CommandCodes.JBAND_SUCCESS_RESPONSE)) {
                    this.fireSetDeviceIdCallback(true);
                    break;
                }
                this.fireSetDeviceIdCallback(false);
                break;
            }
            case COMMAND_GET_DEVICE_ID: {
                if (header.equals("97")) {
                    // Bytes 1 through 16 are turned into a hex string of 32 characters, which is
                    // returned as the device id.
                    this.fireGetDeviceIdCallback(true, BandPacketUtils.toHexString(new byte[] { packet[1], packet[2], packet[3], packet[4], packet[5], packet[6], packet[7], packet[8], packet[9], packet[10], packet[11], packet[12], packet[13], packet[14], packet[15], packet[16] }));
                    break;
                }
                this.fireGetDeviceIdCallback(false, null);
                break;
            }
            case COMMAND_SET_VIBRATION: {
                if (header.equals(CommandCodes.JBAND_SUCCESS_RESPONSE)) {
                    this.fireSetVibrationCallback(true);
                    break;
                }
                this.fireSetVibrationCallback(false);
                break;
            }
            case COMMAND_SET_DEVICE_MODE: {
                if (header.equals(CommandCodes.JBAND_SUCCESS_RESPONSE)) {
                    this.fireSetSleepCallback(true);
                    break;
                }
                this.fireSetSleepCallback(false);
                break;
            }
            case COMMAND_SET_TOUCH: {
                if (header.equals(CommandCodes.JBAND_SUCCESS_RESPONSE)) {
                    this.fireSetTouchCallback(true);
                    break;
                }
                this.fireSetTouchCallback(false);
                break;
            }
            case COMMAND_SET_ALARM: {
                if (header.equals(CommandCodes.JBAND_SUCCESS_RESPONSE)) {
                    this.fireSetAlarmCallback(true);
                    break;
                }
                this.fireSetAlarmCallback(false);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * True when any stored record has the same year, month and day.
     */
    private boolean hasActivityData(final int year, final int month, final int day) {
        return this.findActivityData(year, month, day) != null;
    }
    
    /**
     * Returns the first record in stepHistory with a matching date, or null; a linear scan over at
     * most maxStep entries.
     */
    private ActivityBandData findActivityData(final int year, final int month, final int day) {
        final Iterator<ActivityBandData> iterator = this.stepHistory.iterator();
        while (iterator.hasNext()) {
            final ActivityBandData activityBandData = iterator.next();
            if (activityBandData.getYear() == year && activityBandData.getMonth() == month && activityBandData.getDay() == day) {
                return activityBandData;
            }
        }
        return null;
    }
    
    /**
     * Reports a disconnect with a null address; the receiver always passes false as the status.
     */
    private void fireDisconnectCallback(final boolean success) {
        this.logMessage("FireDisconnectCallback.");
        if (this.callback != null) {
            this.logMessage("Firing disconnect callback");
            this.callback.onConnectStatus(BLUETOOH_STATUS.DISCONNECT, success, null);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | disconnectCallback has not been initialized. Please register disconnectCallback event.");
        }
    }
    
    /**
     * Cancels the shared commandTimer before delivering the body-composition result held in
     * userWeight.
     */
    private void fireGetBodyMassCallback(final boolean success, final UserWeightData userWeightData) {
        this.logMessage("fireGetBodyMassCallback");
        if (this.callback != null) {
            if (this.commandTimer != null) {
                this.commandTimer.cancel();
            }
            this.callback.onBodyMass(success, userWeightData);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | Callback has not been initialized. Please register GetBodyMassCallback event.");
        }
    }
    
    private void fireGetPwdCallback(final boolean success, final String password) {
        this.logMessage("fireGetPwdCallback");
        if (this.callback != null) {
            this.callback.onPassword(success, password);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | Callback has not been initialized. Please register codeCallback event.");
        }
    }
    
    /**
     * Completion point for both step chains and for the steps timeout: it cancels stepsTimer
     * first, so the timeout cannot fire a second completion after a normal finish.
     */
    private void fireDetailStepsCallback(final boolean success, final ArrayList<ActivityBandData> list) {
        this.logMessage("fireStepsCallback");
        if (this.callback != null) {
            if (this.stepsTimer != null) {
                this.stepsTimer.cancel();
            }
            this.callback.onSteps(list, success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | StepsCallback has not been initialized. Please register stepsCallback event.");
        }
    }
    
    /**
     * Parses JStyle replies according to currentAction. Dates and many small numbers are digits
     * written in hex form: a byte is converted with toHexString and then parsed as decimal, so
     * 0x24 gives 24 and a year byte of 0x24 gives "2024". A byte containing hex letters makes
     * parseInt throw NumberFormatException.
     */
    private void parseHexResponse(final byte[] packet) {
        final String header = String.format("%02X", packet[0]);
        this.logMessage("byte[0]: " + header + ", " + this.currentAction);
        switch (this.currentAction) {
            default: {
                break;
            }
            case COMMAND_GET_STEP: {
                this.logWithLevel("Get Steps hex: " + BandPacketUtils.toHexString(packet) + " | StepIndex: " + this.stepIndex, "i");
                // Each step index produces two packets for the same day. Type 0 carries steps in
                // bytes 6 to 8 and calories in bytes 12 to 14. The other type carries distance in
                // bytes 6 to 8 and active time in bytes 9 to 10, and only that packet requests the
                // next index.
                if (header.equals(CommandCodes.GET_STEP_RESPONSE)) {
                    final byte recordType = packet[1];
                    final int year = Integer.parseInt("20" + BandPacketUtils.toHexString(packet[3]));
                    final int month = Integer.parseInt(BandPacketUtils.toHexString(packet[4]));
                    final int day = Integer.parseInt(BandPacketUtils.toHexString(packet[5]));
                    // The lookup only reuses an existing record; the type-0 branch below still
                    // adds nothing when the date is already in the list.
                    ActivityBandData activityBandData = this.findActivityData(year, month, day);
                    if (activityBandData == null) {
                        activityBandData = new ActivityBandData();
                    }
                    activityBandData.setYear(year);
                    activityBandData.setMonth(month);
                    activityBandData.setDay(day);
                    if (recordType == 0) {
                        final int steps = new BigInteger(new byte[] { packet[6], packet[7], packet[8] }).intValue();
                        final int calories = new BigInteger(new byte[] { packet[12], packet[13], packet[14] }).intValue();
                        this.logWithLevel("wearsdk", year + "-" + month + "-" + day + ", Steps: " + steps);
                        // A zero year byte gives 2000, and such a record is skipped because the
                        // year must be greater than 2000.
                        if (!this.hasActivityData(year, month, day) && year > 2000) {
                            activityBandData.setSteps(steps);
                            activityBandData.setCalories(calories);
                            this.stepHistory.add(activityBandData);
                        }
                    }
                    else {
                        final int activeTime = new BigInteger(new byte[] { packet[9], packet[10] }).intValue();
                        final float rawDistance = new BigInteger(new byte[] { packet[6], packet[7], packet[8] }).floatValue();
                        if (this.hasActivityData(year, month, day)) {
                            if (year > 2000) {
                                // Distance and active time are written onto the stored record of
                                // the same day.
                                activityBandData.setActiveTime(activeTime);
                                // The raw value is whole, so formatting with two decimals using
                                // Locale.US (which keeps a point, not a comma) and parsing back
                                // leaves it numerically unchanged, for example 1234 becomes
                                // 1234.00.
                                final float distance = Float.parseFloat(String.format(Locale.US, "%.2f", rawDistance));
                                activityBandData.setDistance(distance);
                            }
                        }
                        // Requests the next index whether or not the second packet updated a
                        // record, so the chain keeps moving through empty days.
                        this.requestNextStep();
                    }
                    return;
                }
                this.logWithLevel("wearsdk", "wearsdk | Return command not recognized.");
                // An unexpected header ends the read with failure and a null list instead of the
                // partial history.
                this.fireDetailStepsCallback(false, null);
                break;
            }
            case COMMAND_SET_TIME: {
                this.logWithLevel("parseCommand | Set time HEX value: " + BandPacketUtils.toHexString(packet), "i");
                if (header.equals(CommandCodes.SET_TIME_SUCCESS)) {
                    this.fireSetTimeCallback(true);
                    break;
                }
                if (header.equals(CommandCodes.SET_TIME_FAILURE)) {
                    this.fireSetTimeCallback(false);
                    break;
                }
                break;
            }
            case COMMAND_GET_MEMORY_STATUS: {
                if (header.equals(CommandCodes.MEMORY_STATUS_RESPONSE)) {
                    // The battery byte is read as hex-written decimal: 0x85 gives 85.
                    this.fireBatteryCallback(true, Integer.parseInt(BandPacketUtils.toHexString(packet[1])));
                    break;
                }
                this.fireBatteryCallback(false, 0);
                break;
            }
            case COMMAND_SET_DEVICE_ID: {
                if (header.equals(CommandCodes.SET_DEVICE_ID_SUCCESS)) {
                    this.fireSetDeviceIdCallback(true);
                    break;
                }
                this.fireSetDeviceIdCallback(false);
                break;
            }
            case COMMAND_GET_DEVICE_ID: {
                if (header.equals(CommandCodes.GET_DEVICE_ID_RESPONSE)) {
                    // The id is the six bytes at positions 6 through 11, written as 12 hex
                    // characters.
                    this.fireGetDeviceIdCallback(true, BandPacketUtils.toHexString(new byte[] { packet[6], packet[7], packet[8], packet[9], packet[10], packet[11] }));
                    break;
                }
                this.fireGetDeviceIdCallback(false, null);
                break;
            }
            case COMMAND_SET_VIBRATION: {
                if (header.equals(CommandCodes.SET_VIBRATION_SUCCESS)) {
                    this.fireSetVibrationCallback(true);
                    break;
                }
                this.fireSetVibrationCallback(false);
                break;
            }
            case COMMAND_SET_DEVICE_MODE: {
                if (header.equals(CommandCodes.SET_DEVICE_MODE_SUCCESS)) {
                    this.fireSetDeviceModeCallback(true);
                    break;
                }
                this.fireSetDeviceModeCallback(false);
                break;
            }
            case COMMAND_SET_ALARM: {
                // Each acknowledgement writes the next alarm through setNextAlarm; success is
                // reported only when alarmIndex reaches maxAlarms.
                if (header.equals(CommandCodes.ALARM_SET_SUCCESS)) {
                    this.logWithLevel("SET_ALARM", "Set Alarm success, to set next alarm");
                    this.setNextAlarm();
                    break;
                }
                this.fireSetAlarmCallback(false);
                break;
            }
            case COMMAND_GET_DETAIL_STEP: {
                // The first packet of a JStyle step read covers the current day. Its date comes
                // from the phone's CurrentDate, not the band. Steps are in bytes 1 to 3, calories
                // in 7 to 9, distance in 10 to 12 and active time in 13 to 14.
                if (header.equals(CommandCodes.GET_DETAIL_STEP_RESPONSE)) {
                    final int year = CurrentDate.getInstance().getYear();
                    final int month = CurrentDate.getInstance().getMonth();
                    final int day = CurrentDate.getInstance().getDay();
                    final int steps = new BigInteger(new byte[] { packet[1], packet[2], packet[3] }).intValue();
                    final int activeTime = new BigInteger(new byte[] { packet[13], packet[14] }).intValue();
                    final float distance = Float.parseFloat(String.format(Locale.US, "%.2f", new BigInteger(new byte[] { packet[10], packet[11], packet[12] }).floatValue()));
                    final int calories = new BigInteger(new byte[] { packet[7], packet[8], packet[9] }).intValue();
                    final ActivityBandData detailData = new ActivityBandData();
                    detailData.setYear(year);
                    detailData.setMonth(month);
                    detailData.setDay(day);
                    detailData.setSteps(steps);
                    detailData.setActiveTime(activeTime);
                    detailData.setDistance(distance);
                    detailData.setCalories(calories);
                    this.stepHistory.add(detailData);
                    this.logMessage("StepData | " + this.stepIndex + " | " + year + month + day + " | steps: " + steps + " | time: " + activeTime + " | calories: " + calories + " | dist: " + distance);
                    // Switching to COMMAND_GET_STEP before requesting makes the following replies
                    // go to the per-day branch. With maxStep 15, index 0 is the detail read,
                    // indexes 1 to 14 are day reads, and reaching 15 completes the chain.
                    this.currentAction = ACTION_TYPE.COMMAND_GET_STEP;
                    this.requestNextStep();
                    break;
                }
                this.logWithLevel("ParseCommand | Return command not recognized.", "e");
                // Failure here still passes the history gathered so far, which at this point is
                // empty because requestDetailStep cleared it.
                this.fireDetailStepsCallback(false, this.stepHistory);
                break;
            }
            // Reads a single day as two packets: the type-0 packet starts a fresh stepMap holding
            // steps, and the second adds the date as yyyy/MM/dd (for example 2024/03/07) and the
            // time, then reports the map.
            case COMMAND_GET_INDIVIDUAL_STEP: {
                this.logWithLevel("Get Steps hex: " + BandPacketUtils.toHexString(packet), "i");
                if (header.equals(CommandCodes.GET_STEP_RESPONSE)) {
                    final byte recordType = packet[1];
                    final int year = Integer.parseInt("20" + BandPacketUtils.toHexString(packet[3]));
                    final int month = Integer.parseInt(BandPacketUtils.toHexString(packet[4]));
                    final int day = Integer.parseInt(BandPacketUtils.toHexString(packet[5]));
                    if (recordType == 0) {
                        final int steps = new BigInteger(new byte[] { packet[6], packet[7], packet[8] }).intValue();
                        this.logMessage("Steps: " + steps);
                        (this.stepMap = new HashMap()).put("steps", steps);
                    }
                    else {
                        final int time = new BigInteger(new byte[] { packet[9], packet[10] }).intValue();
                        this.logMessage("Time: " + time);
                        this.stepMap.put("date", year + "/" + String.format("%02d", month) + "/" + String.format("%02d", day));
                        this.stepMap.put("time", time);
                        this.fireStepMapCallback(true, this.stepMap);
                    }
                    return;
                }
                this.logWithLevel("ParseCommand | Return command not recognized.", "e");
                this.fireStepMapCallback(false, null);
                break;
            }
            case COMMAND_GET_SLEEP_DATA: {
                this.logMessage("Get Sleep hex: " + BandPacketUtils.toHexString(packet));
                if (header.equals(CommandCodes.GET_SLEEP_DATA_RESPONSE)) {
                    // The packet counter in byte 5 is parsed as real hex, 0 to 255. A second byte
                    // of F0 marks a data packet that is kept, and packet 95 triggers the request
                    // for the next sleepIndex.
                    final int packetIndex = Integer.parseInt(BandPacketUtils.toHexString(packet[5]), 16);
                    if (BandPacketUtils.toHexString(packet[1]).equalsIgnoreCase("F0")) {
                        this.sleepData.add(BandPacketUtils.toHexString(packet));
                        if (packetIndex == 95) {
                            this.requestSleepData();
                        }
                    }
                    else {
                        // A non-data packet ends the read with success and the sleepData
                        // collected so far.
                        this.fireSleepDataCallback(true, this.sleepData);
                    }
                    return;
                }
                this.logWithLevel("ParseCommand | Return command not recognized.", "e");
                this.fireSleepDataCallback(false, null);
                break;
            }
            case COMMAND_SET_CODE: {
                this.logWithLevel("parseCommand | Set code HEX value: " + BandPacketUtils.toHexString(packet), "i");
                if (header.equals(CommandCodes.SET_CODE_SUCCESS)) {
                    this.fireSetCodeCallback(true);
                    break;
                }
                if (header.equals(CommandCodes.SET_CODE_FAILURE)) {
                    this.fireSetCodeCallback(false);
                    break;
                }
                break;
            }
            case COMMAND_SET_GOALS: {
                if (header.equals(CommandCodes.SET_GOALS_SUCCESS)) {
                    this.fireSetTargetCallback(true);
                    break;
                }
                if (header.equals(CommandCodes.SET_GOALS_FAILURE)) {
                    this.fireSetTargetCallback(false);
                    break;
                }
                break;
            }
            case COMMAND_GET_VERSION: {
                if (header.equals(CommandCodes.GET_VERSION_RESPONSE)) {
                    // Version and model are seven bytes each, at positions 1 to 7 and 8 to 14.
                    // Each byte is converted to an unsigned 0 to 255 value through its hex form
                    // before being cast to char, and zero bytes are skipped, so padding shortens
                    // the text instead of adding NUL characters.
                    final StringBuilder versionBuilder = new StringBuilder();
                    final byte[] versionBytes = { packet[1], packet[2], packet[3], packet[4], packet[5], packet[6], packet[7] };
                    for (final byte versionByte : versionBytes) {
                        final int charCode = Integer.parseInt(BandPacketUtils.toHexString(versionByte), 16);
                        if (charCode != 0) {
                            versionBuilder.append((char)charCode);
                        }
                    }
                    final String version = versionBuilder.toString().replace("u0000", "");
                    this.logMessage("Version formatted: " + version);
                    final StringBuilder modelBuilder = new StringBuilder();
                    final byte[] modelBytes = { packet[8], packet[9], packet[10], packet[11], packet[12], packet[13], packet[14] };
                    for (final byte modelByte : modelBytes) {
                        final int charCode = Integer.parseInt(BandPacketUtils.toHexString(modelByte), 16);
                        if (charCode != 0) {
                            modelBuilder.append((char)charCode);
                        }
                    }
                    final String model = modelBuilder.toString().replace("u0000", "");
                    this.logMessage("Model formatted: " + model);
                    this.fireGetVersionCallback(true, version, model);
                    break;
                }
                // Failure passes a null version but an empty model string.
                this.fireGetVersionCallback(false, null, "");
                break;
            }
            case COMMAND_SET_24_HR: {
                if (header.equals(CommandCodes.SET_24_HR_SUCCESS)) {
                    this.fireSet24HrCallback(true);
                    break;
                }
                this.fireSet24HrCallback(false);
                break;
            }
            case COMMAND_CLEAR_ACTIVITY_DATA: {
                // Either success header moves the clear chain on to the next slot; any other
                // header ends it with failure.
                if (header.equals(CommandCodes.CLEAR_DATA_SUCCESS) || header.equals(CommandCodes.CLEAR_DATA_ALT_SUCCESS)) {
                    this.clearActivityDataStep();
                    break;
                }
                this.fireClearActivityData(false);
                break;
            }
            case COMMAND_SET_DISTANCE_UNIT: {
                if (header.equals(CommandCodes.SET_DISTANCE_UNIT_SUCCESS)) {
                    this.fireSetDistUnitCallback(true);
                    break;
                }
                this.fireSetDistUnitCallback(false);
                break;
            }
            case COMMAND_SET_USER_INFO: {
                if (header.equals(CommandCodes.SET_USER_INFO_SUCCESS)) {
                    this.fireSetUserInfo(true);
                    break;
                }
                this.fireSetUserInfo(false);
                break;
            }
            case COMMAND_GET_DEVICE_TIME: {
                if (header.equals(CommandCodes.GET_DEVICE_TIME_RESPONSE)) {
                    // Year, month and day are bytes 1 to 3 in hex-written decimal, with "20"
                    // prefixed to the year: bytes 0x24 0x03 0x07 give 2024, 3, 7.
                    this.fireGetDeviceTimeCallback(true, Integer.parseInt("20" + BandPacketUtils.toHexString(packet[1])), Integer.parseInt(BandPacketUtils.toHexString(packet[2])), Integer.parseInt(BandPacketUtils.toHexString(packet[3])));
                    break;
                }
                this.fireGetDeviceTimeCallback(false, 0, 0, 0);
                break;
            }
            case COMMAND_GET_SLEEP: {
                // This action only logs whether the header matched; no callback is fired.
                String message = "Get sleep failed";
                if (header.equals(CommandCodes.GET_SLEEP_SUCCESS)) {
                    message = "Get sleep succcess";
                }
                this.logWithLevel("GET_SLEEP", message);
                break;
            }
            case COMMAND_GET_ALARM: {
                if (header.equals(CommandCodes.GET_ALARM_RESPONSE)) {
                    // The slot fields are hex-written decimal. Bytes 5 to 11 are ordinals into
                    // ALARM_STATE, one per weekday, and byte 2 is the alarm state; an ordinal
                    // outside the enum throws ArrayIndexOutOfBoundsException.
                    final int position = Integer.parseInt(BandPacketUtils.toHexString(packet[1]));
                    final int stateIndex = Integer.parseInt(BandPacketUtils.toHexString(packet[2]));
                    final int hour = Integer.parseInt(BandPacketUtils.toHexString(packet[3]));
                    final int minute = Integer.parseInt(BandPacketUtils.toHexString(packet[4]));
                    final AlarmItem.ALARM_STATE day1 = AlarmItem.ALARM_STATE.values()[Integer.parseInt(BandPacketUtils.toHexString(packet[5]))];
                    final AlarmItem.ALARM_STATE day2 = AlarmItem.ALARM_STATE.values()[Integer.parseInt(BandPacketUtils.toHexString(packet[6]))];
                    final AlarmItem.ALARM_STATE day3 = AlarmItem.ALARM_STATE.values()[Integer.parseInt(BandPacketUtils.toHexString(packet[7]))];
                    final AlarmItem.ALARM_STATE day4 = AlarmItem.ALARM_STATE.values()[Integer.parseInt(BandPacketUtils.toHexString(packet[8]))];
                    final AlarmItem.ALARM_STATE day5 = AlarmItem.ALARM_STATE.values()[Integer.parseInt(BandPacketUtils.toHexString(packet[9]))];
                    final AlarmItem.ALARM_STATE day6 = AlarmItem.ALARM_STATE.values()[Integer.parseInt(BandPacketUtils.toHexString(packet[10]))];
                    final AlarmItem.ALARM_STATE day7 = AlarmItem.ALARM_STATE.values()[Integer.parseInt(BandPacketUtils.toHexString(packet[11]))];
                    final AlarmItem.ALARM_STATE alarmState = AlarmItem.ALARM_STATE.values()[stateIndex];
                    final ArrayList<AlarmItem.ALARM_STATE> repeatDays = new ArrayList<AlarmItem.ALARM_STATE>();
                    repeatDays.add(day1);
                    repeatDays.add(day2);
                    repeatDays.add(day3);
                    repeatDays.add(day4);
                    repeatDays.add(day5);
                    repeatDays.add(day6);
                    repeatDays.add(day7);
                    this.logWithLevel("GET_ALARM", "position:" + position + " hour:" + hour + " minute:" + minute + " state:" + alarmState + " repeatDays:" + repeatDays);
                    final AlarmItem alarmItem = new AlarmItem(hour, minute, "Alarm", alarmState, repeatDays);
                    // The alarm is appended and the next slot requested at once, so alarms fills
                    // in slot order until getNextAlarm reaches maxAlarms.
                    this.alarms.add(alarmItem);
                    this.getNextAlarm();
                    break;
                }
                this.fireAlarmListCallback(false, this.alarms);
                break;
            }
            case COMMAND_SET_NOTIFICATION: {
                if (header.equals(CommandCodes.SET_NOTIFICATION_SUCCESS)) {
                    this.logWithLevel("SET_NOTIFICATION", "Set Notification success");
                    this.fireSetNotificationCallback(true);
                    break;
                }
                this.fireSetNotificationCallback(false);
                break;
            }
        }
    }
    
    /**
     * Waits one second on the calling thread, then reports. The scannedDevices set itself is
     * passed and cleared right after onScanDevices returns, so a receiver that keeps the reference
     * later sees an empty set.
     */
    private void fireScanDevicesCallback(final boolean success) {
        try {
            Thread.sleep(1000L);
        }
        catch (Exception ex) {
            this.logWithLevel("InterruptException occur", "e");
        }
        this.logMessage("fireScanDevicesCallback");
        if (this.callback != null) {
            this.callback.onScanDevices(success, BandManager.scannedDevices, this.scanFoundDevice);
            BandManager.scannedDevices.clear();
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | scanDevicesCallback has not been initialized. Please register scanDevicesCallback event.");
        }
    }
    
    private void fireGetRandomNumCallback(final boolean success, final String randomNum) {
        this.logMessage("fireGetRandomNumCallback");
        if (this.callback != null) {
            this.callback.onRandomNum(success, randomNum);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | Callback has not been initialized. Please register codeCallback event.");
        }
    }
    
    /**
     * With no registered callback the result is dropped silently; unlike the other fire methods,
     * nothing is logged.
     */
    private void fireSleepDataCallback(final boolean success, final ArrayList<String> list) {
        this.logMessage("fireSleepDataCallback - " + success);
        if (this.callback != null) {
            this.callback.onSleepData(list, success);
        }
    }
    
    /**
     * Parses scale packets by their header byte alone, without consulting currentAction. A0 and A1
     * return the password and the random number, 83 acknowledges verification, C0 carries the user
     * profile, certain headers carry weight, and every other header is treated as body
     * composition.
     */
    private void parseJScaleData(final byte[] packet) {
        final String header = String.format("%02X", packet[0]);
        this.logMessage("JScale byte[0]: " + header + ", " + this.currentAction);
        if (header.equals("A0")) {
            this.logWithLevel("Password hex received", "i");
            final String hexString = BandPacketUtils.toHexString(packet);
            // The first two hex characters (the header byte) are removed before the rest is passed
            // through reverseHex.
            final String reversedPassword = BandPacketUtils.reverseHex(hexString.substring(2, hexString.length()));
            this.logMessage("ReversedPWd received");
            this.fireGetPwdCallback(true, reversedPassword);
        }
        else if (header.equals("A1")) {
            this.logWithLevel("RandomNum hex: " + BandPacketUtils.toHexString(packet), "i");
            final String hexString = BandPacketUtils.toHexString(packet);
            final String reversedRandomNum = BandPacketUtils.reverseHex(hexString.substring(2, hexString.length()));
            this.logMessage("ReversedRandomNum: " + reversedRandomNum);
            this.fireGetRandomNumCallback(true, reversedRandomNum);
        }
        else if (header.equals("83")) {
            this.logWithLevel("Verify Success!", "i");
            final String userNum = String.format("%02X", packet[1]);
            this.logMessage("User Num: " + userNum);
            // Only user number 08 triggers a callback, onUserData with a null list; the
            // toHexString calls produce values that are not used.
            if (!userNum.equals("08")) {
                BandPacketUtils.toHexString(packet);
            }
            else if (userNum.equals("08")) {
                BandPacketUtils.toHexString(packet);
                this.fireGetUserDataCallback(true, null);
            }
        }
        else if (header.equals("C0")) {
            this.logWithLevel("User Profile hex: " + BandPacketUtils.toHexString(packet), "i");
            final String userId = BandPacketUtils.toHexString(packet[2]);
            final String gender = BandPacketUtils.toHexString(packet[3]);
            final int age = Integer.parseInt(BandPacketUtils.toHexString(packet[4]), 16);
            final String heightLow = BandPacketUtils.toHexString(packet[5]);
            final String heightHigh = BandPacketUtils.combineHex(BandPacketUtils.toHexString(packet[6]), "D0");
            final String heightHex = heightHigh + heightLow;
            final int height = Integer.parseInt(heightHex, 16);
            this.logWithLevel("Check Profile", "Height1: " + heightHex + ", height: " + height + ", xorHeight2: " + heightHigh);
            final int power = Integer.parseInt(BandPacketUtils.combineHex("D", "F"), 16);
            this.logWithLevel("Check Profile", "power: " + power);
            final double scaledHeight = height * Math.pow(10.0, -(power + 1));
            this.userWeight = new UserWeightData(userId, gender, age, scaledHeight, 0.0);
            this.logWithLevel("UserID: " + userId + ", gender: " + gender + ", age: " + age + ", height: " + scaledHeight, "i");
            this.fireSetUserProfileCallback(true);
        }
        else if (header.contains("0F") || header.contains("1F") || header.contains("2F") || header.contains("3F") || header.contains("5F")) {
            this.logWithLevel("User Weight hex: " + BandPacketUtils.toHexString(packet), "i");
            final StringBuilder sb = new StringBuilder();
            sb.append(Integer.toBinaryString(Integer.parseInt(BandPacketUtils.toHexString(packet[0]).substring(0, 1))));
            String flagBits = sb.toString();
            while (flagBits.length() < 4) {
                flagBits = "0" + flagBits;
            }
            final String unitBits = flagBits.substring(2, flagBits.length());
            this.logWithLevel("Check Weight", "fbits: " + flagBits + ", unit: " + unitBits);
            final UserWeightData weightData;
            final String unit;
            // Both branches reuse the userWeight created by an earlier C0 profile packet; if no
            // profile packet has arrived, a profile-less one is started here.
            if (this.userWeight == null) {
                this.userWeight = new UserWeightData(null, null, 0, 0.0, 0.0);
            }
            if (unitBits.equalsIgnoreCase("00")) {
                weightData = this.userWeight;
                unit = "kg";
            }
            else {
                weightData = this.userWeight;
                unit = "lbs";
            }
            weightData.setWeightUnit(unit);
            // Bytes 1 to 3 pass through reverseHex, are parsed as hex and divided by 100, so a
            // parsed value of 7250 gives 72.5.
            final String reversedWeight = BandPacketUtils.reverseHex(BandPacketUtils.toHexString(new byte[] { packet[1], packet[2], packet[3] }));
            final int weight = Integer.parseInt(reversedWeight, 16);
            final double weightValue = weight / 100.0f;
            this.logWithLevel("Check Weight", "reversedWeight: " + reversedWeight + ", weight: " + weight + ", weightD: " + weightValue);
            // Bytes 5 to 8 are a seconds count added to 1 January 2010 00:00 in local time;
            // Calendar is lenient, so an overflowing seconds field rolls forward, for example
            // 86400 gives 2 January 2010.
            final String reversedTime = BandPacketUtils.reverseHex(BandPacketUtils.toHexString(new byte[] { packet[5], packet[6], packet[7], packet[8] }));
            final int seconds = Integer.parseInt(reversedTime, 16);
            final Calendar calendar = Calendar.getInstance();
            calendar.set(2010, Calendar.JANUARY, 1, 0, 0, seconds);
            this.userWeight.setTimestamp(Long.toString(calendar.getTimeInMillis()));
            this.logWithLevel("Check Weight", "reversedTime: " + reversedTime + ", timestamp: " + seconds + ", " + calendar.getTime());
            // The user id comes from byte 17; for byte 18, only the low hex digit is parsed as
            // decimal, converted to bits and logged.
            final String userIdHex = BandPacketUtils.toHexString(packet[17]);
            this.userWeight.setUserID(userIdHex);
            final String stableHex = BandPacketUtils.toHexString(packet[18]);
            final StringBuilder sb2 = new StringBuilder();
            sb2.append(Integer.toBinaryString(Integer.parseInt(stableHex.substring(1, stableHex.length()))));
            String stableBits = sb2.toString();
            while (stableBits.length() < 4) {
                stableBits = "0" + stableBits;
            }
            this.logWithLevel("Check Weight", "sbits: " + stableBits + ", stableMsg: " + stableBits.substring(0, 3) + ", stable: " + stableBits.substring(2, stableBits.length()));
            this.userWeight.setWeight(weightValue);
            this.userWeight.setWeightGoal(weightValue);
            this.fireGetWeightCallback(true, this.userWeight);
        }
        else {
            this.logWithLevel("User body mass hex: " + BandPacketUtils.toHexString(packet), "i");
            // This timestamp is computed and logged only; unlike the weight branch, it is not
            // stored on userWeight.
            final String reversedTime = BandPacketUtils.reverseHex(BandPacketUtils.toHexString(new byte[] { packet[1], packet[2], packet[3], packet[4] }));
            final int seconds = Integer.parseInt(reversedTime, 16);
            final Calendar calendar = Calendar.getInstance();
            calendar.set(2010, Calendar.JANUARY, 1, 0, 0, seconds);
            this.logWithLevel("Check Body Mass", "reversedTime: " + reversedTime + ", timestamp: " + seconds + ", " + calendar.getTime());
            // The toHexString result for byte 5 is discarded.
            BandPacketUtils.toHexString(packet[5]);
            final String reversedFatHex = BandPacketUtils.reverseHex(BandPacketUtils.toHexString(new byte[] { packet[8], packet[9] }));
            final String fatHex = reversedFatHex.substring(1, reversedFatHex.length());
            final int fat = Integer.parseInt(fatHex, 16);
            final double fatValue = fat / 10.0f;
            this.userWeight.setBodyFat(fatValue);
            this.logWithLevel("Check Body Mass", "reversedBodyFat: " + fatHex + ", fat: " + fat + ", fatD: " + fatValue);
            final String reversedWaterHex = BandPacketUtils.reverseHex(BandPacketUtils.toHexString(new byte[] { packet[10], packet[11] }));
            final String waterHex = reversedWaterHex.substring(1, reversedWaterHex.length());
            final int water = Integer.parseInt(waterHex, 16);
            final double waterValue = water / 10.0f;
            this.userWeight.setBodyWater(waterValue);
            this.logWithLevel("Check Body Mass", "reversedBodyWater: " + waterHex + ", water: " + water + ", waterD: " + waterValue);
            final String reversedMuscleHex = BandPacketUtils.reverseHex(BandPacketUtils.toHexString(new byte[] { packet[12], packet[13] }));
            final String muscleHex = reversedMuscleHex.substring(1, reversedMuscleHex.length());
            final int muscle = Integer.parseInt(muscleHex, 16);
            final double muscleValue = muscle / 10.0f;
            this.userWeight.setMuscleMass(muscleValue);
            this.logWithLevel("Check Body Mass", "reversedmuscleMassStr: " + muscleHex + ", muscle: " + muscle + ", muscleD: " + muscleValue);
            final String reversedBoneHex = BandPacketUtils.reverseHex(BandPacketUtils.toHexString(new byte[] { packet[14], packet[15] }));
            final String boneHex = reversedBoneHex.substring(1, reversedBoneHex.length());
            final int bone = Integer.parseInt(boneHex, 16);
            final double boneValue = bone / 10.0f;
            this.userWeight.setBoneMass(boneValue);
            this.logWithLevel("Check Body Mass", "reversedBoneStr: " + boneHex + ", bone: " + bone + ", boneD: " + boneValue);
            final String reversedMetaHex = BandPacketUtils.reverseHex(BandPacketUtils.toHexString(new byte[] { packet[6], packet[7] }));
            final String metaHex = reversedMetaHex.substring(1, reversedMetaHex.length());
            final int meta = Integer.parseInt(metaHex, 16);
            final double metaValue = meta / 10.0f;
            this.userWeight.setMetabolism(metaValue);
            this.logWithLevel("Check Basal Metabolism", "reversedMetaStr: " + metaHex + ", meta: " + meta + ", metaD: " + metaValue);
            // Depends on userWeight from an earlier C0 or weight packet, and reports the same
            // shared object with its composition fields updated.
            this.fireGetBodyMassCallback(true, this.userWeight);
        }
    }
    
    /**
     * Reports the set-time acknowledgement as ACTIVITY_TYPE.SET_TIME after cancelling the shared
     * commandTimer.
     */
    private void fireSetTimeCallback(final boolean success) {
        this.logMessage("fireSetTimeCallback");
        if (this.callback != null) {
            if (this.commandTimer != null) {
                this.commandTimer.cancel();
            }
            this.callback.onActivityResult(ACTIVITY_TYPE.SET_TIME, success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | timeCallback has not been initialized. Please register timeCallback event.");
        }
    }
    
    /**
     * Reached only from the scale user-number branch, which always passes a null list.
     */
    private void fireGetUserDataCallback(final boolean success, final ArrayList<String> list) {
        this.logMessage("fireGetUserDataCallback");
        if (this.callback != null) {
            if (this.commandTimer != null) {
                this.commandTimer.cancel();
            }
            this.callback.onUserData(success, list);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | Callback has not been initialized. Please register codeCallback event.");
        }
    }
    
    private void fireSetTargetCallback(final boolean success) {
        this.logMessage("fireSetTargetCallback");
        if (this.callback != null) {
            if (this.commandTimer != null) {
                this.commandTimer.cancel();
            }
            this.callback.onTargetSet(success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | targetCallback has not been initialized. Please register targetCallback event.");
        }
    }
    
    /**
     * Guard used before most commands. It checks that the adapter is ready and the service is
     * connected, then looks up the service and write characteristic for the current bandType and
     * stores them in gattService and writeCharacteristic for the write that follows. It logs why
     * it returns false; the caller argument is not read.
     */
    private boolean isBluetoothServiceValid(final String caller) {
        String message;
        String level;
        // isAdapterReady runs enableBluetooth again, so each command re-initialises the adapter,
        // scanner settings and filters before it is sent.
        if (!this.isAdapterReady()) {
            message = "isBluetoothServiceValid | BluetoothAdapter not initialized";
            level = "i";
        }
        else {
            level = "e";
            if (this.bluetoothService != null && this.bluetoothService.isConnected()) {
                if (BandManager.bandType == BAND_TYPE.JStyle) {
                    this.gattService = this.bluetoothService.getGattService(BandUuids.JSTYLE_SERVICE_UUID);
                    if (this.gattService == null) {
                        message = "isBluetoothServiceValid | JSTYLE No available wearable service.";
                    }
                    else {
                        this.writeCharacteristic = this.gattService.getCharacteristic(UUID.fromString(BandUuids.JSTYLE_WRITE_UUID));
                        if (this.writeCharacteristic != null) {
                            return true;
                        }
                        message = "isBluetoothServiceValid | JSTYLE No available write characteristic.";
                    }
                }
                else if (BandManager.bandType == BAND_TYPE.JSCALE) {
                    this.gattService = this.bluetoothService.getGattService(BandUuids.JSCALE_SERVICE_UUID);
                    if (this.gattService == null) {
                        message = "isBluetoothServiceValid | JSCALE No available wearable service.";
                    }
                    else {
                        this.writeCharacteristic = this.gattService.getCharacteristic(UUID.fromString(BandUuids.JSCALE_WRITE_UUID));
                        if (this.writeCharacteristic != null) {
                            return true;
                        }
                        message = "isBluetoothServiceValid | JSCALE No available write characteristic.";
                    }
                }
                else {
                    if (BandManager.bandType != BAND_TYPE.JBAND) {
                        return true;
                    }
                    this.gattService = this.bluetoothService.getGattService(BandUuids.JBAND_SERVICE_UUID);
                    if (this.gattService == null) {
                        message = "isBluetoothServiceValid | JBAND No available wearable service.";
                    }
                    else {
                        this.writeCharacteristic = this.gattService.getCharacteristic(UUID.fromString(BandUuids.JBAND_WRITE_UUID));
                        if (this.writeCharacteristic != null) {
                            return true;
                        }
                        message = "isBluetoothServiceValid | JBAND No available write characteristic.";
                    }
                }
            }
            else {
                message = "isBluetoothServiceValid | Not connected to the wearable yet.";
            }
        }
        this.logWithLevel(message, level);
        return false;
    }
    
    /**
     * Reports the set-code acknowledgement as ACTIVITY_TYPE.SET_CODE after cancelling the shared
     * commandTimer.
     */
    private void fireSetCodeCallback(final boolean success) {
        this.logMessage("fireSetCodeCallback");
        if (this.callback != null) {
            if (this.commandTimer != null) {
                this.commandTimer.cancel();
            }
            this.callback.onActivityResult(ACTIVITY_TYPE.SET_CODE, success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | codeCallback has not been initialized. Please register codeCallback event.");
        }
    }
    
    /**
     * Fired with true only when setNextAlarm has walked every slot up to maxAlarms; any rejected
     * slot ends the chain with false.
     */
    private void fireSetAlarmCallback(final boolean success) {
        this.logMessage("fireSetAlarmCallback");
        if (this.callback != null) {
            this.callback.onAlarmSet(success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | alarmCallback has not been initialized. Please register alarmCallback event.");
        }
    }
    
    private void fireSetNotificationCallback(final boolean success) {
        this.logMessage("fireSetNotificationCallback");
        if (this.callback != null) {
            this.callback.onNotificationSet(success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | SetNotificationCallback has not been initialized. Please register SetNotificationCallback event.");
        }
    }
    
    /**
     * Fired from the receiver for every ACTION_WRITE_CHARACTERISTICS broadcast, so each completed
     * characteristic write is reported as SET_OTA success.
     */
    private void fireSetOtaCallback(final boolean success) {
        this.logMessage("fireSetOTACallback");
        if (this.callback != null) {
            this.callback.onActivityResult(ACTIVITY_TYPE.SET_OTA, success);
        }
    }
    
    /**
     * Cancels setDeviceIdTimer before reporting the set-device-id result.
     */
    private void fireSetDeviceIdCallback(final boolean success) {
        this.logMessage("fireSetDeviceIdCallback");
        if (this.callback != null) {
            if (this.setDeviceIdTimer != null) {
                this.setDeviceIdTimer.cancel();
            }
            this.callback.onActivityResult(ACTIVITY_TYPE.SET_DEVICE_ID, success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | SetDeviceIdCallback has not been initialized. Please register SetDeviceIdCallback event.");
        }
    }
    
    private void fireSetVibrationCallback(final boolean success) {
        this.logMessage("fireSetVibrationCallback");
        if (this.callback != null) {
            this.callback.onActivityResult(ACTIVITY_TYPE.VIBRATE, success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | SetVibrationCallback has not been initialized. Please register SetVibrationCallback event.");
        }
    }
    
    /**
     * The JBAND mode reply is reported with deviceMode, not with a mode taken from the packet.
     */
    private void fireSetSleepCallback(final boolean success) {
        this.logMessage("fireSetSleepCallback");
        if (this.callback != null) {
            this.callback.onSleepMode(this.deviceMode, success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | setSleepCallback has not been initialized. Please register setSleepCallback event.");
        }
    }
    
    /**
     * Same report as fireSetSleepCallback, used by the JStyle parser for the device-mode reply.
     */
    private void fireSetDeviceModeCallback(final boolean success) {
        this.logMessage("fireSetSleepCallback");
        if (this.callback != null) {
            this.callback.onSleepMode(this.deviceMode, success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | setSleepCallback has not been initialized. Please register setSleepCallback event.");
        }
    }
    
    private void fireSetTouchCallback(final boolean success) {
        this.logMessage("fireSetTouchCallback");
        if (this.callback != null) {
            this.callback.onActivityResult(ACTIVITY_TYPE.TOUCH, success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | setTouchCallback has not been initialized. Please register setTouchCallback event.");
        }
    }
    
    private void fireSetDistUnitCallback(final boolean success) {
        this.logMessage("fireSetDistUnitCallback");
        if (this.callback != null) {
            this.callback.onActivityResult(ACTIVITY_TYPE.SET_DISTANCE_UNIT, success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | setDistUnitCallback has not been initialized. Please register setDistUnitCallback event.");
        }
    }
    
    private void fireSet24HrCallback(final boolean success) {
        this.logMessage("fireSet24HrCallback");
        if (this.callback != null) {
            this.callback.onActivityResult(ACTIVITY_TYPE.HOUR_24, success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | set24HrCallback has not been initialized. Please register set24HrCallback event.");
        }
    }
    
    /**
     * Called with true by clearActivityDataStep after the last slot is cleared, and with false by
     * the parser on a rejected clear.
     */
    private void fireClearActivityData(final boolean success) {
        this.logMessage("fireClearActivityData");
        if (this.callback != null) {
            this.callback.onClearActivityData(success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | clearActivityDataCallback has not been initialized. Please register clearActivityDataCallback event.");
        }
    }
    
    private void fireSetUserInfo(final boolean success) {
        this.logMessage("fireSetUserInfo");
        if (this.callback != null) {
            this.callback.onUserInfoSet(success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | setUserInfoCallback has not been initialized. Please register setUserInfoCallback event.");
        }
    }
    
    /**
     * Cancels the shared commandTimer and reports the USER_CONNECTED broadcast.
     */
    private void fireConnectUserCallback(final boolean success) {
        this.logMessage("fireConnectUserCallback");
        if (this.callback != null) {
            if (this.commandTimer != null) {
                this.commandTimer.cancel();
            }
            this.callback.onUserConnected(success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | Callback has not been initialized. Please register codeCallback event.");
        }
    }
    
    /**
     * Rebuilt from bandType every time initBluetoothAdapter runs. Because scanDevices sets
     * bandType before calling enableBluetooth, the filters match the type being scanned for.
     * Android reports a result if any filter in the list matches, so a non-scale scan accepts both
     * JStyle and JBAND devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void buildScanFilters() {
        this.scanFilters = new ArrayList<ScanFilter>();
        if (BandManager.bandType.equals(BAND_TYPE.JSCALE)) {
            this.scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(BandUuids.JSCALE_SERVICE_UUID)).build());
        }
        else {
            this.scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(BandUuids.JSTYLE_SERVICE_UUID)).build());
            this.scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(BandUuids.JBAND_SERVICE_UUID)).build());
        }
    }
    
    /**
     * Reports both SET_USER_PROFILE and SET_VERIFY_CODE broadcasts, after cancelling the shared
     * commandTimer.
     */
    private void fireSetUserProfileCallback(final boolean success) {
        this.logMessage("fireSetUserProfileCallback");
        if (this.callback != null) {
            if (this.commandTimer != null) {
                this.commandTimer.cancel();
            }
            this.callback.onUserProfileSet(success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | Callback has not been initialized. Please register codeCallback event.");
        }
    }
    
    /**
     * Scan callback for API level 21 and above. Every result goes straight to addDevice because
     * the scan filters have already restricted service UUIDs; unlike the legacy path, it has no
     * address lookup.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createScanCallback() {
        this.scanCallback = new ScanCallback() {
            @Override
            public void onBatchScanResults(final List<ScanResult> list) {
                for (final ScanResult scanResult : list) {
                    BandManager.this.addDevice(new BandDevice(scanResult.getDevice(), scanResult.getDevice().getName(), scanResult.getRssi()));
                }
            }
            
            @Override
            public void onScanResult(final int callbackType, final ScanResult scanResult) {
                BandManager.this.addDevice(new BandDevice(scanResult.getDevice(), scanResult.getDevice().getName(), scanResult.getRssi()));
            }
            
            @Override
            public void onScanFailed(final int errorCode) {
            }
        };
    }
    
    /**
     * Reports the SET_TIME_OFFSET broadcast, after cancelling the shared commandTimer.
     */
    private void fireSetTimeOffsetCallback(final boolean success) {
        this.logMessage("fireSetTimeOffsetCallback");
        if (this.callback != null) {
            if (this.commandTimer != null) {
                this.commandTimer.cancel();
            }
            this.callback.onTimeOffsetSet(success);
        }
        else {
            this.logWithLevel("wearsdk", "wearsdk | Callback has not been initialized. Please register codeCallback event.");
        }
    }
    
    /**
     * Called at every scan stop; it only clears lastTimestamp.
     */
    private void resetScanState() {
        this.lastTimestamp = 0L;
    }
    
    /**
     * Requests sleep packets from sleepIndex downwards, one index per call, with each index
     * written as hex. Starting from 2 it sends indexes 2, 1 and 0, and the next call delivers
     * sleepData. Calls come from the parser whenever packet 95 of the current index arrives.
     */
    private void requestSleepData() {
        if (!this.isBluetoothServiceValid("getSleepDataCallback")) {
            this.fireSleepDataCallback(false, null);
            return;
        }
        if (this.sleepIndex < 0) {
            this.fireSleepDataCallback(true, this.sleepData);
            return;
        }
        // The action is set before the write so that the replies are read by the sleep branch.
        this.currentAction = ACTION_TYPE.COMMAND_GET_SLEEP_DATA;
        final String encodeCommand = this.encodeCommand(CommandCodes.GET_SLEEP_DATA_COMMAND + BandPacketUtils.toHexString(this.sleepIndex));
        this.logWithLevel("getSleepData | Command: 0x" + encodeCommand, "i");
        this.bluetoothService.writeCharacteristic(this.writeCharacteristic, BandPacketUtils.toBytes(encodeCommand));
        if (this.sleepIndex >= 0) {
            --this.sleepIndex;
        }
    }
    
    /**
     * Sends the next day index and advances it, or completes the chain when stepIndex has reached
     * maxStep. The index is written as hex like the other indexes, so 7 becomes "07" and 12
     * becomes "0C".
     */
    private void requestNextStep() {
        this.logWithLevel("CallGetStep | stepIndex: " + this.stepIndex + " | maxStep: " + this.maxStep, "i");
        if (this.stepIndex >= this.maxStep) {
            this.fireDetailStepsCallback(true, this.stepHistory);
        }
        else {
            final String encodeCommand = this.encodeCommand(CommandCodes.GET_STEP_COMMAND + BandPacketUtils.toHexString(this.stepIndex));
            this.logWithLevel("GetSteps | Command: 0x" + encodeCommand, "i");
            this.bluetoothService.writeCharacteristic(this.writeCharacteristic, BandPacketUtils.toBytes(encodeCommand));
            ++this.stepIndex;
        }
    }
    
    /**
     * Starts a JStyle step read with the detail request for the current stepIndex. It clears
     * stepHistory and detailStepPending first, and sets currentAction before writing so the reply
     * is read by the detail branch. It does not check the service itself, so callers run
     * isBluetoothServiceValid first.
     */
    private void requestDetailStep() {
        this.logWithLevel("ProcessDetailStep after get WearsdkDevice Time.", "i");
        this.detailStepPending = false;
        this.stepHistory.clear();
        final String encodeCommand = this.encodeCommand(CommandCodes.GET_DETAIL_STEP_COMMAND + BandPacketUtils.toHexString(this.stepIndex));
        this.currentAction = ACTION_TYPE.COMMAND_GET_DETAIL_STEP;
        this.logWithLevel("GetDetailSteps | Command: 0x" + encodeCommand, "i");
        this.bluetoothService.writeCharacteristic(this.writeCharacteristic, BandPacketUtils.toBytes(encodeCommand));
        ++this.stepIndex;
    }
    
    /**
     * Lists exactly the actions handled by gattReceiver; an action missing here would never reach
     * the receiver.
     */
    public static IntentFilter buildGattIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_WRITE_CHARACTERISTICS);
        intentFilter.addAction(BluetoothLeService.USER_CONNECTED);
        intentFilter.addAction("com.ixsanex.sdk.bluetooth.le.SET_USER_PROFILE");
        intentFilter.addAction(BluetoothLeService.SET_TIME_OFFSET);
        intentFilter.addAction(BluetoothLeService.SET_VERIFY_CODE);
        return intentFilter;
    }
    
    /**
     * Clears one activity slot, with the index written as hex; the reply handler calls
     * clearActivityDataStep, which sends the next slot.
     */
    public void clearActivityData(final int index) {
        if (!this.isBluetoothServiceValid("clearActivityDataCallback")) {
            this.fireClearActivityData(false);
            return;
        }
        this.currentAction = ACTION_TYPE.COMMAND_CLEAR_ACTIVITY_DATA;
        final String encodeCommand = this.encodeCommand(CommandCodes.CLEAR_ACTIVITY_COMMAND + BandPacketUtils.toHexString(index));
        this.logWithLevel("ClearActivityData | Command: 0x" + encodeCommand, "i");
        this.bluetoothService.writeCharacteristic(this.writeCharacteristic, BandPacketUtils.toBytes(encodeCommand));
    }
    
    /**
     * Resets stepIndex and starts a step read. JStyle goes straight to requestDetailStep with
     * maxStep as given and no timeout. The other types clear the history, replace a zero maxStep
     * with 15, read the device time first through callDetailGetStep, and start a 30-second
     * stepsTimer that delivers whatever has been gathered if the chain does not finish.
     */
    public void requestSteps(final int maxStep, final long stepInterval) {
        this.logWithLevel("GetSteps", "i");
        this.stepIndex = 0;
        if (BandManager.bandType.equals(BAND_TYPE.JStyle)) {
            if (!this.isBluetoothServiceValid("getSteps")) {
                this.fireDetailStepsCallback(false, null);
            }
            else {
                this.maxStep = maxStep;
                this.requestDetailStep();
            }
        }
        else if (!this.isBluetoothServiceValid("getSteps")) {
            this.fireStepsCallback(false, null);
        }
        else {
            this.stepHistory.clear();
            this.stepIndex = 0;
            this.maxStep = ((maxStep == 0) ? this.defaultMaxStep : maxStep);
            if (stepInterval != 0L) {
                this.stepInterval = stepInterval;
            }
            this.logWithLevel("Get Step interval: " + stepInterval, "i");
            this.callDetailGetStep(this.stepInterval);
            (this.stepsTimer = new CountDownTimer(this.stepsTimeout, this.stepsTick) {
                @Override
                public void onTick(final long millisUntilFinished) {
                }
                
                @Override
                public void onFinish() {
                    // The timeout reports success with the partial history;
                    // fireDetailStepsCallback cancels this timer when the chain finishes first, so
                    // only one of the two completions runs.
                    if (BandManager.this.callback != null) {
                        BandManager.this.logWithLevel("getSteps | Timer runs out...", "i");
                        BandManager.this.fireDetailStepsCallback(true, BandManager.this.stepHistory);
                    }
                }
            }).start();
        }
    }
    
    /**
     * Sets the static bandType for everything that follows and replaces zero timeouts with the
     * defaults. It then scans only if Bluetooth is on and no scan is running; otherwise it reports
     * failure at once, and that report also clears scannedDevices.
     */
    public void scanDevices(final long timeout, final long interval, final BAND_TYPE type) {
        this.logWithLevel("scanDevices", "i");
        BandManager.bandType = type;
        if (type.equals(BAND_TYPE.JBAND)) {
            this.serviceUuid = BandUuids.JBAND_SERVICE_UUID;
            this.writeUuid = BandUuids.JBAND_WRITE_UUID;
            this.notifyUuid = BandUuids.JBAND_NOTIFY_UUID;
        }
        this.scanFoundDevice = false;
        BandManager.scanTimeout = ((timeout == 0L) ? 5000L : timeout);
        BandManager.scanInterval = ((interval == 0L) ? 1000L : interval);
        if (this.enableBluetooth() && !this.scanning) {
            BandManager.scannedDevices.clear();
            try {
                this.scanLeDevices(true);
            }
            catch (Exception ex) {
                this.logWithLevel("Exception Caught: " + ex.getMessage(), "e");
            }
        }
        else {
            this.fireScanDevicesCallback(false);
        }
    }
    
    /**
     * Adds a scan result to scannedDevices. JStyle and JSCALE devices whose RSSI is at or below
     * the configured minimum are dropped (with a minimum of -90, a reading of -95 is dropped and
     * -80 kept); JBAND devices have no threshold.
     */
    public void addDevice(final BandDevice bandDevice) {
        if (BandManager.scannedDevices != null) {
            if (BandManager.bandType.equals(BAND_TYPE.JStyle) && SettingsStore.getInstance().getDeveloperSettings().getTrackerSettings().getMinRssi() >= bandDevice.getRssi()) {
                return;
            }
            if (BandManager.bandType.equals(BAND_TYPE.JSCALE) && SettingsStore.getInstance().getDeveloperSettings().getScaleSettings().getMinRssi() >= bandDevice.getRssi()) {
                return;
            }
            // HashSet.add keeps the old element when an equal one is present, so remove-then-add
            // is needed to store the new object with its fresh RSSI.
            if (!BandManager.scannedDevices.add(bandDevice)) {
                BandManager.scannedDevices.remove(bandDevice);
                BandManager.scannedDevices.add(bandDevice);
            }
        }
    }
    
    /**
     * Only one callback is held; a later call replaces the previous receiver of every event.
     */
    public void setCallback(final BandCallback callback) {
        this.callback = callback;
    }
    
    public void logMessage(final String message) {
        BandManager.logger.log("wearsdk", message);
    }
    
    public void logWithLevel(final String message, final String level) {
        BandManager.logger.log("wearsdk", message);
    }
    
    /**
     * Always removes pending handler callbacks first, so an earlier stop runnable cannot end a
     * newly started scan early. Enabling posts the stop after scanTimeout and then starts the
     * scan; disabling stops it directly without calling onStopLeScan, so no onScanDevices result
     * follows. The API 21 path needs leScanner, scanFilters and scanSettings from
     * initBluetoothAdapter.
     */
    public void scanLeDevices(final boolean enable) throws Exception {
        this.scanHandler.removeCallbacksAndMessages(null);
        if (enable) {
            this.logWithLevel("scanAllDevice | Start Scan", "i");
            this.scanning = true;
            this.scanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BandManager.this.logWithLevel("scanAllDevice | Stop Scan", "i");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        BandManager.this.bluetoothAdapter.stopLeScan(BandManager.this.leScanCallback);
                    }
                    else {
                        BandManager.this.leScanner.stopScan(BandManager.this.scanCallback);
                    }
                    BandManager.this.onStopLeScan();
                }
            }, BandManager.scanTimeout);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.bluetoothAdapter.startLeScan(this.leScanCallback);
            }
            else {
                this.leScanner.startScan(this.scanFilters, this.scanSettings, this.scanCallback);
            }
        }
        else {
            this.resetScanState();
            this.scanning = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.bluetoothAdapter.stopLeScan(this.leScanCallback);
            }
            else {
                this.leScanner.stopScan(this.scanCallback);
            }
        }
    }
    
    /**
     * Pads the hex command with "0" to 30 characters, which is 15 bytes, then appends the checksum
     * of that padded text; every JStyle command except the JBAND device-id request passes through
     * here.
     */
    public String encodeCommand(final String command) {
        final String padHex = BandPacketUtils.padHex(command, "0", 30, false);
        return padHex + BandPacketUtils.checksum(padHex);
    }
    
    /**
     * Writes the offset in seconds as hex, padded on the left to eight characters (four bytes) and
     * then passed through reverseHex; for example 3600 produces three hex digits and receives five
     * leading zeros.
     */
    public void setTimeOffset(final int seconds) {
        this.logWithLevel("setTimeOffset", "i");
        if (!this.isBluetoothServiceValid("setTimeOffset")) {
            this.fireSetTimeOffsetCallback(false);
        }
        else {
            String hexString = BandPacketUtils.toHexString(seconds);
            this.logMessage("setTimeOffset | hexSecs: " + hexString);
            while (hexString.length() < 8) {
                hexString = "0" + hexString;
            }
            final String reverseHex = BandPacketUtils.reverseHex(hexString);
            this.logWithLevel("setTimeOffset | reversedSecs: " + reverseHex, "i");
            this.currentAction = ACTION_TYPE.COMMAND_SET_TIME_OFFSET;
            final String encodeCommand = this.encodeCommand(CommandCodes.SET_TIME_OFFSET_COMMAND + reverseHex);
            this.logWithLevel("setTimeOffset | Command: 0x" + encodeCommand, "i");
            this.bluetoothService.writeCharacteristic(this.writeCharacteristic, BandPacketUtils.toBytes(encodeCommand));
        }
    }
    
    /**
     * Combines the password and random number with combineHex, passes the result through
     * reverseHex and sends it as the verify-code command. A failed service check is reported
     * through the random-number callback with an empty string.
     */
    public void setVerifyCode(final String password, final String randomNum) {
        this.logWithLevel("setVerifyCode", "i");
        if (!this.isBluetoothServiceValid("setVerifyCode")) {
            this.fireGetRandomNumCallback(false, "");
        }
        else {
            final String combineHex = BandPacketUtils.combineHex(password, randomNum);
            this.logWithLevel("setVerifyCode | getVerifyCode computed", "i");
            final String reverseHex = BandPacketUtils.reverseHex(combineHex);
            this.logWithLevel("setVerifyCode | Hex reversed", "i");
            this.currentAction = ACTION_TYPE.COMMAND_SET_VERIFY_CODE;
            final String encodeCommand = this.encodeCommand(CommandCodes.SET_VERIFY_CODE_COMMAND + reverseHex);
            this.logWithLevel("setVerifyCode | Command built", "i");
            this.bluetoothService.writeCharacteristic(this.writeCharacteristic, BandPacketUtils.toBytes(encodeCommand));
        }
    }
    
    /**
     * Returns false when BLE is missing, the BluetoothManager cannot be obtained, or there is no
     * adapter. The manager and the scan callback are built only once, so a running scan is
     * stopped with the callback it was started with; the adapter is re-read on every call, and on
     * API level 21 and above the scanner, scan settings and filters are rebuilt as well.
     */
    public boolean initBluetoothAdapter() {
        String message;
        if (!this.isBleSupported()) {
            message = "BLE is not supported.";
        }
        else {
            if (this.bluetoothManager == null) {
                this.bluetoothManager = (BluetoothManager)IxsanexManager.getInstance().getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
                if (this.bluetoothManager == null) {
                    message = "Unable to initialize BluetoothManager. Please enable the bluetooth.";
                    this.logWithLevel(message, "e");
                    return false;
                }
            }
            this.bluetoothAdapter = this.bluetoothManager.getAdapter();
            if (this.bluetoothAdapter != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.leScanner = this.bluetoothAdapter.getBluetoothLeScanner();
                    this.scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                    this.buildScanFilters();
                    if (this.scanCallback == null) {
                        this.createScanCallback();
                    }
                }
                return true;
            }
            message = "Unable to obtain a BluetoothAdapter. Please enable the bluetooth.";
        }
        this.logWithLevel(message, "e");
        return false;
    }
    
    /**
     * Stores the address before binding because onServiceConnected connects to it. The receiver is
     * registered here and unregistered in release, so each call registers it once more.
     */
    public void startBleService(final String deviceAddress) {
        BandManager.logger.log("wearsdk", "startBLEService");
        this.deviceAddress = deviceAddress;
        final Intent intent = new Intent(IxsanexManager.getInstance().getApplication(), BluetoothLeService.class);
        IxsanexManager.getInstance().getApplication().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        IxsanexManager.getInstance().getApplication().registerReceiver(this.gattReceiver, buildGattIntentFilter());
    }
    
    /**
     * True only when the adapter has been obtained and Bluetooth is switched on; a disabled
     * adapter only logs its state.
     */
    public boolean enableBluetooth() {
        this.logMessage("InitBluetooth - " + this.currentAction);
        if (this.initBluetoothAdapter()) {
            this.logMessage("Bluetooth initiated. Bluetooth On status: " + this.bluetoothAdapter.isEnabled());
            if (this.bluetoothAdapter.isEnabled()) {
                return true;
            }
            this.logMessage("Bluetooth initiated. BluetoothAdapter State: " + this.bluetoothAdapter.getState());
        }
        return false;
    }
    
    /**
     * Runs from the scan-stop runnable on the main looper, clears scanning, and reports the
     * collected devices through fireScanDevicesCallback.
     */
    public void onStopLeScan() {
        this.logWithLevel("OnStopLeScanCallback", "i");
        this.scanning = false;
        this.resetScanState();
        this.fireScanDevicesCallback(true);
    }
    
    /**
     * Does nothing when the service is not bound; otherwise it reconnects directly, and the result
     * arrives through the ACTION_GATT_CONNECTED broadcast.
     */
    public void connectDevice(final String address) {
        this.logMessage("ble connect address: " + address);
        if (this.bluetoothService != null) {
            this.deviceAddress = address;
            this.logMessage("ble connect: " + this.bluetoothService.connect(this.deviceAddress));
        }
    }
    
    /**
     * Brings up the adapter; its boolean result is discarded.
     */
    public void init() {
        this.logWithLevel("Init", "i");
        this.enableBluetooth();
    }
    
    /**
     * JBAND looks up its own service and write characteristic and sends GET_DEVICE_ID_COMMAND
     * without encodeCommand padding or checksum, through a local characteristic rather than the
     * writeCharacteristic field. The other types go through isBluetoothServiceValid and send an
     * encoded command. Each failure path reports a null id.
     */
    public void getDeviceId() {
        this.logWithLevel("getDeviceId", "i");
        if (BandManager.bandType.equals(BAND_TYPE.JBAND)) {
            if (!this.isAdapterReady()) {
                this.logWithLevel("GetDeviceId | BluetoothAdapter not initialized", "w");
                this.init();
            }
            if (this.bluetoothService == null || !this.bluetoothService.isConnected()) {
                this.logWithLevel("GetDeviceId | Not connected to the wearable yet.", "w");
                this.fireGetDeviceIdCallback(false, null);
                return;
            }
            final BluetoothGattService gattService = this.bluetoothService.getGattService(BandUuids.JBAND_SERVICE_UUID);
            if (gattService == null) {
                this.logWithLevel("GetDeviceId | No available wearable service.", "w");
                this.fireGetDeviceIdCallback(false, null);
                return;
            }
            final BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(BandUuids.JBAND_WRITE_UUID));
            if (characteristic == null) {
                this.logWithLevel("getDeviceId | No available write characteristic.", "w");
                this.fireGetDeviceIdCallback(false, null);
                return;
            }
            this.currentAction = ACTION_TYPE.COMMAND_GET_DEVICE_ID;
            final String getDeviceIdCommand = CommandCodes.GET_DEVICE_ID_COMMAND;
            this.logWithLevel("GetDeviceId | Command: 0x" + getDeviceIdCommand, "i");
            this.bluetoothService.writeCharacteristic(characteristic, BandPacketUtils.toBytes(getDeviceIdCommand));
        }
        else {
            if (!this.isBluetoothServiceValid("getDeviceId")) {
                this.fireGetDeviceIdCallback(false, null);
                return;
            }
            this.currentAction = ACTION_TYPE.COMMAND_GET_DEVICE_ID;
            final String encodeCommand = this.encodeCommand(CommandCodes.GET_DEVICE_ID_BASIC_COMMAND);
            this.logWithLevel("GetDeviceId | Command: 0x" + encodeCommand, "i");
            this.bluetoothService.writeCharacteristic(this.writeCharacteristic, BandPacketUtils.toBytes(encodeCommand));
        }
    }
    
    /**
     * Walks slots 0 to 29, one per acknowledged reply. Slot 29's reply leaves clearIndex at 30,
     * which resets it to 0 and reports success. A rejected slot ends the chain and leaves
     * clearIndex at the slot after the one that failed.
     */
    public void clearActivityDataStep() {
        if (this.clearIndex > 29) {
            this.clearIndex = 0;
            this.fireClearActivityData(true);
        }
        else {
            this.clearActivityData(this.clearIndex);
            ++this.clearIndex;
        }
    }
    
    /**
     * Sets COMMAND_GET_DEVICE_TIME before writing, so the reply reaches fireGetDeviceTimeCallback,
     * which may go on to the detail step request.
     */
    public void getDeviceTime() {
        if (!this.isBluetoothServiceValid("getDeviceTimeCallback")) {
            this.fireGetDeviceTimeCallback(false, 0, 0, 0);
            return;
        }
        this.currentAction = ACTION_TYPE.COMMAND_GET_DEVICE_TIME;
        final String encodeCommand = this.encodeCommand(CommandCodes.GET_DEVICE_TIME_COMMAND);
        this.logWithLevel("getDeviceTime | Command: 0x" + encodeCommand, "i");
        this.bluetoothService.writeCharacteristic(this.writeCharacteristic, BandPacketUtils.toBytes(encodeCommand));
    }
    
    /**
     * Writes alarm slot alarmIndex from alarms and advances the index; it reports success when the
     * index equals maxAlarms. It leaves currentAction unchanged, so the reply is read as an alarm
     * acknowledgement only if it is already COMMAND_SET_ALARM, and alarms must hold at least
     * maxAlarms items or get throws.
     */
    public void setNextAlarm() {
        if (this.alarmIndex == this.maxAlarms) {
            this.logWithLevel("SET_ALARM", "alarm update reached max");
            this.fireSetAlarmCallback(true);
            return;
        }
        final AlarmItem alarmItem = this.alarms.get(this.alarmIndex);
        this.logWithLevel("SET_ALARM", "position:" + this.alarmIndex + " hour:" + alarmItem.getAlarmHour() + " minute:" + alarmItem.getAlarmMinute() + " state:" + alarmItem.getAlarmState() + " repeatDays:" + alarmItem.getRepeatDays());
        List<AlarmItem.ALARM_STATE> repeatDays;
        // A disabled alarm is sent with seven DISABLE days, whatever its stored repeat days are.
        if (alarmItem.getAlarmState() == AlarmItem.ALARM_STATE.DISABLE) {
            repeatDays = new ArrayList<AlarmItem.ALARM_STATE>();
            repeatDays.add(AlarmItem.ALARM_STATE.DISABLE);
            repeatDays.add(AlarmItem.ALARM_STATE.DISABLE);
            repeatDays.add(AlarmItem.ALARM_STATE.DISABLE);
            repeatDays.add(AlarmItem.ALARM_STATE.DISABLE);
            repeatDays.add(AlarmItem.ALARM_STATE.DISABLE);
            repeatDays.add(AlarmItem.ALARM_STATE.DISABLE);
            repeatDays.add(AlarmItem.ALARM_STATE.DISABLE);
        }
        else {
            repeatDays = alarmItem.getRepeatDays();
        }
        // Field order is slot and state ordinal as hex, then hour and minute as two decimal digits
        // each (7:05 gives "07" and "05"), followed below by one ordinal per repeat day.
        String command = CommandCodes.ALARM_SET_COMMAND + BandPacketUtils.toHexString(this.alarmIndex) + BandPacketUtils.toHexString(alarmItem.getAlarmState().ordinal()) + String.format(Locale.US, "%02d", alarmItem.getAlarmHour()) + String.format(Locale.US, "%02d", alarmItem.getAlarmMinute());
        for (final AlarmItem.ALARM_STATE alarmState : repeatDays) {
            command += BandPacketUtils.toHexString(alarmState.ordinal());
        }
        final String encodeCommand = this.encodeCommand(command);
        this.logWithLevel("SetAlarm | Command: 0x" + encodeCommand, "i");
        this.bluetoothService.writeCharacteristic(this.writeCharacteristic, BandPacketUtils.toBytes(encodeCommand));
        ++this.alarmIndex;
    }
    
    /**
     * Requests alarm slot alarmIndex and advances it, delivering the list once the index reaches
     * maxAlarms. Like setNextAlarm it leaves currentAction unchanged, so replies are parsed only
     * when it is COMMAND_GET_ALARM.
     */
    public void getNextAlarm() {
        if (this.alarmIndex >= this.maxAlarms) {
            this.fireAlarmListCallback(true, this.alarms);
        }
        else {
            final String command = CommandCodes.GET_ALARM_COMMAND + BandPacketUtils.toHexString(this.alarmIndex);
            this.logWithLevel("getAlarm | Command: 0x" + command, "i");
            this.bluetoothService.writeCharacteristic(this.writeCharacteristic, BandPacketUtils.toBytes(this.encodeCommand(command)));
            ++this.alarmIndex;
        }
    }
    
    /**
     * Has no callback: a failed service check returns silently, and the parser has no case for
     * this action, so its reply fires nothing.
     */
    public void enableDisconnect() {
        this.logWithLevel("enableDisconnect", "i");
        if (!this.isBluetoothServiceValid("enableDisconnect")) {
            return;
        }
        this.currentAction = ACTION_TYPE.COMMAND_ENABLE_DISCONNECT;
        final String encodeCommand = this.encodeCommand(CommandCodes.ENABLE_DISCONNECT_COMMAND);
        this.logWithLevel("enableDisconnect | Command: 0x" + encodeCommand, "i");
        this.bluetoothService.writeCharacteristic(this.writeCharacteristic, BandPacketUtils.toBytes(encodeCommand));
    }
    
    /**
     * Checks the platform feature flag, so a device without BLE hardware makes
     * initBluetoothAdapter fail before any manager lookup.
     */
    public boolean isBleSupported() {
        return IxsanexManager.getInstance().getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
    
    /**
     * Short-circuits when no adapter has been obtained yet; otherwise it re-runs enableBluetooth
     * and with it the full adapter initialisation.
     */
    public boolean isAdapterReady() {
        return this.bluetoothAdapter != null && this.enableBluetooth();
    }
    
    public boolean isServiceBound() {
        return this.bluetoothService != null;
    }
    
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * catching it lets release be called repeatedly.
     */
    public void unregisterGattReceiver() {
        try {
            IxsanexManager.getInstance().getApplication().unregisterReceiver(this.gattReceiver);
        }
        catch (IllegalArgumentException ex) {}
    }
    
    /**
     * Acts only while the service is bound. The receiver is unregistered before disconnecting, so
     * the resulting disconnect broadcast no longer reaches onConnectStatus; the service is then
     * closed and unbound, and its reference cleared.
     */
    public void release() {
        this.scanFoundDevice = false;
        if (this.bluetoothService != null) {
            this.unregisterGattReceiver();
            this.bluetoothService.disconnect();
            this.bluetoothService.close();
            if (this.serviceConnection != null) {
                IxsanexManager.getInstance().getApplication().unbindService(this.serviceConnection);
            }
            this.bluetoothService = null;
        }
    }
    
    /**
     * First argument of onConnectStatus, telling a connect result apart from a disconnect.
     */
    public enum BLUETOOH_STATUS
    {
        CONNECT,
        DISCONNECT;
    }
    
    /**
     * Tag passed to onActivityResult so one callback method can report acknowledgements for
     * different settings.
     */
    public enum ACTIVITY_TYPE
    {
        VIBRATE,
        SLEEP,
        TOUCH,
        HOUR_24,
        SET_DEVICE_ID,
        SET_CODE,
        SET_TIME,
        SET_ALARM,
        GET_ALARM,
        SET_DEVICE_MODE,
        CLEAR_ACTIVITY_DATA,
        SET_USER_INFO,
        GET_VERSION,
        SET_GOALS,
        SET_DISTANCE_UNIT,
        SET_OTA;
    }
    
    /**
     * Values of currentAction; the JStyle and JBAND parsers switch on it to read each reply, and
     * actions with no case there produce no callback.
     */
    public enum ACTION_TYPE
    {
        COMMAND_INIT,
        COMMAND_GET_STEP,
        COMMAND_SET_TIME,
        COMMAND_GET_MEMORY_STATUS,
        COMMAND_CLEAR_MEMORY,
        COMMAND_SET_DEVICE_ID,
        COMMAND_GET_DEVICE_ID,
        COMMAND_SET_VIBRATION,
        COMMAND_SET_DEVICE_MODE,
        COMMAND_SET_TOUCH,
        COMMAND_GET_INDIVIDUAL_STEP,
        COMMAND_SET_24_HR,
        COMMAND_GET_DETAIL_STEP,
        COMMAND_GET_DEVICE_TIME,
        COMMAND_SET_LIGHT_UP,
        COMMAND_GET_SLEEP,
        COMMAND_SET_ALARM,
        COMMAND_GET_ALARM,
        COMMAND_CLEAR_ACTIVITY_DATA,
        COMMAND_SET_USER_INFO,
        COMMAND_GET_VERSION,
        COMMAND_SET_CODE,
        COMMAND_SET_GOALS,
        COMMAND_SET_DISTANCE_UNIT,
        COMMAND_GET_SLEEP_DATA,
        COMMAND_SET_NOTIFICATION,
        COMMAND_SET_OTA,
        COMMAND_SET_ACCOUNT_ID,
        COMMAND_SET_VERIFY_CODE,
        COMMAND_CONNECT_USER,
        COMMAND_SET_USER_PROFILE,
        COMMAND_SET_TIME_OFFSET,
        COMMAND_ENABLE_DISCONNECT;
    }
    
    /**
     * Device family chosen in scanDevices; it selects the service UUIDs, scan filters, RSSI
     * threshold and reply parser.
     */
    public enum BAND_TYPE
    {
        JBAND,
        JStyle,
        JSCALE;
    }
    
    /**
     * Value reported through onSleepMode; BandManager starts in SLEEP and never changes it.
     */
    public enum DEVICE_MODE
    {
        SLEEP,
        ACTIVITY;
    }
}
