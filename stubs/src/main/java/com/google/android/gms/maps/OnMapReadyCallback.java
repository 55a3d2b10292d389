// Stand-in for Google Play services maps (com.google.android.gms.maps): the Play services host
// is absent here and its AARs are not used. Told when a SupportMapFragment's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
