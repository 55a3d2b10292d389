// Stand-in for Google Play services location (com.google.android.gms.location): the Play
// services host is absent here and its AARs are not used. Reads the event that
// LocationServices.deliverLocation / deliverError put into the PendingIntent's fill-in extras.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.List;

public final class GeofencingEvent {

    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.stand_in.ERROR_CODE";
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.stand_in.TRANSITION";
    static final String EXTRA_GEOFENCES = "com.google.android.gms.location.stand_in.GEOFENCES";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> geofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> geofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.geofences = geofences;
    }

    /** null for a null intent */
    @SuppressWarnings("unchecked")
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                intent.getIntExtra(EXTRA_TRANSITION, -1),
                (List<Geofence>) intent.getSerializableExtra(EXTRA_GEOFENCES));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    /** a GeofenceStatusCodes code, or -1 */
    public int getErrorCode() {
        return errorCode;
    }

    /** Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT, or -1 for an error event */
    public int getGeofenceTransition() {
        return transition;
    }

    /** the fences that made the transition, or null for an error event */
    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }
}
