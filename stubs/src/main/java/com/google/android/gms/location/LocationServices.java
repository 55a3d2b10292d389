// Stand-in for Google Play services location (com.google.android.gms.location): the Play
// services host is absent here and its AARs are not used. GeofencingApi keeps the fences per
// application and PendingIntent, and the stand-in does the host's work:
//   LocationServices.deliverLocation(Context, Location) compares a device location with each fence
//     (Location.distanceBetween against the radius), tracks inside/outside per fence and, on a
//     change, sends ENTER or EXIT to the fence's PendingIntent (fill-in extras read by
//     GeofencingEvent.fromIntent), one send per PendingIntent and transition.
//   LocationServices.deliverError(Context, int) sends an error event (GeofencingEvent.hasError)
//     to every PendingIntent; GEOFENCE_NOT_AVAILABLE (location turned off) also drops all fences.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final GeofencingApi GeofencingApi = new GeofencingApi() {
        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
            Map<PendingIntent, Map<String, Watched>> fences = fencesOf(connected(client));
            synchronized (fences) {
                Map<String, Watched> own = fences.get(pendingIntent);
                if (own == null) {
                    own = new LinkedHashMap<>();
                    fences.put(pendingIntent, own);
                }
                for (Geofence g : request.getGeofences()) {
                    for (Map<String, Watched> m : fences.values()) {
                        m.remove(g.getRequestId()); // a fence with the same id is replaced
                    }
                    own.put(g.getRequestId(), new Watched(g));
                }
            }
            return new PendingResult<>(new Status(0));
        }

        @Override
        public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
            Map<PendingIntent, Map<String, Watched>> fences = fencesOf(connected(client));
            synchronized (fences) {
                fences.remove(pendingIntent);
            }
            return new PendingResult<>(new Status(0));
        }
    };

    /** A stored fence and what the host knows of the device against it. */
    private static final class Watched {
        final Geofence fence;
        boolean inside; // outside until a location says otherwise

        Watched(Geofence fence) {
            this.fence = fence;
        }
    }

    /** application -> PendingIntent -> request id -> fence */
    private static final Map<Context, Map<PendingIntent, Map<String, Watched>>> FENCES = new WeakHashMap<>();

    private LocationServices() {
    }

    private static Context connected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return client.getContext();
    }

    private static Map<PendingIntent, Map<String, Watched>> fencesOf(Context context) {
        Context app = context.getApplicationContext();
        synchronized (FENCES) {
            Map<PendingIntent, Map<String, Watched>> fences = FENCES.get(app);
            if (fences == null) {
                fences = new LinkedHashMap<>();
                FENCES.put(app, fences);
            }
            return fences;
        }
    }

    /**
     * Host side: the device is now at {@code location}. Each of the application's fences that the
     * device entered or left since the last location (a new fence counts as left) is reported to
     * its PendingIntent.
     */
    public static void deliverLocation(Context context, Location location) {
        Map<PendingIntent, Map<String, Watched>> fences = fencesOf(context);
        Map<PendingIntent, ArrayList<Geofence>[]> events = new LinkedHashMap<>();
        float[] distance = new float[1];
        synchronized (fences) {
            for (Map.Entry<PendingIntent, Map<String, Watched>> e : fences.entrySet()) {
                @SuppressWarnings("unchecked")
                ArrayList<Geofence>[] byTransition = new ArrayList[]{new ArrayList<Geofence>(), new ArrayList<Geofence>()};
                for (Watched w : e.getValue().values()) {
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            w.fence.latitude, w.fence.longitude, distance);
                    boolean inside = distance[0] <= w.fence.radius;
                    int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                    if (w.inside != inside && (w.fence.transitionTypes & transition) != 0) {
                        byTransition[inside ? 0 : 1].add(w.fence);
                    }
                    w.inside = inside;
                }
                events.put(e.getKey(), byTransition);
            }
        }
        for (Map.Entry<PendingIntent, ArrayList<Geofence>[]> e : events.entrySet()) {
            ArrayList<Geofence>[] byTransition = e.getValue();
            for (int i = 0; i < 2; i++) {
                if (byTransition[i].isEmpty()) {
                    continue;
                }
                Intent fillIn = new Intent();
                fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION,
                        i == 0 ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
                fillIn.putExtra(GeofencingEvent.EXTRA_GEOFENCES, byTransition[i]);
                send(context, fences, e.getKey(), fillIn);
            }
        }
    }

    /**
     * Host side: the geofencing service reports {@code errorCode} (a GeofenceStatusCodes code) to
     * every PendingIntent of the application. GEOFENCE_NOT_AVAILABLE also removes all its fences.
     */
    public static void deliverError(Context context, int errorCode) {
        Map<PendingIntent, Map<String, Watched>> fences = fencesOf(context);
        ArrayList<PendingIntent> targets;
        synchronized (fences) {
            targets = new ArrayList<>(fences.keySet());
            if (errorCode == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) {
                fences.clear();
            }
        }
        for (PendingIntent pi : targets) {
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_ERROR_CODE, errorCode);
            send(context, fences, pi, fillIn);
        }
    }

    private static void send(Context context, Map<PendingIntent, Map<String, Watched>> fences, PendingIntent pi, Intent fillIn) {
        try {
            pi.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            synchronized (fences) {
                fences.remove(pi); // the app cancelled it: its fences go
            }
        }
    }
}
