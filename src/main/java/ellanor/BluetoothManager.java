/*
 * Gets the device's default Bluetooth adapter, asks the user through the system enable request to
 * switch it on if it is off, and reports readiness to the observer along with a caller-supplied
 * payload. initializeBluetooth starts the flow and keeps the payload in mPayload. When the enable
 * request returns, the host activity must pass its result code to handleActivityResult. A cancel
 * shows a blocking dialog whose OK retries with the same payload and whose Cancel finishes the
 * activity.
 */
package ellanor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.evvario.ihp.R;

public class BluetoothManager {

    /**
     * handleActivityResult takes only the result code, so filtering results by this request code
     * is left to the caller.
     */
    public static final int REQUEST_ENABLE_BT = 201;
    public IBluetoothManagerObserver mBluetoothManagerObserver;
    public BluetoothAdapter mBluetoothAdapter;
    public Activity mActivity;
    public boolean mIsBluetoothReady;
    /**
     * Holds the payload across the round trip through the system enable request and any retry, so
     * it still reaches onBluetoothReady.
     */
    public Object mPayload;

    public BluetoothManager(Activity activity, IBluetoothManagerObserver observer) {
        mActivity = activity;
        mBluetoothManagerObserver = observer;
    }

    /**
     * Any result other than RESULT_CANCELED, including RESULT_OK, re-runs initializeBluetooth with
     * the stored payload, which checks the adapter state again.
     */
    public void handleActivityResult(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                showBluetoothMustBeSwitchedOnError();
                break;
            case Activity.RESULT_OK:
            default:
                initializeBluetooth(mPayload);
        }
    }

    public void initializeBluetooth() {
        initializeBluetooth(null);
    }

    public void initializeBluetooth(Object payload) {
        // The adapter is fetched again on every call; null means the device has no Bluetooth, and
        // the host activity is closed.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mPayload = payload;
        if (mBluetoothAdapter == null) {
            mActivity.finish();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                mActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                // Within this class the flag is only ever set to true.
                mIsBluetoothReady = true;
                mBluetoothManagerObserver.onBluetoothReady(mPayload);
            }
        }
    }

    public boolean isBluetoothReady() {
        return mIsBluetoothReady;
    }

    public void showBluetoothMustBeSwitchedOnError() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // setCancelable(false) leaves the user only two choices: retry or close the activity.
        builder.setMessage(mActivity.getString(R.string.not_switched_on)).setCancelable(false)
                .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // The retry passes on the stored payload.
                        BluetoothManager.this.initializeBluetooth(mPayload);
                    }
                }).setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                mActivity.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

}
