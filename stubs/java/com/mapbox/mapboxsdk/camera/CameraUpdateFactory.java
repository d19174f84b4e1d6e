// Stands in for the Mapbox Android map SDK 5.x CameraUpdateFactory, which can't be had.
package com.mapbox.mapboxsdk.camera;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.UiSettings;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                return cameraPosition;
            }
        };
    }

    /** Centres the bounds and zooms so that they fill the map view less padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                Projection projection = mapboxMap.getProjection();
                UiSettings uiSettings = mapboxMap.getUiSettings();
                PointF ne = projection.toScreenLocation(new LatLng(bounds.getLatNorth(), bounds.getLonEast()));
                PointF sw = projection.toScreenLocation(new LatLng(bounds.getLatSouth(), bounds.getLonWest()));
                double scale = Math.min(Math.max(1, uiSettings.getWidth() - 2 * padding) / Math.abs(ne.x - sw.x),
                        Math.max(1, uiSettings.getHeight() - 2 * padding) / Math.abs(sw.y - ne.y));
                LatLng center = projection.fromScreenLocation(new PointF((ne.x + sw.x) / 2, (ne.y + sw.y) / 2));
                double zoom = mapboxMap.getCameraPosition().zoom + Math.log(scale) / Math.log(2);
                return new CameraPosition(center, Math.max(0, zoom), -1, -1);
            }
        };
    }
}
