// Stand-in for the Mapbox Maps SDK Polyline: keeps its points; MapboxMap.getPolylines() lists those on the map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final long id;
    private final List<LatLng> points;

    Polyline(long id, List<LatLng> points) {
        this.id = id;
        this.points = new ArrayList<>(points);
    }

    public long getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
