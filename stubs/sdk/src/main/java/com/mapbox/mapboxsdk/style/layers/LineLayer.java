// Stand-in for the Mapbox Maps SDK LineLayer: source id and properties, kept for reading back.
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {

    private final String sourceId;

    public LineLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }
}
