// Stands in for the Mapbox Android map SDK 5.x MarkerOptions, which can't be had.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public Marker getMarker() {
        return new Marker(position);
    }
}
