// Stands in for play-services-places' PlaceBufferResponse, which can't be had.
package com.google.android.gms.location.places;

import java.util.List;

public class PlaceBufferResponse {

    private final List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = places;
    }

    public Place get(int position) {
        return places.get(position);
    }

    /** Nothing is held outside the Java heap. */
    public void release() {
    }
}
