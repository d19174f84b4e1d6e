// Stands in for the Mapbox Android map SDK 5.x PropertyFactory, which can't be had.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyFactory {

    /** The image name; "{key}" takes it from each feature's property key. */
    public static PropertyValue<String> iconImage(String value) {
        return new PropertyValue<>("icon-image", value);
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) {
        return new PropertyValue<>("icon-allow-overlap", value);
    }
}
