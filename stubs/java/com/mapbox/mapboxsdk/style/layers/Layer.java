// Stands in for the Mapbox Android map SDK 5.x style Layer, which can't be had.
package com.mapbox.mapboxsdk.style.layers;

public abstract class Layer {

    private final String id;

    protected Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
