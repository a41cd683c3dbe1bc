/*
 * Requests, in one dialog, the runtime permissions from a fixed list that the app does not hold
 * yet. The result goes to the activity's permission callback with REQUEST_CODE.
 */
package com.jalderio.mgame.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks at start for the runtime permissions the game uses (phone state, camera, notifications) that are
 * not granted yet.
 */
public class PermissionsUtil {

    /**
     * Match this code in onRequestPermissionsResult to recognise this request.
     */
    public static final int REQUEST_CODE = 1001;

    public static void FCheckPermission(Activity activity) {
        List<String> wanted = new ArrayList<>();
        wanted.add(Manifest.permission.READ_PHONE_STATE);
        wanted.add(Manifest.permission.CAMERA);
        // The notification permission is a runtime permission only from API level 33, so it is
        // asked for only there.
        if (Build.VERSION.SDK_INT >= 33) {
            wanted.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already granted, no request and no dialog happen.
        if (!missing.isEmpty()) {
            Logger.d("request permissions " + missing);
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
