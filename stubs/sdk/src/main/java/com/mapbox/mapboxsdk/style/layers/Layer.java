// Stand-in for the Mapbox Maps SDK Layer: keeps its id and the properties set on it (getProperties() is stand-in only, for reading them back).
package com.mapbox.mapboxsdk.style.layers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {

    private final String id;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();

    protected Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** A later value for the same property name replaces the earlier one. */
    public void setProperties(PropertyValue<?>... properties) {
        for (PropertyValue<?> property : properties) {
            this.properties.put(property.name, property);
        }
    }

    /** "visible" unless a visibility property was set. */
    public PropertyValue<String> getVisibility() {
        PropertyValue<?> visibility = properties.get("visibility");
        return visibility != null ? PropertyFactory.visibility((String) visibility.value)
                : PropertyFactory.visibility(Property.VISIBLE);
    }

    /** Stand-in only: every property set on this layer, keyed by style-spec name, in the order first set. */
    public Map<String, PropertyValue<?>> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", properties=" + properties.values() + "}";
    }
}
