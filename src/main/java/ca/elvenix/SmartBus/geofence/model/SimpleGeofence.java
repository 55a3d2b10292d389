package ca.elvenix.SmartBus.geofence.model;

import com.google.android.gms.location.Geofence;

import lombok.Getter;

/**
 * One stop's circular fence as SimpleGeofenceStore keeps it; toGeofence gives the Play services
 * fence registered by GeofenceManager, under the same id.
 */
@Getter
public class SimpleGeofence {

    /**
     * How long the bus must stay inside before a DWELL transition; Geofence.Builder rejects DWELL
     * without a loitering delay.
     */
    public static final int LOITERING_DELAY_MILLISECONDS = 60 * 1000;

    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int transitionType;

    public SimpleGeofence(String id, double latitude, double longitude, float radius, long expiration, int transition) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expiration;
        this.transitionType = transition;
    }

    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(id)
                .setTransitionTypes(transitionType)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expirationDuration)
                .setLoiteringDelay(LOITERING_DELAY_MILLISECONDS)
                .build();
    }
}
