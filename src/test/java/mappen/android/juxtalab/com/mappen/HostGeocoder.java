package mappen.android.juxtalab.com.mappen;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder, as the host supplies it: a few known places, found by name or address
 * text (inside the bounds when given), and the nearest of them for a position. Named in
 * robolectric.properties, so the tests and the start command's app find the same places.
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    /** Where a freshly signed-up user is until a fix arrives (DataManager's default). */
    public static final Address MAPLE_AVE = place("12 Maple Ave", "12", "Maple Ave", "Lebanon", "KS", 39.8097343, -98.5556199);
    public static final Address MAPLE_SCHOOL = place("Maple High School", "1", "School Rd", "Lebanon", "KS", 39.81, -98.55);
    public static final Address MAPLE_FARM = place("Maple Farm", "9", "Route 9", "Denver", "CO", 39.74, -104.99);
    public static final Address ELM_STREET = place("12 Elm Street", "12", "Elm Street", "Springfield", "NE", 41.25, -95.9);
    public static final Address BLUE_BOTTLE = place("Blue Bottle Coffee", "66", "Mint St", "San Francisco", "CA", 37.7825, -122.4070);
    public static final Address DOLORES = place("Dolores Park", "19", "Dolores St", "San Francisco", "CA", 37.7596, -122.4269);
    public static final Address FERRY = place("Ferry Building", "1", "Embarcadero", "San Francisco", "CA", 37.7955, -122.3937);

    /** The thread of the latest lookup by position. */
    static volatile Thread sLastLookupThread;

    private static final List<Address> PLACES = Arrays.asList(MAPLE_AVE, MAPLE_SCHOOL, MAPLE_FARM, ELM_STREET,
            BLUE_BOTTLE, DOLORES, FERRY);

    private static Address place(String name, String number, String street, String city, String state,
                                 double lat, double lon) {
        Address a = new Address(Locale.US);
        a.setFeatureName(name);
        a.setSubThoroughfare(number);
        a.setThoroughfare(street);
        a.setLocality(city);
        a.setAdminArea(state);
        a.setCountryCode("US");
        a.setAddressLine(0, number + " " + street);
        a.setAddressLine(1, city + ", " + state);
        a.setLatitude(lat);
        a.setLongitude(lon);
        return a;
    }

    private static String text(Address a) {
        return (a.getAddressLine(0) + ", " + a.getAddressLine(1)).toLowerCase(Locale.US);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /** Places whose name or address holds the text, or whose address the text holds (a place id). */
    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        return getFromLocationName(name, max, -90, -180, 90, 180);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max, double south, double west, double north,
                                                double east) {
        List<Address> found = new ArrayList<>();
        String q = name.trim().toLowerCase(Locale.US);
        for (Address a : PLACES) {
            boolean named = (a.getFeatureName().toLowerCase(Locale.US) + ", " + text(a)).contains(q) || q.contains(text(a));
            boolean inside = a.getLatitude() >= south && a.getLatitude() <= north
                    && a.getLongitude() >= west && a.getLongitude() <= east;
            if (found.size() < max && !q.isEmpty() && named && inside) {
                found.add(a);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
        sLastLookupThread = Thread.currentThread();
        Address nearest = null;
        float best = Float.MAX_VALUE;
        for (Address a : PLACES) {
            float[] d = new float[1];
            Location.distanceBetween(lat, lon, a.getLatitude(), a.getLongitude(), d);
            if (d[0] < best) {
                best = d[0];
                nearest = a;
            }
        }
        List<Address> found = new ArrayList<>();
        found.add(nearest);
        return found;
    }
}
