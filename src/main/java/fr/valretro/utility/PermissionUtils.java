/*
 * Wraps permission checks and single-permission requests. The calling activity must handle the
 * result in onRequestPermissionsResult by matching REQUEST_CODE_PERMISSION, and can show a
 * rationale dialog before asking again.
 */
package fr.valretro.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import fr.valretro.model.entity.ErrorEntity;

/**
 * Runtime permissions. Results come back to onRequestPermissionsResult with request code 1337.
 */
public class PermissionUtils {

    public static final int REQUEST_CODE_PERMISSION = 1337;

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission) {
        // Asks for exactly one permission per call; several permissions need several calls, each
        // answered under the same code.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE_PERMISSION);
    }

    public static void showRationale(Activity activity, String message) {
        // The dialog title is a fixed literal, not a string resource, so it is not translated with
        // the rest of the app.
        DialogUtils.showDialogError(activity, new ErrorEntity("Attention", message));
    }
}
