// Stand-in for Google Maps' Circle: kept in its map's circle list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> mOwner;
    private final LatLng mCenter;
    private final double mRadius;

    public Circle(CircleOptions options, List<Circle> owner) {
        mOwner = owner;
        mCenter = options.getCenter();
        mRadius = options.getRadius();
    }

    public void remove() {
        mOwner.remove(this);
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }
}
