package com.dream.house.design.makeover.match.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The permissions the app asks for before the Unity player starts.
 */
public class PermissionUtil {

    public static final int REQUEST_CODE = 101;

    /**
     * Shared storage is written only below Android 10 (saveToAlbumV2), so only there is
     * WRITE_EXTERNAL_STORAGE asked for.
     */
    public static final String[] permissionList = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            ? new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
            : new String[]{Manifest.permission.READ_PHONE_STATE};

    /**
     * True when any permission in the list is not granted.
     */
    public static boolean isHaveDeniedPermissions(Activity activity) {
        for (String permission : permissionList) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the whole list; the result arrives in onRequestPermissionsResult with REQUEST_CODE.
     */
    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, permissionList, REQUEST_CODE);
    }
}
