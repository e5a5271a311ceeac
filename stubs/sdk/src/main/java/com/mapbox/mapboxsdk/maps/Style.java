// Stand-in for the Mapbox Maps SDK Style: keeps the style URL, sources, layers (in drawing order) and images the app adds; it draws nothing.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.style.layers.CannotAddLayerException;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.CannotAddSourceException;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {

    private final String url;
    /**
     * Only what the app adds is held here; the sources and layers a real style reads from the
     * style document at its URL never appear.
     */
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    /**
     * Read only by isFullyLoaded: the Mapbox SDK throws IllegalStateException from add and get
     * calls while its style is not fully loaded, but this stub accepts sources and layers at any
     * time.
     */
    private boolean fullyLoaded;

    Style(String url) {
        this.url = url;
    }

    public String getUri() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    void onLoaded() {
        fullyLoaded = true;
    }

    /** Throws CannotAddSourceException when a source with the same id is already there. */
    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            throw new CannotAddSourceException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String id) {
        return (T) sources.get(id);
    }

    public List<Source> getSources() {
        return new ArrayList<>(sources.values());
    }

    /** A source still used by a layer is not removed; returns whether it was removed. */
    public boolean removeSource(String id) {
        for (Layer layer : layers) {
            if (id.equals(sourceIdOf(layer))) {
                return false;
            }
        }
        return sources.remove(id) != null;
    }

    /** Adds on top of the other layers; throws CannotAddLayerException when the id is taken. */
    public void addLayer(Layer layer) {
        if (getLayer(layer.getId()) != null) {
            throw new CannotAddLayerException("Layer " + layer.getId() + " already exists");
        }
        layers.add(layer);
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    /** Bottom-most first. */
    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public boolean removeLayer(String id) {
        Layer layer = getLayer(id);
        return layer != null && layers.remove(layer);
    }

    public boolean removeLayer(Layer layer) {
        return layers.remove(layer);
    }

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
    }

    public void addImages(HashMap<String, Bitmap> images) {
        this.images.putAll(images);
    }

    public Bitmap getImage(String id) {
        return images.get(id);
    }

    static String sourceIdOf(Layer layer) {
        if (layer instanceof SymbolLayer) {
            return ((SymbolLayer) layer).getSourceId();
        }
        if (layer instanceof LineLayer) {
            return ((LineLayer) layer).getSourceId();
        }
        return null;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}
