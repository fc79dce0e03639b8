/*
 * Checks Android runtime permissions and asks for them on behalf of one Activity, which is held in
 * a static field. Each request method returns true when the permission is already held or the
 * device is below API 23 (M). Otherwise it returns false and either asks the system for the
 * permission or shows a dialog that leads to the app settings screen. Which of the two happens
 * depends on a per-permission call counter stored through SettingsStore. Results come back to the
 * Activity through its own permission-result or activity-result handler, under a request code that
 * also picks the dialog text. An instance must be created before any request, because every dialog
 * and request reads the static activity.
 */
package app.lottery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import storage.SettingsStore;

public class PermissionHelper {

    /**
     * Cached helper returned by getInstance; it is rebuilt whenever a different Activity object is
     * passed.
     */
    private static PermissionHelper instance;
    /**
     * Static, so all instances and the static dialog handlers share it. Each constructor call
     * overwrites it, so the most recently built helper decides where prompts, dialogs and settings
     * launches go.
     */
    private static Activity activity;

    public PermissionHelper(Activity activ) {
        activity = activ;
    }

    /**
     * Activities are compared by reference. A new Activity object, for example after a screen is
     * recreated, yields a new helper and repoints the static activity field.
     */
    public static PermissionHelper getInstance(Activity activ) {
        if (instance == null || activ != activity) {
            instance = new PermissionHelper(activ);
        }
        return instance;
    }

    /**
     * Static variant for callers that only have a Context; like hasPermission, it logs each check
     * under the "PermissionSupport" tag.
     */
    public static Boolean isPermissionGranted(Context context, String permission) {
        Boolean permissionGranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        Log.d("PermissionSupport", "hasPermissionGranted: " + permission + ": " + permissionGranted);
        return permissionGranted;
    }

    /**
     * Checks against the stored Activity, so a helper must have been constructed before this is
     * called.
     */
    public Boolean hasPermission(String permission) {
        Boolean permissionGranted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        Log.d("PermissionSupport", "hasPermissionGranted: " + permission + ": " + permissionGranted);
        return permissionGranted;
    }

    // Request codes: 0 contacts, 1 SMS, 2 storage, 3 phone state
    public void showPermissionRationale(final int permissionType, final boolean finishIfDeny) {
        // Any code outside 0 to 3 falls to the generic text that names no permission.
        String maQuyenRequire = "";
        if (permissionType == 3) {
            maQuyenRequire = "Vui lòng cấp quyền  ĐIỆN THOẠI để thực hiện chức năng này";
        } else if (permissionType == 2) {
            maQuyenRequire = "Vui lòng cấp quyền BỘ NHỚ để thực hiện chức năng này";
        } else if (permissionType == 1) {
            maQuyenRequire = "Vui lòng cấp quyền TIN NHẮN để thực hiện chức năng này";
        } else if (permissionType == 0) {
            maQuyenRequire = "Vui lòng cấp quyền DANH BẠ để thực hiện chức năng này";
        } else {
            maQuyenRequire = "Vui lòng cấp quyền để thực hiện chức năng này";
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(maQuyenRequire);
        alertDialog.setTitle("Cấp quyền ứng dụng");
        // The positive button carries the refuse label and runs onDenyPermission. The negative
        // button carries the allow label and opens the settings screen, so moving a listener
        // changes what that label does.
        alertDialog.setPositiveButton("Từ Chối", (dialog, i) -> {
            onDenyPermission(finishIfDeny, permissionType, dialog, i);
        });
        alertDialog.setNegativeButton("Cho Phép", (dialog, i) -> {
            openAppSettings( permissionType, dialog, i);
        }).show();
    }

    /**
     * Closes the dialog. When finishIfDeny is set on API 23 or later, it calls the Activity's
     * onRequestPermissionsResult directly with the request code and empty permission and result
     * arrays. The Activity's handler then runs as if nothing was granted. Only
     * requestPhoneStatePermission passes true.
     */
    private static void onDenyPermission(boolean finishIfDeny, int permissionType, DialogInterface dialog, int i) {
        dialog.cancel();
        if (finishIfDeny) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.onRequestPermissionsResult(permissionType, new String[]{}, new int[]{});
            }
        }
    }

    /**
     * The settings screen is opened for a fixed package name rather than the running context's
     * package. It is started for a result under the permission's request code, so the Activity can
     * recheck when the user returns.
     */
    private static void openAppSettings( final int permissionType, DialogInterface dialog, int i) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uriPackage = Uri.fromParts("package", "com.startup.lotovip", null);
        intent.setData(uriPackage);
        activity.startActivityForResult(intent, permissionType);
        dialog.cancel();
    }

    /**
     * A false return only means the request has started. The prompt or dialog runs asynchronously,
     * so the caller must wait for the Activity callback before using contacts.
     */
    public Boolean requestContactsPermission() {
        if (hasPermission(Manifest.permission.READ_CONTACTS)) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // From the third request on, explain and offer the app settings instead
        int soLanHoi = SettingsStore.getInt("READ_PERMISSIONS_CONTACTS", activity, 1);
        SettingsStore.putInt("READ_PERMISSIONS_CONTACTS", soLanHoi + 1, activity);
        if (soLanHoi > 2) {
            showPermissionRationale( 0, false);
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0);
        }
        return false;
    }

    /**
     * Follows the same flow as requestContactsPermission, for WRITE_EXTERNAL_STORAGE under request
     * code 2 with its own counter key.
     */
    public Boolean requestStoragePermission() {
        boolean quyenGhiFile = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (quyenGhiFile) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        int soLanHoi = SettingsStore.getInt("READ_PERMISSIONS_STORAGE", activity, 1);
        SettingsStore.putInt("READ_PERMISSIONS_STORAGE", soLanHoi + 1, activity);
        if (soLanHoi > 2) {
            showPermissionRationale(2, false);
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }

        return false;
    }

    /**
     * Returns true only when all three SMS permissions are held. One system prompt asks for all
     * three together under code 1, and a single counter key covers the group.
     */
    public Boolean requestSmsPermissions() {
        boolean permissionSms = hasPermission(Manifest.permission.READ_SMS) && hasPermission(Manifest.permission.SEND_SMS) && hasPermission(Manifest.permission.RECEIVE_SMS);
        if (permissionSms) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int soLanHoi = SettingsStore.getInt("READ_PERMISSIONS_READ_SMS", activity, 1);
        SettingsStore.putInt("READ_PERMISSIONS_READ_SMS", soLanHoi + 1, activity);
        if (soLanHoi > 2) {
            showPermissionRationale(1, false);
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS}, 1);
        }
        return false;
    }

    /**
     * Skips the counter and the rationale dialog, so every call with any SMS permission missing
     * goes straight to the system prompt.
     */
    public Boolean requestSmsPermissionsDirectly() {
        boolean permissionSms = hasPermission(Manifest.permission.READ_SMS) && hasPermission(Manifest.permission.SEND_SMS) && hasPermission(Manifest.permission.RECEIVE_SMS);
        if (permissionSms) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS}, 1);

        return false;
    }

    /**
     * This is the only request that passes finishIfDeny as true. Declining its rationale dialog
     * therefore hands the empty result to the Activity under code 3.
     */
    public Boolean requestPhoneStatePermission() {
        boolean permissionSms = hasPermission(Manifest.permission.READ_PHONE_STATE);
        if (permissionSms) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int soLanHoi = SettingsStore.getInt("READ_PERMISSIONS_READ_PHONE_STATE", activity, 1);
        SettingsStore.putInt("READ_PERMISSIONS_READ_PHONE_STATE", soLanHoi + 1, activity);
        if (soLanHoi > 2) {
            showPermissionRationale( 3, true);
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 3);
        }
        return false;
    }
}
