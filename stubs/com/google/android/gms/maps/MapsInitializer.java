// Stand-in for Google Maps' MapsInitializer; the stand-in map has nothing to load first.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /**
     * Returns 0, the success code.
     */
    public static int initialize(Context context) {
        // Always 0, unlike Google Maps, which can return an error code.
        return 0;
    }
}
