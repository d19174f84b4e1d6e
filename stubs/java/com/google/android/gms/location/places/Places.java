// Stands in for play-services-places' Places entry point, which can't be had.
package com.google.android.gms.location.places;

import android.app.Activity;

public class Places {

    public static GeoDataClient getGeoDataClient(Activity activity, PlacesOptions options) {
        return new GeoDataClient(activity);
    }
}
