// Stand-in for the Mapbox Maps SDK MapView: an empty FrameLayout that hands out a MapboxMap (see MapboxMap for what is kept); no GL renderer.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "mapbox_stand_in_camera";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private MapboxMap mapboxMap;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Creates the map (restoring the camera saved by onSaveInstanceState) and serves waiting callbacks. */
    public void onCreate(Bundle savedInstanceState) {
        if (mapboxMap != null) {
            return;
        }
        mapboxMap = new MapboxMap(this);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CAMERA)) {
            double[] camera = savedInstanceState.getDoubleArray(STATE_CAMERA);
            mapboxMap.moveCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(new LatLng(camera[0], camera[1]))
                            .zoom(camera[2]).tilt(camera[3]).bearing(camera[4]).build()));
        }
        for (OnMapReadyCallback callback : pendingCallbacks) {
            deliver(callback);
        }
        pendingCallbacks.clear();
    }

    /** The map is handed over on the main looper (posted), once onCreate has run. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapboxMap == null) {
            pendingCallbacks.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(mapboxMap);
                }
            }
        });
    }

    // Nothing is rendered, so the lifecycle calls below have no renderer to start, stop or trim.

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    /** Pending map callbacks and style loads are dropped. */
    public void onDestroy() {
        destroyed = true;
        pendingCallbacks.clear();
        if (mapboxMap != null) {
            mapboxMap.onDestroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mapboxMap != null) {
            CameraPosition camera = mapboxMap.getCameraPosition();
            LatLng target = camera.target != null ? camera.target : new LatLng(0, 0);
            outState.putDoubleArray(STATE_CAMERA, new double[]{
                    target.getLatitude(), target.getLongitude(), camera.zoom, camera.tilt, camera.bearing});
        }
    }
}
