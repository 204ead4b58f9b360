// Stand-in for Google Play services' FusedLocationProviderClient; the app only creates one.
package com.google.android.gms.location;

public class FusedLocationProviderClient {
    FusedLocationProviderClient() {
    }
}
