/*
 * Keeps one process-wide map of circular geofences built from map points. setSimpleGeofences
 * rebuilds the whole map from a list, and getSimpleGeofences returns the live map field itself, so
 * later rebuilds show through any reference a caller kept.
 */
package ca.elvenix.SmartBus.geofence.model;

import android.text.format.DateUtils;

import ca.elvenix.SmartBus.model.MapModel;

import com.google.android.gms.location.Geofence;

import java.util.HashMap;
import java.util.List;

public class SimpleGeofenceStore {

    private static final long GEOFENCE_EXPIRATION_IN_HOURS = 12;

    /**
     * 12 hours times 3,600,000 ms per hour gives 43,200,000 ms, the expiration given to every
     * geofence built below.
     */
    public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS =
            GEOFENCE_EXPIRATION_IN_HOURS * DateUtils.HOUR_IN_MILLIS;

    private static SimpleGeofenceStore instance = new SimpleGeofenceStore();
    private int count;
    protected HashMap<String, SimpleGeofence> geofences = new HashMap<String, SimpleGeofence>();

    public static SimpleGeofenceStore getInstance() {
        return instance;
    }

    /**
     * Old entries are cleared first and the counter restarts at 1, so ids are dense and follow
     * list order: three points give keys "1", "2", "3", each equal to its fence's id. An empty
     * list leaves the map empty. Every fence uses radius 50 and fires on enter, exit and dwell.
     */
    public void setSimpleGeofences(List<MapModel> list) {
        geofences.clear();
        count = 1;
        for (MapModel e : list) {

            // Build a geofence object
            SimpleGeofence geofence = new SimpleGeofence(
                    String.valueOf(count),
                    e.getLat(),
                    e.getLon(),
                    50.0F,
                    GEOFENCE_EXPIRATION_IN_MILLISECONDS,
                    Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL
            );

            geofences.put(String.valueOf(count), geofence);
            count++;
        }
    }

    public HashMap<String, SimpleGeofence> getSimpleGeofences() {
        return geofences;
    }


}
