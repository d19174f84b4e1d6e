// Stands in for the Mapbox Android map SDK 5.x PropertyValue, which can't be had: a named layer property.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {

    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }
}
