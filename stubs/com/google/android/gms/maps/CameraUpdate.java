// Stand-in for Google Maps' CameraUpdate: a new camera position, or a box to fit in the view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Tile edge in pixels: at zoom z the whole world is 256 * 2^z pixels wide. */
    private static final double TILE_SIZE = 256;

    private final CameraPosition mPosition;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        mPosition = position;
        mBounds = bounds;
        mPadding = padding;
    }

    /**
     * The camera after this update, on a map view of the given size in pixels. A box is centred and
     * zoomed to fit inside the padding; before the view has a size the zoom is kept.
     */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (mPosition != null) return mPosition;
        float zoom = current.zoom;
        int w = width - 2 * mPadding, h = height - 2 * mPadding;
        // Here a view with no size yet keeps the zoom; Google Maps throws IllegalStateException
        // for this bounds update before its map view has a size.
        if (w > 0 && h > 0) {
            double lngFraction = (mBounds.northeast.longitude - mBounds.southwest.longitude) / 360;
            double latFraction = (mercator(mBounds.northeast.latitude) - mercator(mBounds.southwest.latitude)) / (2 * Math.PI);
            double fit = Math.min(zoomToFit(w, lngFraction), zoomToFit(h, latFraction));
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fit));
        }
        return new CameraPosition(mBounds.getCenter(), zoom);
    }

    private static double zoomToFit(int pixels, double worldFraction) {
        return worldFraction <= 0 ? MAX_ZOOM : Math.log(pixels / (TILE_SIZE * worldFraction)) / Math.log(2);
    }

    private static double mercator(double latitude) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }
}
