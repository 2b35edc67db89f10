/*
 * Gathers the permissions that are not yet held, optionally shows a rationale dialog, and asks the
 * system for them. It then turns the per-permission results that the activity forwards into
 * exactly one of four listener outcomes. The context is cast to Activity when asking, so it must
 * be an Activity. If it does not implement the listener, results are dropped, although requests
 * still go out.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evvario.ihp.R;

import java.util.ArrayList;

/**
 * Checks and asks for runtime permissions on behalf of an activity. The activity (the context
 * given) is the PermissionGrantListener that hears the outcome, and it hands its
 * onRequestPermissionsResult to onRequestPermissionsResult here.
 */
public class PermissionUtil {

    public interface PermissionGrantListener {
        void onPermissionGranted(int requestCode);

        void onPartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions);

        void onPermissionDenied(int requestCode);

        void onNeverAskAgain(int requestCode);
    }

    public Context context;
    public PermissionGrantListener listener;

    public PermissionUtil(Context context) {
        this.context = context;
        // Without this match, listener stays null and every outcome is ignored.
        if (context instanceof PermissionGrantListener) {
            listener = (PermissionGrantListener) context;
        }
    }

    /**
     * Reports at once when every permission is held. Otherwise asks for the missing ones, first
     * explaining why with the rationale message when the system says so.
     */
    public void checkPermission(ArrayList<String> permissions, String rationaleMessage, final int requestCode) {
        final ArrayList<String> missing = new ArrayList<>();
        // explain becomes true as soon as any missing permission needs a rationale, and the |=
        // keeps it true.
        boolean explain = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                explain |= ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onPermissionGranted(requestCode);
            }
        } else if (explain) {
            // OK on the dialog sends the request. Cancel closes the dialog and no listener method
            // is called.
            showRationaleMessage(context, rationaleMessage, (dialog, which) -> request(missing, requestCode));
        } else {
            request(missing, requestCode);
        }
    }

    private void request(ArrayList<String> permissions, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, permissions.toArray(new String[0]), requestCode);
    }

    /**
     * Must be called from the activity's own onRequestPermissionsResult with the same arrays, or
     * no outcome is reported.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty result arrays give no callback.
        if (listener == null || permissions.length == 0) {
            return;
        }
        ArrayList<String> granted = new ArrayList<>();
        boolean neverAskAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[i])) {
                neverAskAgain = true;
            }
        }
        // The first matching case wins. For example, if two permissions were asked and one was
        // granted, the outcome is partial even when the other was set to never ask again.
        if (granted.size() == permissions.length) {
            listener.onPermissionGranted(requestCode);
        } else if (!granted.isEmpty()) {
            listener.onPartialPermissionGranted(requestCode, granted);
        } else if (neverAskAgain) {
            listener.onNeverAskAgain(requestCode);
        } else {
            listener.onPermissionDenied(requestCode);
        }
    }

    public static void showRationaleMessage(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Opens the system settings page of this app, where its permissions can be changed.
     */
    public static void openAppSettingScreen(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets the settings screen start even when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
