package mappen.android.juxtalab.com.mappen.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapUtil {

    private static final double EARTH_RADIUS_METERS = 6371000;

    /**
     * The square around the centre whose sides are radiusInMeters from it.
     */
    public static LatLngBounds toBounds(Location center, double radiusInMeters) {
        double latOffset = Math.toDegrees(radiusInMeters / EARTH_RADIUS_METERS);
        double lonOffset = Math.toDegrees(radiusInMeters / (EARTH_RADIUS_METERS * Math.cos(Math.toRadians(center.getLatitude()))));
        return new LatLngBounds(new LatLng(center.getLatitude() - latOffset, center.getLongitude() - lonOffset),
                new LatLng(center.getLatitude() + latOffset, center.getLongitude() + lonOffset));
    }

    /**
     * Haversine distance in meters between two points, with the height difference el1 - el2
     * (meters) added.
     */
    public static double distance(double lat1, double lat2, double lon1, double lon2, double el1, double el2) {
        double latDistance = Math.toRadians(lat2 - lat1);
        double lonDistance = Math.toRadians(lon2 - lon1);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double distance = EARTH_RADIUS_METERS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double height = el1 - el2;
        return Math.sqrt(distance * distance + height * height);
    }
}
