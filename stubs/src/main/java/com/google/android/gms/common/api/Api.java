// Stand-in for Google Play services (com.google.android.gms.common.api): the Play services host
// is absent here and play-services-base is not used. Names a Play services API a client is built with
// (e.g. LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
