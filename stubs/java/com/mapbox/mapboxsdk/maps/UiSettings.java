// Stands in for the Mapbox Android map SDK 5.x UiSettings, which can't be had. The stand-in map has no
// gestures but taps and draws no attribution, so the switches below change nothing.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    private final MapView mapView;

    UiSettings(MapView mapView) {
        this.mapView = mapView;
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setAttributionMargins(int left, int top, int right, int bottom) {
    }

    public float getWidth() {
        return mapView.getWidth();
    }

    public float getHeight() {
        return mapView.getHeight();
    }
}
