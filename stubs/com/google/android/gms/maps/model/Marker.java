// Stand-in for Google Maps' Marker: kept in its map's marker list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mOwner;
    private LatLng mPosition;
    private String mSnippet;
    private BitmapDescriptor mIcon;
    private float mZIndex;

    public Marker(MarkerOptions options, List<Marker> owner) {
        mOwner = owner;
        mPosition = options.getPosition();
        mSnippet = options.getSnippet();
        mIcon = options.getIcon();
    }

    public void remove() {
        mOwner.remove(this);
    }

    /**
     * The stand-in draws no info window.
     */
    public void showInfoWindow() {
    }

    /**
     * An empty body, unlike Google Maps, which hides the marker's open info window.
     */
    public void hideInfoWindow() {
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public float getZIndex() {
        return mZIndex;
    }
}
