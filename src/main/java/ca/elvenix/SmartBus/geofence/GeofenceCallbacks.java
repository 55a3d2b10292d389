/*
 * Notifies a listener once geofences have been registered successfully.
 */
package ca.elvenix.SmartBus.geofence;

public interface GeofenceCallbacks {

    void onRegisterGeofence();
}
