// Stands in for the Mapbox Android map SDK 5.x OnMapReadyCallback, which can't be had.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {

    void onMapReady(MapboxMap mapboxMap);
}
