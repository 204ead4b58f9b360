// Stand-in for Google Play services' ConnectionResult: the outcome of reaching Play services.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int mStatusCode;

    public ConnectionResult(int statusCode) {
        mStatusCode = statusCode;
    }

    @Override
    public String toString() {
        // Unlike Play services, every other code prints SERVICE_MISSING.
        return "ConnectionResult{statusCode=" + (mStatusCode == SUCCESS ? "SUCCESS" : "SERVICE_MISSING") + "}";
    }
}
