// Stands in for the Mapbox Android map SDK 5.x CameraUpdate, which can't be had: the camera position an
// update leads to on a given map.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {

    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
