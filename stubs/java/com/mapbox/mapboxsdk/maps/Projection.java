// Stands in for the Mapbox Android map SDK 5.x Projection, which can't be had: Web Mercator with 512 dp
// tiles around the camera target (no bearing or tilt), as the SDK draws it.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    private final MapboxMap mapboxMap;

    Projection(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double size = worldSize(camera.zoom);
        return new PointF(
                (float) ((x(location.getLongitude()) - x(camera.target.getLongitude())) * size + mapboxMap.getUiSettings().getWidth() / 2),
                (float) ((y(location.getLatitude()) - y(camera.target.getLatitude())) * size + mapboxMap.getUiSettings().getHeight() / 2));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double size = worldSize(camera.zoom);
        double x = x(camera.target.getLongitude()) + (point.x - mapboxMap.getUiSettings().getWidth() / 2) / size;
        double y = y(camera.target.getLatitude()) + (point.y - mapboxMap.getUiSettings().getHeight() / 2) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private double worldSize(double zoom) {
        return 512 * mapboxMap.getDensity() * Math.pow(2, zoom);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
