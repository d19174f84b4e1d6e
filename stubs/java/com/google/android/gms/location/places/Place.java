// Stands in for play-services-places' Place, which can't be had: one Geocoder address.
package com.google.android.gms.location.places;

import android.location.Address;

public class Place {

    private final String name;
    private final String address;

    Place(Address found) {
        address = fullText(found);
        name = found.getFeatureName() != null ? found.getFeatureName() : address;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    /** The address lines joined by ", ". */
    static String fullText(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
        }
        return text.toString();
    }
}
