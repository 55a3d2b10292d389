// Stand-in for Google Play services maps (com.google.android.gms.maps): the Play services host
// is absent here and its AARs are not used. A marker on the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    /** What the map does when a marker is removed (set by the map that owns it). */
    public interface Owner {
        void remove(Marker marker);
    }

    private final MarkerOptions options;
    private final Owner owner;

    public Marker(MarkerOptions options, Owner owner) {
        this.options = options;
        this.owner = owner;
    }

    /** Takes the marker off its map. */
    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }
}
