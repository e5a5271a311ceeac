// Stand-in for Play services location's Geofence: a circular region watched by the stand-in GeofencingClient.
package com.google.android.gms.location;

/**
 * A circular region and the transitions wanted for it.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private boolean regionSet;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration = Long.MIN_VALUE;
        private int transitionTypes;

        public Builder() {
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.regionSet = true;
            return this;
        }

        /** Milliseconds from now until the fence is dropped, or NEVER_EXPIRE. */
        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * @throws IllegalArgumentException if the request id, region, expiration or transition
         *                                  types were not set
         */
        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            if (!regionSet) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (expirationDuration == Long.MIN_VALUE) {
                throw new IllegalArgumentException("Expiration not set.");
            }
            long expirationTime = expirationDuration < 0 ? NEVER_EXPIRE
                    : System.currentTimeMillis() + expirationDuration;
            return new CircularGeofence(requestId, latitude, longitude, radius, transitionTypes, expirationTime);
        }
    }
}
