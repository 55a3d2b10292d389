// Stand-in for Google Play services maps (com.google.android.gms.maps): the Play services host
// is absent here and its AARs are not used. The map keeps its markers, lines and camera moves
// and draws nothing. Host-side getters let tests read them: getMarkers(), getPolylines(),
// getCameraUpdates().
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<CameraUpdate> cameraUpdates = new ArrayList<>();
    private OnMapLoadedCallback loadedCallback;

    GoogleMap() {
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Marker.Owner() {
            @Override
            public void remove(Marker m) {
                markers.remove(m);
            }
        });
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void animateCamera(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    /** The map is loaded as soon as it exists: the callback runs once, posted to the main looper. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback c = loadedCallback;
                loadedCallback = null;
                if (c != null) {
                    c.onMapLoaded();
                }
            }
        });
    }

    /** Host side: the markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Host side: the lines now on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Host side: every camera move so far, oldest first. */
    public List<CameraUpdate> getCameraUpdates() {
        return new ArrayList<>(cameraUpdates);
    }
}
