// Stands in for play-services-places' GeoDataClient, which can't be had: predictions and places come
// from the platform Geocoder for the text given, off the main thread; a place id is the address text
// of a prediction. Success listeners run on the main thread (play-services-tasks).
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GeoDataClient {

    private static final int MAX_PREDICTIONS = 5;

    private final Geocoder geocoder;

    GeoDataClient(Context context) {
        geocoder = new Geocoder(context);
    }

    /** The addresses matching the query, looked for inside the bounds when given. */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<AutocompletePredictionBufferResponse>() {
            @Override
            public AutocompletePredictionBufferResponse call() throws IOException {
                List<Address> addresses = bounds == null ? geocoder.getFromLocationName(query, MAX_PREDICTIONS)
                        : geocoder.getFromLocationName(query, MAX_PREDICTIONS, bounds.southwest.latitude,
                        bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
                List<AutocompletePrediction> predictions = new ArrayList<>();
                if (addresses != null) {
                    for (Address address : addresses) {
                        predictions.add(new AutocompletePrediction(address));
                    }
                }
                return new AutocompletePredictionBufferResponse(predictions);
            }
        });
    }

    /** Fails, as for an unknown id, when the Geocoder finds no address for an id. */
    public Task<PlaceBufferResponse> getPlaceById(final String... placeIds) {
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<PlaceBufferResponse>() {
            @Override
            public PlaceBufferResponse call() throws IOException {
                List<Place> places = new ArrayList<>();
                for (String placeId : placeIds) {
                    List<Address> addresses = geocoder.getFromLocationName(placeId, 1);
                    if (addresses == null || addresses.isEmpty()) {
                        throw new IOException("No place for " + placeId);
                    }
                    places.add(new Place(addresses.get(0)));
                }
                return new PlaceBufferResponse(places);
            }
        });
    }
}
