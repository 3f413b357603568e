package com.common.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permissions for one activity: checkPermissions remembers the set, requestPermissions
 * asks for the missing ones, and the activity hands the answer to onRequestPermissionsResult.
 */
public class PermissionHelper {

    /**
     * Answers for a request code. Subclasses override what they need.
     */
    public static class PermissionCallback {

        /** Every permission was granted. */
        public void onGranted(int requestCode) {
        }

        /** A permission was refused and the system will not ask again. */
        public void onDenied(int requestCode) {
        }

        /** A permission was refused and the user should be told why before asking again. */
        public void onRationaleNeeded(int requestCode) {
        }
    }

    private PermissionCallback callback;
    private Activity activity;
    private String[] permissions = new String[0];

    public PermissionHelper(PermissionCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * Remembers the permissions and says whether all of them are granted.
     */
    public boolean checkPermissions(String[] permissions) {
        this.permissions = permissions;
        return missingPermissions().length == 0;
    }

    public void requestPermissions(int requestCode) {
        String[] missing = missingPermissions();
        if (missing.length == 0) {
            callback.onGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean rationale = false;
        boolean denied = grantResults.length == 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    rationale = true;
                }
            }
        }
        if (!denied) {
            callback.onGranted(requestCode);
        } else if (rationale) {
            callback.onRationaleNeeded(requestCode);
        } else {
            callback.onDenied(requestCode);
        }
    }

    private String[] missingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }
}
