package com.vellebex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vellebex.watch.base.App;

/**
 * Runtime permission checks, and a request that needs no activity from the caller:
 * {@code PermissionUtil.permission(...).callback(...).request()} asks through the transparent
 * {@link PermissionActivity} and reports to the callback.
 */
public class PermissionUtil {

    /** The request being asked by PermissionActivity; one at a time. */
    private static PermissionUtil sPending;

    private final String[] mPermissions;
    private SimpleCallback mCallback;

    private PermissionUtil(String[] permissions) {
        this.mPermissions = permissions;
    }

    public static boolean isGranted(String... permissions) {
        return isGranted(App.getInstance(), permissions);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static PermissionUtil permission(String... permissions) {
        return new PermissionUtil(permissions);
    }

    public PermissionUtil callback(SimpleCallback callback) {
        this.mCallback = callback;
        return this;
    }

    /**
     * Reports at once when all are held, otherwise asks the user.
     */
    public void request() {
        if (isGranted(mPermissions)) {
            report();
            return;
        }
        sPending = this;
        Context app = App.getInstance();
        app.startActivity(new Intent(app, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void report() {
        if (mCallback == null) {
            return;
        }
        if (isGranted(mPermissions)) {
            mCallback.onGranted();
        } else {
            mCallback.onDenied();
        }
    }

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Transparent activity that shows the system permission dialog for the pending request and
     * closes when it is answered. Registered in the manifest.
     */
    public static class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (sPending == null) {
                finish();
                return;
            }
            ActivityCompat.requestPermissions(this, sPending.mPermissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            PermissionUtil request = sPending;
            sPending = null;
            finish();
            if (request != null) {
                request.report();
            }
        }
    }
}
