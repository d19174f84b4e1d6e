/*
 * Stands in for Google's Distance Matrix web service
 * (https://maps.googleapis.com/maps/api/distancematrix/json), which NetworkManagerImpl.etaWalking
 * and etaDriving ask for the way from the phone to a plan: one origin and one destination, each
 * "lat,lon"; mode=walking walks, no mode drives. The distance is the great-circle distance between
 * the two points and the time that distance at a walking or a driving speed; the texts are imperial
 * (units=imperial), as EventDetailFragment.getETA reads them.
 */
package mappen.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class DistanceMatrix {

    /** Metres per second: 5 km/h on foot, 50 km/h by car. */
    private static final double WALKING = 5 / 3.6;
    private static final double DRIVING = 50 / 3.6;
    private static final double METRES_PER_MILE = 1609.344;

    private DistanceMatrix() {
    }

    /** The answer to the query string of a request. */
    static JsonObject answer(String query) {
        Map<String, String> q = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String[] from = q.get("origins").split(",");
        String[] to = q.get("destinations").split(",");
        double metres = metres(Double.parseDouble(from[0]), Double.parseDouble(from[1]),
                Double.parseDouble(to[0]), Double.parseDouble(to[1]));
        long seconds = Math.round(metres / ("walking".equals(q.get("mode")) ? WALKING : DRIVING));
        double miles = metres / METRES_PER_MILE;
        JsonObject element = new JsonObject();
        element.add("distance", value(miles < 0.1 ? Math.round(miles * 5280) + " ft"
                : String.format(Locale.US, "%,.1f mi", miles), Math.round(metres)));
        element.add("duration", value(duration(seconds), seconds));
        JsonArray elements = new JsonArray();
        elements.add(element);
        JsonObject row = new JsonObject();
        row.add("elements", elements);
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject out = new JsonObject();
        out.add("rows", rows);
        return out;
    }

    /** Great-circle distance in metres (haversine, mean earth radius). */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    /** As the service words it: "1 min", "12 mins", "1 hour 5 mins", "3 hours". */
    private static String duration(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        if (minutes < 60) {
            return count(minutes, "min");
        }
        return count(minutes / 60, "hour") + (minutes % 60 == 0 ? "" : " " + count(minutes % 60, "min"));
    }

    private static String count(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s");
    }

    private static JsonObject value(String text, long value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }
}
