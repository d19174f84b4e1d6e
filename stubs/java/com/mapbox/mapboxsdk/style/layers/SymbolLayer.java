// Stands in for the Mapbox Android map SDK 5.x SymbolLayer, which can't be had: draws an image at each
// point of its source. Symbols are never hidden for overlap here.
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

public class SymbolLayer extends Layer {

    private final String sourceId;
    private final Map<String, PropertyValue<?>> properties = new HashMap<>();

    public SymbolLayer(String id, String sourceId) {
        super(id);
        this.sourceId = sourceId;
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        for (PropertyValue<?> property : properties) {
            this.properties.put(property.name, property);
        }
        return this;
    }

    public String getSourceId() {
        return sourceId;
    }

    @SuppressWarnings("unchecked")
    public PropertyValue<String> getIconImage() {
        return (PropertyValue<String>) properties.get("icon-image");
    }
}
