// Stand-in for Google Play services maps (com.google.android.gms.maps): the Play services host
// is absent here and its AARs are not used. A camera move: a centre and zoom, or bounds to fit.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** Host side: the centre (the bounds' centre for a bounds move). */
    public LatLng getTarget() {
        return target;
    }

    /** Host side: the zoom, or NaN for a bounds move. */
    public float getZoom() {
        return zoom;
    }

    /** Host side: the bounds to fit, or null for a centre-and-zoom move. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** Host side: the padding in pixels of a bounds move. */
    public int getPadding() {
        return padding;
    }
}
