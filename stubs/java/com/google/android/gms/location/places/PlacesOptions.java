// Stands in for play-services-places' PlacesOptions, which can't be had; no option is used.
package com.google.android.gms.location.places;

public final class PlacesOptions {

    private PlacesOptions() {
    }
}
