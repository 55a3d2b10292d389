// Stand-in for Google Play services location (com.google.android.gms.location): the Play
// services host is absent here and its AARs are not used. Error codes of geofencing results and
// events (compile-time constants: the app uses them as case labels).
package com.google.android.gms.location;

public final class GeofenceStatusCodes {

    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    private GeofenceStatusCodes() {
    }
}
