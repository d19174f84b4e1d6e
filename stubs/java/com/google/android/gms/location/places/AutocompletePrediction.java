// Stands in for play-services-places' AutocompletePrediction, which can't be had: one Geocoder address.
// Primary text is the feature name, secondary text the rest of the address, and the place id the full
// address text.
package com.google.android.gms.location.places;

import android.location.Address;
import android.text.style.CharacterStyle;

import java.util.Collections;
import java.util.List;

public class AutocompletePrediction {

    private final String primaryText;
    private final String fullText;

    AutocompletePrediction(Address address) {
        fullText = Place.fullText(address);
        primaryText = address.getFeatureName() != null ? address.getFeatureName() : fullText;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return primaryText;
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return fullText.startsWith(primaryText + ", ") ? fullText.substring(primaryText.length() + 2) : fullText;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }

    public String getPlaceId() {
        return fullText;
    }

    /** The Geocoder tells no place types. */
    public List<Integer> getPlaceTypes() {
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return fullText;
    }
}
