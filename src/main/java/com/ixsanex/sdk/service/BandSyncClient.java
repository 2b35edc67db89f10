/*
 * Keeps one sync's state in fields shared by every BandManager callback: the listener doubles as
 * the busy flag, and each callback does nothing once it is null. A sync ends only through finish,
 * which is reached from a result, a failure callback, an empty candidate list or the timeout.
 * finish clears the listener before anything else, so callbacks that arrive late are ignored.
 * Candidates come from a single scan, sorted by signal, and are tried one by one until one is
 * verified.
 */
package com.ixsanex.sdk.service;

import android.os.Handler;
import android.os.Looper;

import com.ixsanex.sdk.ble.BandDevice;
import com.ixsanex.sdk.ble.BandManager;
import com.ixsanex.sdk.callback.BandCallback;
import com.ixsanex.sdk.internalmodel.ActivityBandData;
import com.ixsanex.sdk.internalmodel.UserWeightData;
import com.ixsanex.sdk.listener.DataSyncListener;
import com.ixsanex.sdk.model.ErrorInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Drives BandManager through one sync at a time: scan, connect to the nearest candidate, verify it
 * is the user's device, read its data, release it. A tracker is verified by the device id it
 * reports (a mismatch moves on to the next candidate), then its steps are read. A scale is found by
 * its MAC address and verified with its pairing password and the random number it sends; its clock
 * is then set and the next weighing with body composition is read.
 */
public class BandSyncClient extends BandCallback {
    /**
     * A sync that has not finished after this long is given up.
     */
    private static final long SYNC_TIMEOUT = 60000L;
    private static BandSyncClient instance;

    /**
     * Main-looper handler that runs the timeout; finish cancels it with removeCallbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Scan results still to try, strongest first; connectNext removes the head on each attempt.
     */
    private final List<BandDevice> candidates = new ArrayList<BandDevice>();
    private BandManager.BAND_TYPE bandType;
    /**
     * Only one identity is set per sync, deviceId for a tracker or macAddress and password for a
     * scale; the others stay null.
     */
    private String deviceId;
    private String macAddress;
    private String password;
    /**
     * Set on the scale's first profile acknowledgement so the clock is set only once per sync;
     * start resets it.
     */
    private boolean verified;
    /**
     * Non-null exactly while a sync runs; start refuses a second sync while it is set.
     */
    private DataSyncListener listener;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Runs 60 s after start unless finish removed it first.
            finish(null, null, new ErrorInfo("107", "The device did not answer in time"));
        }
    };

    public static synchronized BandSyncClient getInstance() {
        if (instance == null) {
            instance = new BandSyncClient();
        }
        return instance;
    }

    public void syncTracker(BandManager.BAND_TYPE bandType, String deviceId, DataSyncListener listener) {
        start(bandType, deviceId, null, null, listener);
    }

    public void syncScale(BandManager.BAND_TYPE bandType, String macAddress, String password, double height,
                          String productCode, String accountID, DataSyncListener listener) {
        start(bandType, null, macAddress, password, listener);
    }

    private void start(BandManager.BAND_TYPE bandType, String deviceId, String macAddress, String password, DataSyncListener listener) {
        // A second request fails at once through its own listener and leaves the running sync
        // untouched.
        if (this.listener != null) {
            listener.onSyncFailed(new ErrorInfo("108", "Another device sync is running"));
            return;
        }
        this.bandType = bandType;
        this.deviceId = deviceId;
        this.macAddress = macAddress;
        this.password = password;
        this.verified = false;
        this.listener = listener;
        candidates.clear();
        // Registered before the scan so that its result reaches onScanDevices.
        BandManager.getInstance().setCallback(this);
        // Armed before the scan, so the timeout covers scanning, connecting and reading.
        handler.postDelayed(timeout, SYNC_TIMEOUT);
        BandManager.getInstance().scanDevices(0L, 0L, bandType);
    }

    private void connectNext() {
        // Reached both when the scan found nothing and when every candidate failed verification.
        if (candidates.isEmpty()) {
            finish(null, null, new ErrorInfo("105", "Your device was not found nearby"));
            return;
        }
        // The head is removed before connecting, so a rejected candidate is never tried twice.
        BandManager.getInstance().startBleService(candidates.remove(0).getDevice().getAddress());
    }

    private void releaseDevice() {
        BandManager.getInstance().release();
        BandManager.getInstance().unregisterGattReceiver();
    }

    private void finish(List<ActivityBandData> activityData, List<UserWeightData> weightData, ErrorInfo errorInfo) {
        // The listener is captured and cleared first, so a callback fired during release, such as
        // a DISCONNECT, finds no sync and cannot finish it again.
        DataSyncListener current = listener;
        listener = null;
        handler.removeCallbacks(timeout);
        releaseDevice();
        // With no sync running, the device is still released but nobody is notified.
        if (current == null) {
            return;
        }
        if (errorInfo != null) {
            current.onSyncFailed(errorInfo);
        } else {
            current.onDataReceived(activityData, weightData);
        }
    }

    @Override
    public void onScanDevices(boolean success, Set<BandDevice> devices, boolean foundDevice) {
        if (listener == null) {
            return;
        }
        if (success) {
            for (BandDevice device : devices) {
                // A tracker sync has no MAC address, so every scanned device is a candidate; a
                // scale sync keeps only matching addresses, ignoring case.
                if (macAddress == null || macAddress.equalsIgnoreCase(device.getDevice().getAddress())) {
                    candidates.add(device);
                }
            }
        }
        // Strongest signal first.
        Collections.sort(candidates, new Comparator<BandDevice>() {
            @Override
            public int compare(BandDevice first, BandDevice second) {
                // Descending RSSI: comparing -50 with -70 gives -70 - (-50) = -20, so -50 is tried
                // first.
                return second.getRssi() - first.getRssi();
            }
        });
        // Runs even after a failed scan; with no candidates this ends the sync with code 105.
        connectNext();
    }

    @Override
    public void onConnectStatus(BandManager.BLUETOOH_STATUS status, boolean success, String address) {
        // Any disconnect while a sync runs ends it with code 106.
        if (listener != null && status == BandManager.BLUETOOH_STATUS.DISCONNECT) {
            finish(null, null, new ErrorInfo("106", "The device disconnected"));
        }
    }

    @Override
    public void onUserConnected(boolean success) {
        // Only trackers are asked for their id; a scale proceeds through onRandomNum instead.
        if (listener != null && bandType != BandManager.BAND_TYPE.JSCALE) {
            BandManager.getInstance().getDeviceId();
        }
    }

    @Override
    public void onDeviceId(boolean success, String reportedId) {
        if (listener == null) {
            return;
        }
        // A failed read counts the same as an id that does not match.
        if (success && reportedId.equalsIgnoreCase(deviceId)) {
            BandManager.getInstance().requestSteps(BandManager.getInstance().defaultMaxStep, 0L);
        } else {
            // The rejected device is released before the next candidate is connected.
            releaseDevice();
            connectNext();
        }
    }

    @Override
    public void onSteps(ArrayList<ActivityBandData> steps, boolean success) {
        if (listener == null) {
            return;
        }
        if (success && steps != null) {
            // Copied into new lists; a tracker sync returns an empty weight list.
            finish(new ArrayList<ActivityBandData>(steps), new ArrayList<UserWeightData>(), null);
        } else {
            // A failed read or null list ends the sync without trying the remaining candidates.
            finish(null, null, new ErrorInfo("106", "The steps could not be read from the device"));
        }
    }

    @Override
    public void onRandomNum(boolean success, String randomNum) {
        if (listener != null && success) {
            // The password and the scale's random number go back together as the verify code; a
            // failed read is ignored, which leaves the timeout to end the sync.
            BandManager.getInstance().setVerifyCode(password, randomNum);
        }
    }

    @Override
    public void onUserProfileSet(boolean success) {
        // The first acknowledgement is the verify code's; once verified, the scale's clock is set.
        if (listener != null && success && !verified) {
            verified = true;
            // Seconds since 2010-01-01 00:00 in the phone's time zone, so a moment exactly one day
            // later gives 86400.
            Calendar epoch = Calendar.getInstance();
            epoch.set(2010, Calendar.JANUARY, 1, 0, 0, 0);
            epoch.set(Calendar.MILLISECOND, 0);
            BandManager.getInstance().setTimeOffset((int) ((System.currentTimeMillis() - epoch.getTimeInMillis()) / 1000L));
        }
    }

    @Override
    public void onBodyMass(boolean success, UserWeightData weight) {
        // A failed weighing is ignored, so the sync keeps waiting for another weighing or for the
        // timeout.
        if (listener != null && success) {
            List<UserWeightData> weights = new ArrayList<UserWeightData>();
            weights.add(weight);
            // Only the first successful weighing is returned, as a one-item list beside an empty
            // activity list.
            finish(new ArrayList<ActivityBandData>(), weights, null);
        }
    }
}
