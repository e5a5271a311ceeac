// Stand-in for the Mapbox Maps SDK CameraUpdateFactory: builds camera updates; fields left unset keep the current camera value.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new PositionUpdate(cameraPosition.target, cameraPosition.zoom,
                cameraPosition.tilt, cameraPosition.bearing);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return new PositionUpdate(latLng, new CameraPosition.Builder().zoom(zoom).build().zoom,
                CameraPosition.UNSET, CameraPosition.UNSET);
    }

    private static final class PositionUpdate implements CameraUpdate {
        private final LatLng target;
        private final double zoom;
        private final double tilt;
        private final double bearing;

        PositionUpdate(LatLng target, double zoom, double tilt, double bearing) {
            this.target = target;
            this.zoom = zoom;
            this.tilt = tilt;
            this.bearing = bearing;
        }

        @Override
        public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
            CameraPosition current = mapboxMap.getCameraPosition();
            return new CameraPosition(
                    target != null ? target : current.target,
                    zoom != CameraPosition.UNSET ? zoom : current.zoom,
                    tilt != CameraPosition.UNSET ? tilt : current.tilt,
                    bearing != CameraPosition.UNSET ? bearing : current.bearing);
        }
    }
}
