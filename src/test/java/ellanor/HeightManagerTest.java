/*
 * Tests the height dialog of HeightManager: the accepted height range, what cancelling does with
 * and without a stored height, reopening the dialog, and the metric-to-feet conversion. A final
 * test covers BluetoothManager recovering after Bluetooth is switched on from its error dialog.
 * The field saved counts calls to the callback given to each HeightManager, so a zero means
 * nothing was saved.
 */
package ellanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.evvario.ihp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import application.AppTestCase;

public class HeightManagerTest extends AppTestCase {

    /**
     * A one-element array lets the lambda increment the count. JUnit creates a new test instance
     * for each test, so the count starts at zero every time.
     */
    private final int[] saved = new int[1];

    private HeightManager open(FragmentActivity activity) {
        HeightManager manager = new HeightManager(activity, () -> saved[0]++);
        manager.initializeHeight();
        return manager;
    }

    @Test
    public void onlyHeightsFrom91cmTo3mAreSaved() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HeightManager manager = open(activity);
        // 3.01 m is just above the 3 m limit, so it must be refused with a toast and the dialog
        // shown again.
        manager.heightMeters = 3.01f;
        manager.getDialog().findViewById(R.id.tvDone).performClick();
        waitFor("the dialog again", () -> manager.mIsDialogShown);
        assertEquals(activity.getString(R.string.invalid_height), ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved[0]);
        assertEquals(0f, AppSettings.getHeight(activity), 0);

        // 0.91 m is the lower bound, and it is accepted.
        manager.heightMeters = 0.91f;
        manager.getDialog().findViewById(R.id.tvDone).performClick();
        waitFor("the height saved", () -> saved[0] == 1);
        assertEquals(0.91f, AppSettings.getHeight(activity), 0.001);
    }

    @Test
    public void cancellingWithoutAHeightLeavesTheScreenButNotWithOne() {
        FragmentActivity first = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With no stored height, cancel leaves the screen.
        open(first).getDialog().findViewById(R.id.tvCancel).performClick();
        waitFor("the screen left", first::isFinishing);

        // The height is stored through the first activity's context. The second activity then
        // starts with a height already set, and its cancel keeps it open.
        AppSettings.setHeight(first, 1.7f);
        FragmentActivity second = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        open(second).getDialog().findViewById(R.id.tvCancel).performClick();
        waitFor("idle", () -> true);
        assertFalse(second.isFinishing());
        // A cancel never calls the save callback.
        assertTrue(saved[0] == 0);
    }

    @Test
    public void theDialogOpensAgainAfterCancelAndAfterAnInvalidHeight() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppSettings.setHeight(activity, 1.7f);
        HeightManager manager = open(activity);
        manager.getDialog().findViewById(R.id.tvCancel).performClick();
        // After a cancel the dialog is hidden, and initializeHeight shows it again.
        assertFalse(manager.getDialog().isShowing());
        manager.initializeHeight();
        assertTrue(manager.getDialog().isShowing());

        manager.heightMeters = 3.01f;
        manager.getDialog().findViewById(R.id.tvDone).performClick();
        waitFor("the dialog again", () -> manager.getDialog().isShowing());
        assertEquals(0, saved[0]);
    }

    @Test
    public void aStoredHeightOf182cmShowsAsSixFeetAndIsSavedSo() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppSettings.setHeight(activity, 1.82f);
        HeightManager manager = open(activity);
        // 1.82 m is 71.65 in, which rounds to 72 in, or 6 ft 0 in. Saving 72 in back gives 72 ×
        // 0.0254 = 1.8288 m, stored as 1.83.
        manager.getDialog().findViewById(R.id.tvFtInch).performClick();
        assertEquals("6 ft 0 in", manager.tvYourHeight.getText().toString());
        manager.getDialog().findViewById(R.id.tvDone).performClick();
        waitFor("the height saved", () -> saved[0] == 1);
        assertEquals(1.83f, AppSettings.getHeight(activity), 0.001);
    }

    @Test
    public void bluetoothSwitchedOnFromTheErrorDialogGetsThePayload() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts disabled, so initializeBluetooth has to ask for it to be switched on.
        shadowOf(adapter).setEnabled(false);
        Object[] ready = new Object[1];
        BluetoothManager manager = new BluetoothManager(activity, payload -> ready[0] = payload);
        manager.initializeBluetooth("band");
        // A cancelled enable request leads to the error dialog.
        manager.handleActivityResult(Activity.RESULT_CANCELED);
        // Bluetooth is switched on before the dialog's positive button is clicked, so the retry
        // finds it on. The payload "band" given to initializeBluetooth then reaches the callback.
        shadowOf(adapter).setEnabled(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("Bluetooth ready", manager::isBluetoothReady);
        assertEquals("band", ready[0]);
    }
}
