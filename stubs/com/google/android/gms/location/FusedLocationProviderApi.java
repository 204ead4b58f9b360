// Stand-in for Google Play services' fused location API: hands the request on to Android's own
// LocationManager (network first at low power, else GPS first) and relays its fixes.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> mRelays = new HashMap<>();

    /**
     * Returns nothing here; Play services returns a PendingResult holding the request's Status.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        LocationManager manager = locationManager(client);
        removeLocationUpdates(client, listener);
        String provider = pickProvider(manager, request.getPriority());
        android.location.LocationListener relay = listener::onLocationChanged;
        mRelays.put(listener, relay);
        // Fixes always arrive on the main looper here; Play services calls the listener on the
        // requesting thread's looper.
        manager.requestLocationUpdates(provider, request.getInterval(), 0f, relay, Looper.getMainLooper());
        // Like the fused provider, the last known fix is handed over straight away.
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mRelays.get(listener) == relay) listener.onLocationChanged(last);
            });
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener relay = mRelays.remove(listener);
        if (relay != null) locationManager(client).removeUpdates(relay);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static String pickProvider(LocationManager manager, int priority) {
        boolean lowPower = priority == LocationRequest.PRIORITY_LOW_POWER;
        String first = lowPower ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        String second = lowPower ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (manager.isProviderEnabled(first)) return first;
        if (manager.isProviderEnabled(second)) return second;
        return LocationManager.PASSIVE_PROVIDER;
    }
}
