// Stand-in for the Mapbox Maps SDK OnMapReadyCallback: receives the MapboxMap from MapView.getMapAsync.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {

    void onMapReady(MapboxMap mapboxMap);
}
