// Stand-in for Google Play services location (com.google.android.gms.location): the Play
// services host is absent here and its AARs are not used. The fences to add.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {

    private final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();

        public Builder addGeofence(Geofence geofence) {
            geofences.add(geofence);
            return this;
        }

        /** @throws IllegalArgumentException when no geofence was added */
        public GeofencingRequest build() {
            if (geofences.isEmpty()) {
                throw new IllegalArgumentException("No geofence has been added to this request.");
            }
            return new GeofencingRequest(new ArrayList<>(geofences));
        }
    }
}
