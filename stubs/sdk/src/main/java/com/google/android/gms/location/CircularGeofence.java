// Stand-in for Play services location's geofence implementation: a circle with its transitions and expiry time.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Bundle;

/**
 * The Geofence that Geofence.Builder makes.
 */
public final class CircularGeofence implements Geofence {

    /**
     * Unlike Play services' geofences, it keeps no loitering delay or notification responsiveness,
     * so only the circle, transition types and expiry are stored.
     */
    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int transitionTypes;
    /** Wall-clock time (ms) when the fence expires, or NEVER_EXPIRE. */
    private final long expirationTime;

    CircularGeofence(String requestId, double latitude, double longitude, float radius,
                     int transitionTypes, long expirationTime) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.expirationTime = expirationTime;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getTransitionTypes() {
        return transitionTypes;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    boolean isExpired(long now) {
        return expirationTime != NEVER_EXPIRE && now >= expirationTime;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("requestId", requestId);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        bundle.putFloat("radius", radius);
        bundle.putInt("transitionTypes", transitionTypes);
        bundle.putLong("expirationTime", expirationTime);
        return bundle;
    }

    static CircularGeofence fromBundle(Bundle bundle) {
        return new CircularGeofence(bundle.getString("requestId"), bundle.getDouble("latitude"),
                bundle.getDouble("longitude"), bundle.getFloat("radius"),
                bundle.getInt("transitionTypes"), bundle.getLong("expirationTime"));
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + "m]";
    }
}
