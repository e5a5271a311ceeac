// Stand-in for the Mapbox Maps SDK GeoJsonSource: keeps the features last set; querySourceFeatures reads them back (filters with all / != / get are applied).
package com.mapbox.mapboxsdk.style.sources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoJsonSource extends Source {

    private final GeoJsonOptions options;
    private FeatureCollection featureCollection = FeatureCollection.fromFeatures(new ArrayList<Feature>());

    public GeoJsonSource(String id) {
        this(id, null, null);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        this(id, features, null);
    }

    public GeoJsonSource(String id, FeatureCollection features, GeoJsonOptions options) {
        super(id);
        this.options = options;
        if (features != null) {
            setGeoJson(features);
        }
    }

    /** Replaces all of the source's data. */
    public void setGeoJson(FeatureCollection featureCollection) {
        this.featureCollection = featureCollection;
    }

    /** Replaces all of the source's data with a GeoJSON FeatureCollection or Feature text. */
    public void setGeoJson(String json) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        String type = object.has("type") ? object.get("type").getAsString() : "";
        if ("FeatureCollection".equals(type)) {
            setGeoJson(FeatureCollection.fromJson(json));
        } else if ("Feature".equals(type)) {
            setGeoJson(FeatureCollection.fromFeature(Feature.fromJson(json)));
        } else {
            throw new IllegalArgumentException("Not a GeoJSON Feature or FeatureCollection: " + type);
        }
    }

    /** Stand-in only: the options given at construction, or null. */
    public GeoJsonOptions getOptions() {
        return options;
    }

    /** The features held by the source that pass the filter (all features when the filter is null). */
    public List<Feature> querySourceFeatures(Expression filter) {
        List<Feature> features = featureCollection.features();
        if (features == null) {
            return Collections.emptyList();
        }
        List<Feature> result = new ArrayList<>();
        for (Feature feature : features) {
            if (filter == null || !Boolean.FALSE.equals(evaluate(filter.toArray(), feature))) {
                result.add(feature);
            }
        }
        return result;
    }

    /**
     * Evaluates the operators the app's filters use. Any other operator yields null, which is
     * taken as "not filtered out".
     */
    private static Object evaluate(Object node, Feature feature) {
        if (!(node instanceof Object[])) {
            return node;
        }
        Object[] array = (Object[]) node;
        String operator = (String) array[0];
        switch (operator) {
            case "get": {
                JsonElement element = feature.getProperty((String) array[1]);
                if (element == null || !element.isJsonPrimitive()) {
                    return null;
                }
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                if (primitive.isBoolean()) return primitive.getAsBoolean();
                if (primitive.isNumber()) return primitive.getAsDouble();
                return primitive.getAsString();
            }
            case "all":
                for (int i = 1; i < array.length; i++) {
                    if (Boolean.FALSE.equals(evaluate(array[i], feature))) {
                        return false;
                    }
                }
                return true;
            case "!=":
                return !same(evaluate(array[1], feature), evaluate(array[2], feature));
            default:
                return null;
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
