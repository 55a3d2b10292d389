// Stand-in for Google Play services maps (com.google.android.gms.maps): the Play services host
// is absent here and its AARs are not used. A marker icon: a drawable resource or a hue of the
// default marker; the stand-in map draws it. Host-side getters tell which one.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** Host side: the drawable resource id, or 0 for a default marker. */
    public int getResourceId() {
        return resourceId;
    }

    /** Host side: the default marker's hue, or NaN for a resource icon. */
    public float getHue() {
        return hue;
    }
}
