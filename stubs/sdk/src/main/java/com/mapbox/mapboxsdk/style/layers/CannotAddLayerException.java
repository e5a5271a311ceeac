// Stand-in for the Mapbox Maps SDK CannotAddLayerException: thrown when a style already holds a layer with that id.
package com.mapbox.mapboxsdk.style.layers;

public class CannotAddLayerException extends RuntimeException {

    public CannotAddLayerException(String message) {
        super(message);
    }
}
