// Stand-in for the Mapbox Maps SDK CameraPosition: target, zoom, tilt and bearing of the (undrawn) map.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {

    /** Value a Builder leaves in a field that was not set: the camera keeps its current value. */
    static final double UNSET = -1;

    public final LatLng target;
    public final double zoom;
    public final double tilt;
    public final double bearing;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return "Target: " + target + ", Zoom:" + zoom + ", Bearing:" + bearing + ", Tilt:" + tilt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CameraPosition)) return false;
        CameraPosition other = (CameraPosition) o;
        return (target == null ? other.target == null : target.equals(other.target))
                && zoom == other.zoom && tilt == other.tilt && bearing == other.bearing;
    }

    @Override
    public int hashCode() {
        int result = target == null ? 0 : target.hashCode();
        result = 31 * result + Double.valueOf(zoom).hashCode();
        result = 31 * result + Double.valueOf(tilt).hashCode();
        return 31 * result + Double.valueOf(bearing).hashCode();
    }

    public static final class Builder {
        private LatLng target = null;
        private double zoom = UNSET;
        private double tilt = UNSET;
        private double bearing = UNSET;

        public Builder() {
        }

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }

        /** Zoom is kept within 0..25.5. */
        public Builder zoom(double zoom) {
            this.zoom = Math.max(0, Math.min(25.5, zoom));
            return this;
        }

        /** Tilt in degrees, kept within 0..60. */
        public Builder tilt(double tilt) {
            this.tilt = Math.max(0, Math.min(60, tilt));
            return this;
        }

        /** Bearing in degrees clockwise from north, normalised to 0..360. */
        public Builder bearing(double bearing) {
            double direction = bearing % 360;
            if (direction < 0) {
                direction += 360;
            }
            this.bearing = direction;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
