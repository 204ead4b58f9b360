// Stand-in for Google Play services' GoogleApiAvailability: Play services counts as available
// when its package (com.google.android.gms) is installed on the device.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;

public class GoogleApiAvailability {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // Only installation is checked; Play services also reports an outdated, disabled or
            // invalid install with its own codes.
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /**
     * Succeeds when Play services is installed; the stand-in cannot install it, so it fails otherwise.
     */
    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        int code = isGooglePlayServicesAvailable(activity);
        return new Task<>(null, code == ConnectionResult.SUCCESS ? null
                : new IllegalStateException(new ConnectionResult(code).toString()));
    }
}
