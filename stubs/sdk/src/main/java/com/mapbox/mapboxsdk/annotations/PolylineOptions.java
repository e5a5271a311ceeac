// Stand-in for the Mapbox Maps SDK PolylineOptions: the points of a polyline to add.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /** Called by MapboxMap.addPolyline. */
    public Polyline getPolyline(long id) {
        return new Polyline(id, points);
    }
}
