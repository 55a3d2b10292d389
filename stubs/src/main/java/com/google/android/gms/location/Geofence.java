// Stand-in for Google Play services location (com.google.android.gms.location): the Play
// services host is absent here and its AARs are not used. A circular region to watch and the
// transitions wanted; Serializable so that events can carry it in an Intent.
package com.google.android.gms.location;

import java.io.Serializable;

public final class Geofence implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;

    private final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final int transitionTypes;

    private Geofence(Builder b) {
        requestId = b.requestId;
        latitude = b.latitude;
        longitude = b.longitude;
        radius = b.radius;
        transitionTypes = b.transitionTypes;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius = -1;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /** radius in metres */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** milliseconds from when the fence is added; unused here (fences do not expire) */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        /** milliseconds inside before DWELL; required with DWELL on a device, unused here (no DWELL events) */
        public Builder setLoiteringDelay(int loiteringDelayMs) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /** @throws IllegalArgumentException without a request id or a region */
        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (radius <= 0) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            return new Geofence(this);
        }
    }
}
