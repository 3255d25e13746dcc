package com.raltalix.digivents.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raltalix.digivents.application.services.BeaconsManager;

/**
 * Checks a permission and asks for it when missing; the screen's onRequestPermissionsResult gets the answer
 * under the request code (camera 4, storage 8, beacon scan 2).
 */
public final class PermissionsUtils {
    public static final int REQUEST_CAMERA = 4;
    public static final int REQUEST_EXTERNAL_STORAGE = 8;
    public static final int REQUEST_BEACONS = 2;

    public static boolean checkForPermissionsCamera(Activity activity) {
        return check(activity, REQUEST_CAMERA, Manifest.permission.CAMERA);
    }

    public static boolean checkForPermissionsBeacons(Activity activity) {
        return check(activity, REQUEST_BEACONS, BeaconsManager.scanPermission());
    }

    /**
     * From Android 13 on, the app's own files need no storage permission.
     */
    public static boolean checkForPermissionsExternalStorage(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return true;
        return check(activity, REQUEST_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean check(Activity activity, int requestCode, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
