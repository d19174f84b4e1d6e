// Stands in for the Mapbox Android map SDK 5.x Marker, which can't be had. Equality is identity, so a
// marker stays the same map key when it moves.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class Marker {

    private LatLng position;
    private Icon icon;
    private MapboxMap mapboxMap;

    Marker(LatLng position) {
        this.position = position;
    }

    public void setMapboxMap(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        update();
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        update();
    }

    /** No snippet is ever set on these markers. */
    public String getSnippet() {
        return null;
    }

    /** No info window is shown: a marker without title or snippet has none. */
    public void hideInfoWindow() {
    }

    private void update() {
        if (mapboxMap != null) {
            mapboxMap.updateMarker(this);
        }
    }
}
