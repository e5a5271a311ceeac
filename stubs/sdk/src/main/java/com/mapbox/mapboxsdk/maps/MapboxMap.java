// Stand-in for the Mapbox Maps SDK MapboxMap: keeps style, camera, markers and polylines so they can be read back; draws nothing.
//
// Read back with the SDK's own getters: getStyle() (null until a style finished loading), getCameraPosition(),
// getMarkers(), getPolylines(), getUiSettings(); Style.getUrl()/getLayers()/getSources()/getImage(id).
// Stand-in-only hooks for tests:
//   performMapClick(LatLng)        - a tap on the map: OnMapClickListeners in order until one returns true.
//   performCameraGesture(update)   - a user pan/zoom: onCameraMoveStarted(REASON_API_GESTURE), then the move.
// setStyle(...) loads on the main looper (posted): idle the main looper before reading getStyle().
// Camera moves (move/ease/animate) take effect at once and report REASON_API_ANIMATION.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MapboxMap {

    /** How far (dp) from a symbol or line a tap still hits it in queryRenderedFeatures. */
    private static final float HIT_RADIUS_DP = 16f;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;

    private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
    private final List<OnCameraMoveStartedListener> cameraMoveStartedListeners = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private Style style;
    private int styleRequest;
    private long nextAnnotationId;
    private boolean destroyed;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(this, mapView);
    }

    void onDestroy() {
        destroyed = true;
    }

    // Style

    /** The current style once it has loaded; null before the first load and while a new one loads. */
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    public void setStyle(String url) {
        setStyle(url, null);
    }

    /**
     * Drops the current style (with its sources, layers and images) and loads the new one on the
     * main looper. Only the latest request completes; its callback gets the new, empty style.
     */
    public void setStyle(String url, final Style.OnStyleLoaded callback) {
        final int request = ++styleRequest;
        final Style next = new Style(url);
        style = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || request != styleRequest) {
                    return;
                }
                next.onLoaded();
                style = next;
                if (callback != null) {
                    callback.onStyleLoaded(next);
                }
            }
        });
    }

    // Camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    public void easeCamera(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    public void animateCamera(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    /** The duration is not waited out: the camera is at its end position on return. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        move(update, OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    /** Stand-in only: a user gesture that moves the camera. */
    public void performCameraGesture(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_API_GESTURE);
    }

    private void move(CameraUpdate update, int reason) {
        for (OnCameraMoveStartedListener listener : new ArrayList<>(cameraMoveStartedListeners)) {
            listener.onCameraMoveStarted(reason);
        }
        cameraPosition = update.getCameraPosition(this);
    }

    public void addOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListeners.add(listener);
    }

    // Clicks

    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    /** Stand-in only: a tap at the coordinate; returns whether a listener consumed it. */
    public boolean performMapClick(LatLng point) {
        for (OnMapClickListener listener : new ArrayList<>(mapClickListeners)) {
            if (listener.onMapClick(point)) {
                return true;
            }
        }
        return false;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * Features of the style's GeoJSON sources drawn at the screen point, top layer first: points
     * of visible symbol layers (passing the layer's filter) and lines of visible line layers,
     * within HIT_RADIUS_DP of the point. Clustering is not simulated.
     */
    public List<Feature> queryRenderedFeatures(PointF coordinates, String... layerIds) {
        List<Feature> result = new ArrayList<>();
        Style current = getStyle();
        if (current == null) {
            return result;
        }
        List<String> wanted = layerIds == null ? new ArrayList<String>() : Arrays.asList(layerIds);
        float radius = HIT_RADIUS_DP * mapView.getResources().getDisplayMetrics().density;
        List<Layer> layers = current.getLayers();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if ((!wanted.isEmpty() && !wanted.contains(layer.getId()))
                    || Property.NONE.equals(layer.getVisibility().getValue())) {
                continue;
            }
            Source source = current.getSource(Style.sourceIdOf(layer));
            if (!(source instanceof GeoJsonSource)) {
                continue;
            }
            Expression filter = layer instanceof SymbolLayer ? ((SymbolLayer) layer).getFilter() : null;
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(filter)) {
                if (layer instanceof SymbolLayer && feature.geometry() instanceof Point) {
                    PointF p = projection.toScreenLocation(toLatLng((Point) feature.geometry()));
                    if (Math.hypot(p.x - coordinates.x, p.y - coordinates.y) <= radius) {
                        result.add(feature);
                    }
                } else if (layer instanceof LineLayer && feature.geometry() instanceof LineString
                        && nearLine(((LineString) feature.geometry()).coordinates(), coordinates, radius)) {
                    result.add(feature);
                }
            }
        }
        return result;
    }

    private boolean nearLine(List<Point> points, PointF target, float radius) {
        for (int i = 0; i + 1 < points.size(); i++) {
            PointF a = projection.toScreenLocation(toLatLng(points.get(i)));
            PointF b = projection.toScreenLocation(toLatLng(points.get(i + 1)));
            double lengthSquared = Math.pow(b.x - a.x, 2) + Math.pow(b.y - a.y, 2);
            double t = lengthSquared == 0 ? 0
                    : ((target.x - a.x) * (b.x - a.x) + (target.y - a.y) * (b.y - a.y)) / lengthSquared;
            t = Math.max(0, Math.min(1, t));
            double x = a.x + t * (b.x - a.x);
            double y = a.y + t * (b.y - a.y);
            if (Math.hypot(target.x - x, target.y - y) <= radius) {
                return true;
            }
        }
        return false;
    }

    private static LatLng toLatLng(Point point) {
        return new LatLng(point.latitude(), point.longitude());
    }

    // Annotations

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker(++nextAnnotationId);
        markers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    /**
     * The marker keeps its own position and icon, so there is nothing to push; a marker that is
     * not (or no longer) on this map is ignored with a warning.
     */
    public void updateMarker(Marker updatedMarker) {
        if (!markers.contains(updatedMarker)) {
            android.util.Log.w("MapboxMap", "updateMarker: marker " + updatedMarker.getId() + " is not on the map");
        }
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public Polyline addPolyline(PolylineOptions polylineOptions) {
        Polyline polyline = polylineOptions.getPolyline(++nextAnnotationId);
        polylines.add(polyline);
        return polyline;
    }

    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public interface OnMapClickListener {
        /** Returns true when the click is consumed, so later listeners do not get it. */
        boolean onMapClick(LatLng point);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_API_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 2;
        int REASON_API_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }
}
