// Stand-in for Google Maps' MapView (Google Play services, a program on the phone): a plain view
// whose GoogleMap keeps what the app puts on it; it draws no map tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private GoogleMap mMap;

    public MapView(Context context) {
        super(context);
    }

    /**
     * Answers on the main looper with this view's map, the same map on every call.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mMap == null) mMap = new GoogleMap(this);
            callback.onMapReady(mMap);
        });
    }

    // The lifecycle calls the app forwards: the stand-in holds no tiles or threads to start or free.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
