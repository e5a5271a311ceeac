// Stand-in for the Mapbox Maps SDK Projection: Web Mercator from the camera (target, zoom, bearing; tilt ignored) onto the MapView's size.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {

    /** Logical tile size: at zoom z the world is 512 * 2^z dp wide. */
    private static final double TILE_SIZE = 512;

    private final MapboxMap mapboxMap;
    private final MapView mapView;

    Projection(MapboxMap mapboxMap, MapView mapView) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
    }

    /** Screen pixel of the coordinate; the camera target sits at the centre of the view. */
    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        LatLng target = camera.target != null ? camera.target : new LatLng(0, 0);
        double worldSize = TILE_SIZE * Math.pow(2, camera.zoom)
                * mapView.getResources().getDisplayMetrics().density;
        double dx = (mercatorX(location.getLongitude()) - mercatorX(target.getLongitude())) * worldSize;
        double dy = (mercatorY(location.getLatitude()) - mercatorY(target.getLatitude())) * worldSize;
        // The bearing direction points up on screen.
        double bearing = Math.toRadians(camera.bearing);
        double x = dx * Math.cos(bearing) + dy * Math.sin(bearing);
        double y = -dx * Math.sin(bearing) + dy * Math.cos(bearing);
        return new PointF((float) (mapView.getWidth() / 2.0 + x), (float) (mapView.getHeight() / 2.0 + y));
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
